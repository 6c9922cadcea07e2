/*
 * Exercises the update check that runs when PermissionDog launches. The check goes to a local HTTP
 * server that reads the latest version from a temp file and counts requests. The JVM's HTTP proxy
 * properties point at that server, so the check's request reaches it. Each check test marks the
 * first run as done and moves the last check time back. It then launches the app, waits for the
 * request count to change, and idles the main looper until a dialog appears.
 */
package com.ZaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import host.Device;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/** The update check that PermissionDog starts on resume, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private static final long DAY = 86400000L;
	private static HttpServer server;
	private static Path versions;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("PermissionDog", 0);

	@BeforeClass
	public static void startServer() throws Exception {
		versions = Files.createTempFile("versions", ".txt");
		// Port 0 lets the system pick a free port, which is read back from the server's address
		// for the proxy setting.
		server = UpdateServer.start(0, versions);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Clears the proxy settings so later test classes connect directly.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Files.delete(versions);
	}

	/** Resumes PermissionDog that long after the last check; returns the dialog it shows, if any. */
	private AlertDialog resumeAfter(long sinceLastCheck, String latest) throws Exception {
		Files.write(versions, latest.getBytes());
		// False is the value the first launch leaves behind, so this launch skips the first-run
		// path and goes on to the time check.
		settings.edit().putBoolean("PermissionDog1", false)
				.putLong("lastUpdateTime", System.currentTimeMillis() - sinceLastCheck).commit();
		int asked = UpdateServer.requests.get();
		Device.launch(new Intent(app, PermissionDog.class));
		// Waits up to about 3 seconds for a request. When none is made, as within a day or
		// offline, this wait runs out in full before the dialog loop starts.
		for (int i = 0; i < 300 && UpdateServer.requests.get() == asked; i++)
			Thread.sleep(10);
		// Up to 50 rounds of 10 ms, idling the main looper each time so a dialog posted from the
		// background result can show.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstRunStoresTheDeviceIdAndTimeWithoutAsking() throws Exception {
		// The first launch stores android_id under "uidtag", marks the first run as done and
		// records the check time. It makes no request, and the count is checked again 200 ms
		// later.
		Settings.System.putString(app.getContentResolver(), "android_id", "device-42");
		int asked = UpdateServer.requests.get();
		Device.launch(new Intent(app, PermissionDog.class));
		for (int i = 0; i < 300 && !settings.contains("lastUpdateTime"); i++)
			Thread.sleep(10);
		assertEquals("device-42", settings.getString("uidtag", ""));
		assertFalse(settings.getBoolean("PermissionDog1", true));
		Thread.sleep(200);
		assertEquals(asked, UpdateServer.requests.get());
	}

	@Test
	public void newerVersionADayLaterShowsTheDialogWhoseYesOpensTheMarket() throws Exception {
		AlertDialog dialog = resumeAfter(2 * DAY, "com.ZaldaTia=2\n");
		assertEquals("Update Available", shadowOf(dialog).getTitle());
		// Showing the dialog also moves lastUpdateTime to now, which falls within the last day.
		assertTrue(settings.getLong("lastUpdateTime", 0) > System.currentTimeMillis() - DAY);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.ZaldaTia", market.getDataString());
	}

	@Test
	public void sameOrLowerVersionOrNoNumberShowsNothing() throws Exception {
		// A version number of 1 or 0, or a line for another package only, shows no dialog.
		assertNull(resumeAfter(2 * DAY, "com.ZaldaTia=1\n"));
		assertNull(resumeAfter(2 * DAY, "com.ZaldaTia=0\n"));
		assertNull(resumeAfter(2 * DAY, "com.example.other=5\n"));
	}

	@Test
	public void noRequestWithinADayOrWithoutNetwork() throws Exception {
		int asked = UpdateServer.requests.get();
		// No request goes out half a day after the last check. None goes out without an active
		// network either, even after two days.
		assertNull(resumeAfter(DAY / 2, "com.ZaldaTia=2\n"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(resumeAfter(2 * DAY, "com.ZaldaTia=2\n"));
		assertEquals(asked, UpdateServer.requests.get());
	}
}
