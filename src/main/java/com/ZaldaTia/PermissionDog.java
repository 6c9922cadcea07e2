/*
 * Main tab activity. onCreate hides the splash frame, opens and uploads an analytics session,
 * stores itself in the static act, starts MyService, and builds three tabs hosting Tab1, Tab2 and
 * Tab3. A launch extra named pkgName is tagged as an analytics event and forwarded to Tab1. The
 * session is reopened in onResume, closed in onPause and uploaded in onDestroy. Every analytics
 * call is wrapped so that its failures are swallowed. initCache builds a two-level bitmap cache:
 * at most 20 strong entries in access order, with evicted bitmaps moved into a soft-reference map.
 */
package com.ZaldaTia;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.Localytics.android.LocalyticsSession;
import com.ZaldaTia.Service.MyService;
import com.ZaldaTia.TabActivities.Tab1;
import com.ZaldaTia.TabActivities.Tab2;
import com.ZaldaTia.TabActivities.Tab3;
import com.JaldaLor.UpdateCheck;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionDog extends TabActivity {
	private LocalyticsSession localyticsSession;
	private TabHost tabHost;
	Intent intent;
	/**
	 * Public and static, so the map outlives this activity instance and is reachable from any
	 * class.
	 */
	public static HashMap<String, PermInfo> permissionsInfo = new HashMap<String, PermInfo>();
	/**
	 * Set to this instance in onCreate.
	 */
	public static Activity act;
	public static ArrayList<ApkInfo> applist;
	/**
	 * Receives bitmaps evicted from the hard cache; the garbage collector may clear them under
	 * memory pressure.
	 */
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;

	/**
	 * Access-ordered cache built by initCache that holds strong references to at most 20 bitmaps.
	 */
	@SuppressWarnings("serial")
	public static HashMap<String, Bitmap> sHardBitmapCache;

	private void setupTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before the addTab calls made through setupTab.
		tabHost.setup();
	}

	@Override
	public void onResume() {
		// Reopens the session that onPause closed.
		try {
			localyticsSession.open();
		} catch (Exception e) {

		}
		// A new UpdateCheck thread starts on every resume, not only at first launch.
		UpdateCheck ch = new UpdateCheck(this);
		ch.start();
		super.onResume();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		RelativeLayout splash = (RelativeLayout) this
				.findViewById(R.id.splashFrame);
		splash.setVisibility(View.GONE);

		try {
			// If construction throws, localyticsSession stays null, and the later open, close,
			// upload and tagEvent calls throw and are caught as well.
			localyticsSession = new LocalyticsSession(
					this.getApplicationContext(),
					"YOUR_LOCALYTICS_APP_KEY");
			localyticsSession.open();
			localyticsSession.upload();
		} catch (Exception e) {

		}

		act = this;

		// Start service
		ComponentName comp = new ComponentName(this.getPackageName(),
				MyService.class.getName());
		// The explicit component names MyService inside this package.
		this.startService(new Intent().setComponent(comp));

		getResources();
		setupTabHost();

		// Set the tab divider drawable
		this.tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// Create the Intents for each tab
		intent = new Intent().setClass(this, Tab1.class);

		// Any extras bundle, not just one from a notification, triggers the event; pkgName is null
		// if that key is absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				Map<String, String> previousSession = new HashMap<String, String>();
				previousSession.put("Click From Notification", extras
						.getString("pkgName"));
				localyticsSession
						.tagEvent("Click From Notification", previousSession);

			} catch (Exception e) {

			}

			// Outside the try block, so Tab1 still receives pkgName even when tagging fails.
			intent.putExtra("pkgName", extras.getString("pkgName"));
		}

		TextView tv = new TextView(this);
		// The localized title doubles as the tab's tag.
		setupTab(tv, getString(R.string.tab1title), intent);

		// Initialize a TabSpec for each tab and add it to the TabHost
		intent = new Intent().setClass(this, Tab2.class);
		setupTab(new TextView(this), getString(R.string.tab2title), intent);

		intent = new Intent().setClass(this, Tab3.class);
		tv = new TextView(this);
		setupTab(tv, getString(R.string.tab3title), intent);

		// Index 0 is the Tab1 tab added first.
		tabHost.setCurrentTab(0);
	}

	/*
	 * Attach the Intent Object of each tab it's corresponding Content Tab.
	 */
	private void setupTab(final View view, final String tag, Intent content) {
		// The indicator comes from createTabView; the view argument passed in is not what gets
		// shown.
		View tabview = createTabView(tabHost.getContext(), tag);
		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(content);
		tabHost.addTab(setContent);
	}

	private static View createTabView(final Context context, final String text) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTextSize(15.2f);
		tv.setText(text);

		return view;
	}

	@Override
	public void onPause() {
		// Pairs with open in onResume; a null session from a failed open throws here and is
		// ignored.
		try {
			localyticsSession.close();
		} catch (Exception e) {

		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			// Runs after onPause has already closed the session.
			localyticsSession.upload(); // upload any data to the Localytics
			// servers
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	private void initCache() {
		// 10 is only the initial capacity; the map can grow without limit.
		sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
				10);
		// The true flag orders entries by access. Adding a 21st entry makes size() return 21, so
		// the least recently used bitmap moves into the soft cache and is dropped here, leaving
		// 20.
		sHardBitmapCache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Bitmap> eldest) {
				if (size() > 20) {
					sSoftBitmapCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				} else
					return false;
			}
		};
	}

}
