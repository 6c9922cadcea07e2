/*
 * Runs the real-time monitor service against foreground processes that the test sets through the
 * shadow ActivityManager, and reads the notifications the service posts. Each test sets the front
 * apps and creates the service that the launch asked for. It then polls the notification list
 * until the expected ticker text appears, or it waits longer than one poll and checks that nothing
 * changed. The service keeps the last front package in a static field, and its polling outlives a
 * test, so each test clears that field first and stops the service afterwards.
 */
package com.ZaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ZaldaTia.Service.MyService;
import com.ZaldaTia.TabActivities.AppView;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MonitorTest extends Phone {
	/** Longer than the 3 second poll, to show that a poll changed nothing. */
	private static final long POLL = 3500;

	@Before
	public void forgetLastFrontApp() {
		ReflectionHelpers.setStaticField(MyService.class, "lastFrontAppPkg", "");
	}

	@After
	public void stopMonitor() {
		MyService.stopservice();
	}

	/** Creates the service that PermissionDog started, as the system does, once the Apps tab has loaded. */
	private void startMonitor() throws InterruptedException {
		loaded(R.string.tab1title);
		// Robolectric's create() runs only onCreate, and that is enough for the polling the tests
		// observe to begin.
		Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
	}

	private void front(String... packages) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String pkg : packages) {
			// Every listed package is marked foreground, so several front apps can be reported at
			// once, as in the first test.
			RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 1, new String[] { pkg });
			process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			processes.add(process);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Waits for the one notification that the monitor shows for the app with this label. */
	private Notification scanning(String label) throws InterruptedException {
		// Up to 500 tries 10 ms apart, about 5 seconds. Exactly one notification must be showing,
		// so a later app's notification has to replace the earlier one rather than add to it.
		for (int i = 0; i < 500; i++) {
			List<Notification> shown = notifications();
			if (shown.size() == 1 && shown.get(0).tickerText.equals("PermissionDog is scanning " + label + "..."))
				return shown.get(0);
			Thread.sleep(10);
		}
		fail("no notification for " + label + ": " + notifications());
		return null;
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper delivers the broadcast to the registered receivers before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void monitorNotifiesTheFrontAppButNotItselfNorExcludedApps() throws Exception {
		// Zoom is excluded and the monitor's own package is also in front, so a full poll must
		// leave no notification.
		Helpers.prefExcludeAppRealTime(app, "com.example.zoom");
		front("com.example.zoom", "com.ZaldaTia");
		startMonitor();
		Thread.sleep(POLL);
		assertTrue(notifications().isEmpty());

		front("com.example.chat");
		View shown = scanning("Chat").contentView.apply(app, null);
		// The custom content view shows the label and the permission count, and shows Chat's
		// danger 3.2 as the l4 drawable.
		assertEquals("Chat: | uses 3 permissions. Tap to see more...", Device.texts(shown));
		assertTrue(((ImageView) shown.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.l4, level(shown, R.id.danger));

		// Removing the exclusion lets the next poll notify for Zoom.
		Helpers.prefIncludeAppRealTime(app, "com.example.zoom");
		front("com.example.zoom");
		scanning("Zoom");
	}

	@Test
	public void tappingTheNotificationOpensTheAppScreen() throws Exception {
		front("com.example.chat");
		startMonitor();
		// The tap intent is read back from the notification's pending intent and launched
		// directly.
		Intent tap = shadowOf(scanning("Chat").contentIntent).getSavedIntent();

		PermissionDog opened = Device.launch(tap);
		// Opening from the notification logs a Localytics event naming the package, and the Apps
		// tab, once loaded, opens Chat's app screen.
		assertTrue(ShadowLog.getLogsForTag("Localytics").stream().anyMatch(
				log -> log.msg.equals("tagEvent Click From Notification {Click From Notification=com.example.chat}")));
		Activity apps = Device.tab(opened, R.string.tab1title);
		Device.waitFor(apps, R.id.listView1);
		assertEquals(AppView.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		assertEquals("com.example.chat", AppView.selectedApp.getPname());
	}

	@Test
	public void screenOffStopsPollingAndScreenOnRestartsItUnlessDisabled() throws Exception {
		front("com.example.chat");
		startMonitor();
		scanning("Chat");

		// With the screen off, the front app changes to Zoom, yet after a full poll the
		// notification still names Chat.
		broadcast(Intent.ACTION_SCREEN_OFF);
		front("com.example.zoom");
		Thread.sleep(POLL);
		scanning("Chat");
		broadcast(Intent.ACTION_SCREEN_ON);
		scanning("Zoom");

		broadcast(Intent.ACTION_SCREEN_OFF);
		// Disabling the monitor while the screen is off keeps the screen-on broadcast from
		// restarting it, so Chat never replaces Zoom.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("disableService", true).commit();
		broadcast(Intent.ACTION_SCREEN_ON);
		front("com.example.chat");
		Thread.sleep(POLL);
		scanning("Zoom");
	}

	@Test
	public void bootStartsTheMonitorOnlyWhenAutostartIsOn() {
		// Clears the service start made by the launch, so the next read sees only what the boot
		// broadcast starts.
		shadowOf(app).clearStartedServices();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With autostart turned off, the boot broadcast starts nothing.
		Helpers.prefsetRTPAutostart(app, false);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void settingsTabStartsAndStopsTheMonitorAndStoresBothChoices() throws Exception {
		front("com.example.chat");
		startMonitor();
		scanning("Chat");
		Activity settings = Device.tab(main, R.string.tab3title);
		CheckBox enable = (CheckBox) settings.findViewById(R.id.tab3enableRTP);
		CheckBox autostart = (CheckBox) settings.findViewById(R.id.tab3autostartRTP);
		assertTrue(enable.isChecked() && autostart.isChecked());

		// Clicks alternate between stop and start. The first stops polling, so Zoom is not seen.
		// The second restarts it, and the third stops it again and stores disableService as true.
		enable.performClick();
		front("com.example.zoom");
		Thread.sleep(POLL);
		scanning("Chat");
		enable.performClick();
		scanning("Zoom");
		enable.performClick();
		autostart.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("disableService", false));
		assertEquals(false, Helpers.prefgetRTPAutostart(app));

		// A fresh Settings tab reads both stored choices back as unchecked.
		Activity again = Device.tab(main, R.string.tab3title);
		assertEquals(false, ((CheckBox) again.findViewById(R.id.tab3enableRTP)).isChecked());
		assertEquals(false, ((CheckBox) again.findViewById(R.id.tab3autostartRTP)).isChecked());
	}
}
