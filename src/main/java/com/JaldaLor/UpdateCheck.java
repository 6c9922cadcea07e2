/*
 * Checks on a background thread whether a newer version of the app exists and, if so, offers to
 * open the app's store page. The outer run confirms a network connection, then reads and updates a
 * per-app preferences file. On the first run of each version code it stores the device ID and the
 * current time, so the remote check only begins once a day has passed since the stored time. The
 * inner checkUpdate thread fetches a version number and posts showUpdate to the UI thread, where
 * the dialog must be built.
 */
package com.JaldaLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.ZaldaTia.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateCheck extends Thread {
	public static String Android_ID = "";
	private long lastUpdateTime;
	private boolean firstTime;
	private String FIRSTTIMETAG = "";
	private String UIDTAG = "uidtag";
	private SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	private Activity mActivity;
	private int versionCode = 0;
	private String DEVICE = "", MODEL = "", APPNAME = "";

	public UpdateCheck(Activity activity) {
		mActivity = activity;

		APPNAME = activity.getString(R.string.app_name);
		DEVICE = Build.DEVICE;
		MODEL = Build.MODEL;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Combining the app name with the version code, so version 7 gets a different key from
		// version 6, makes each new version count as a first run again.
		FIRSTTIMETAG = APPNAME + versionCode;
	}
	
	@Override
	public void run() {
		if (isConnected()) {
			Log.i("UpdateCheck", "Started");
			settings = mActivity.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
			editor = settings.edit();
			// Defaults to the current time when nothing is stored, so a fresh install does not
			// check until a day later.
			lastUpdateTime = settings.getLong("lastUpdateTime", System.currentTimeMillis());
			firstTime = settings.getBoolean(FIRSTTIMETAG, true);

			if (firstTime) {
				Android_ID = Settings.System.getString(mActivity.getContentResolver(), "android_id");
				editor.putString(UIDTAG, Android_ID).commit();

				editor.putBoolean(FIRSTTIMETAG, false).commit();
				lastUpdateTime = System.currentTimeMillis();
				editor.putLong("lastUpdateTime", lastUpdateTime).commit();
				Log.i("UpdateCheck", "FirstTime!");
			}
			// Read back from preferences so Android_ID holds the stored value on every run, not
			// only on the first.
			Android_ID = settings.getString(UIDTAG, "");

			// check for updates at most once a day
			if (lastUpdateTime + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis()) {
				// The time is saved as soon as the fetch starts, not when it succeeds, so a failed
				// request also waits a full day.
				checkUpdate.start();
				lastUpdateTime = System.currentTimeMillis();
				if (editor != null) {
					editor.putLong("lastUpdateTime", lastUpdateTime).commit();
				}
			}
		}
	}

	private Thread checkUpdate = new Thread() {   
		public void run() {
			URL updateURL = null;
			try {
				Log.i("UpdateCheck", "Connecting");
				updateURL = new URL("http://update-server.example/version.php?app=" + mActivity.getPackageName() + "&version=" + versionCode + "&device=" + URLEncoder.encode(DEVICE, "UTF-8") + "&model=" + URLEncoder.encode(MODEL, "UTF-8"));
				URLConnection conn = updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// Reads the response one byte at a time into a growable buffer with an initial
				// capacity of 50.
				while((current = bis.read()) != -1) {
					baf.append((byte)current);
				}
				bis.close();

				String s = new String(baf.toByteArray());
				// The body must be only an integer apart from surrounding whitespace, so " 12\n"
				// gives 12. Anything else throws, and the catch below ends the check without a
				// dialog.
				int newVersion = Integer.valueOf(s.trim());

				if (newVersion > versionCode) {
					mActivity.runOnUiThread(showUpdate);
				}

			} catch (Exception e) {
			}
		}
	};

	private Runnable showUpdate = new Runnable() {
		public void run() {
			Log.i("UpdateCheck", "Showing run");
			new AlertDialog.Builder(mActivity)
			.setTitle("Update Available")
			.setMessage("An update for " + APPNAME + " is available!\n\nOpen Android Market to update the application?")
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String MARKET_URI = "market://details?id=com.ZaldaTia";
					Uri marketUri = Uri.parse(MARKET_URI);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(marketUri);
					mActivity.startActivity(marketIntent);
				}
			}
					)
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
							)
							.show();
		}
	}; 
	/**
	 * Returns the text between the first startString and the next endString after it, or null if
	 * either is absent. For example, "a[b]c" with "[" and "]" gives "b", or "[b" when
	 * includeStartString is true.
	 */
	public static String returnSubstring(String text, String startString, String endString, Boolean includeStartString)
	{   
		int start = text.indexOf(startString);
		if (start >= 0){
			if (includeStartString == false){
				start += startString.length();
			}
			int end   = text.indexOf(endString,start);
			if (end >= 0)
				return text.substring(start,end);
			else
				return null; 
		}
		else
			return null;
	}
	
	/**
	 * Returns true only when an active network reports CONNECTED. No active network, or a null
	 * service that causes the caught exception, counts as offline.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connMgr.getActiveNetworkInfo();
		} catch (NullPointerException ex) {
			return false;
		}
		if (networkInfo != null) {
			return networkInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return false;
	}

}
