package com.Localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/*
 * Stand-in for the Localytics analytics client, which can't be had here. It sends nothing and
 * only writes each call to the log under the tag "Localytics".
 */
public class LocalyticsSession {
	private static final String TAG = "Localytics";

	/**
	 * The app key goes unused here, while real Localytics files the session's data under that key.
	 */
	public LocalyticsSession(Context context, String appKey) {
		Log.i(TAG, "session for " + context.getPackageName());
	}

	public void open() {
		Log.i(TAG, "open");
	}

	public void upload() {
		Log.i(TAG, "upload");
	}

	public void close() {
		Log.i(TAG, "close");
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.i(TAG, "tagEvent " + event + " " + attributes);
	}
}
