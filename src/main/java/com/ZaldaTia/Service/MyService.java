/*
 * Polls running processes every 3 seconds on a Timer thread and posts one status-bar notification
 * when a new non-system foreground package with requested permissions appears. The notification
 * shows that app's icon, its danger level and its permission count. The context, managers, timer
 * and last seen package are static and shared between the service instance and the timer task. For
 * that reason, onCreate must set mContext and activityManager before startservice runs. onCreate
 * registers a receiver for screen on and off broadcasts, and onDestroy cancels the timer and
 * unregisters it.
 */
package com.ZaldaTia.Service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.ZaldaTia.ApkInfo;
import com.ZaldaTia.Helpers;
import com.ZaldaTia.PermissionDog;
import com.ZaldaTia.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Background service that connects with ActivityManager to define if and which application is on top.
 * Manages the statusbar item creation and icon.
 */
public class MyService extends Service {
	String ns = Context.NOTIFICATION_SERVICE;
	public static boolean stopService = false;
	private static Timer timer;
	static NotificationManager mNotificationManager;
	static Context mContext;
	static ActivityManager activityManager;
	/**
	 * Holds the package last accepted as foreground and starts empty. Only accepted packages
	 * update it, so if app A is shown, then a system launcher, then A again, A gets no second
	 * notification.
	 */
	private static String lastFrontAppPkg = "";
	static List<RunningAppProcessInfo> appProcesses;
	static PendingIntent contentIntent;
	static ApkInfo apkInfo;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The first poll runs at once on the timer's thread, so the notification manager is set first.
		mNotificationManager = (NotificationManager) getSystemService(ns);
		startservice();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		stopservice();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Cancels and purges the timer but keeps the reference, so a later startservice can cancel it
	 * again without harm.
	 */
	public static void stopservice() {
		stopService = true;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public static void startservice() {
		// When "disableService" is true, no timer is created and no polling happens.
		boolean disableApp = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("disableService", false);
		if(!disableApp){
			// A running timer is cancelled first, so only one poller runs.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			// With a delay of 0 and a period of 3000 ms, the first poll runs at once and later
			// polls run every 3 seconds.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					appProcesses = activityManager.getRunningAppProcesses();
					// All processes are checked on each poll, and only the first entry of each
					// process's package list is used.
					for (RunningAppProcessInfo appProcess : appProcesses) {
						// An exception for one process is swallowed so the loop moves on. Without
						// this, an uncaught exception would end the Timer's thread.
						try {
							if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								if (!lastFrontAppPkg.equals(appProcess.pkgList[0])) {
									apkInfo = ApkInfo.getInfoFromPackageName(appProcess.pkgList[0], mContext);
									//check if is system application. - we don't want to show notifications for it, and only scan if it has permissions.
									if (apkInfo != null && (apkInfo.getPackageInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM && apkInfo.getPackageInfo().versionName != null && apkInfo.getPackageInfo().requestedPermissions != null) {
										// The package is remembered before the allow check, so an
										// excluded app is also skipped on later polls instead of
										// being looked up again.
										lastFrontAppPkg = appProcess.pkgList[0];
										if(checkAllowedToShow(lastFrontAppPkg))
											createNotification(lastFrontAppPkg);
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}, 0, 3000);
		}
	}

	/**
	 * Reads a per-package boolean keyed by package name. The default is true, so an app is shown
	 * unless its entry was stored as false.
	 */
	private static boolean checkAllowedToShow(String pkgName) {		
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return mPrefs.getBoolean(pkgName, true);
	}

	private static void createNotification(String pkgName) {
		// Info is fetched again here and its danger is computed from its permissions before it is
		// displayed.
		ApkInfo apkInfo = ApkInfo.getInfoFromPackageName(pkgName, mContext);	
		apkInfo.setDanger(Helpers.getDangerFromPermissions(apkInfo.getPermissions()));
		// The old notification is cleared even for this app's own packages, so bringing this app
		// to the front removes it.
		mNotificationManager.cancelAll();
		
		if(!pkgName.contains("com.ZaldaTia")){				
			int icon = R.drawable.statusicon;
			CharSequence tickerText = "PermissionDog is scanning " + apkInfo.getAppname() + "...";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
			// The icon is cast to BitmapDrawable; any other drawable type throws, and the poll
			// loop's catch absorbs it.
			contentView.setImageViewBitmap(R.id.image, ((BitmapDrawable) apkInfo.getIcon()).getBitmap());
			contentView.setImageViewResource(R.id.danger, Helpers.getDrawableFromDanger(apkInfo.getDanger()));
			contentView.setTextViewText(R.id.appname, apkInfo.getAppname() + ":");
			contentView
					.setTextViewText(R.id.text, "uses " + apkInfo.getPermissions().size() + " permissions. Tap to see more...");
			notification.contentView = contentView;
			notification.contentIntent = getPendingIntent(pkgName);
			// The fixed id 1 keeps at most one notification from this service.
			mNotificationManager.notify(1, notification);
		}
	}

	/**
	 * Cancels the previous pending intent and builds a one-shot one for PermissionDog that carries
	 * the package name under "pkgName", using request code 0.
	 */
	public static PendingIntent getPendingIntent(String pkgName) {
		if (contentIntent != null)
			contentIntent.cancel();
		Intent notificationIntent = new Intent(mContext, PermissionDog.class);
		Bundle bundle = new Bundle();
		bundle.putString("pkgName", pkgName);
		notificationIntent.putExtras(bundle);
		contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		return contentIntent;
	}
}
