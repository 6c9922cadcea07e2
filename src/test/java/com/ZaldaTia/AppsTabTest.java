/*
 * Drives the Apps tab on the phone that Phone sets up, covering the splash screen and the loaded
 * list, the sort menu, the app screen opened from the first row, its exclude box and its market
 * and settings links. It also covers the rating prompt, which is counted in the "times"
 * preference. Rows are read as their texts joined with " | ", and images by the drawable resource
 * they were made from. So the expected strings and the l1 to l5 drawables tie each test to the
 * layout and to the danger rounding.
 */
package com.ZaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.ZaldaTia.TabActivities.AppView;

import host.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AppsTabTest extends Phone {
	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Opens the Apps tab's first app, Chat, and returns its screen. */
	private AppView chat() throws InterruptedException {
		Activity apps = loaded(R.string.tab1title);
		tap(list(apps, R.id.listView1), 0);
		return (AppView) next(apps);
	}

	/**
	 * Builds row 0 of the app screen's permission list, which is the header holding the name,
	 * package, version, danger and exclude box; the permission rows follow from position 1.
	 */
	private static View header(AppView view) {
		ListView perms = list(view, R.id.permslistView1);
		return perms.getAdapter().getView(0, null, perms);
	}

	@Test
	public void appsTabShowsSplashThenNonSystemAppsWithPermissionsByLabel() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Queues the AsyncTask's background work instead of running it, so the tab stays on its
		// splash until the test runs the task itself.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Activity apps = Device.tab(main, R.string.tab1title);
		assertEquals("Loading...", Device.texts(apps.findViewById(android.R.id.content)));
		// A sort picked while the splash shows does nothing, and the list still loads.
		Menu menu = new RoboMenu(apps);
		apps.onCreateOptionsMenu(menu);
		apps.onOptionsItemSelected(menu.getItem(1));

		// Runs the queued load, then idles the main looper so the task's result reaches the list.
		background.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(apps, R.id.listView1);
		// Calc, which requests no permissions, and the system app Phone are left out; each row
		// shows the danger to one decimal and the permission count.
		assertEquals(Arrays.asList(
				"Chat | Danger : 3.2 / 5 | Permissions using : ( 3 ) ",
				"PermissionDog | Danger : 1.5 / 5 | Permissions using : ( 3 ) ",
				"Zoom | Danger : 2.8 / 5 | Permissions using : ( 2 ) "), Device.rows(list));
		View chat = list.getAdapter().getView(0, null, list);
		assertTrue(((ImageView) chat.findViewById(R.id.itemappImageLeft)).getDrawable() instanceof BitmapDrawable);
		// A danger of 3.2 is shown with the l4 drawable.
		assertEquals(R.drawable.l4, level(chat, R.id.itemappImageRight));
	}

	@Test
	public void menuSortsByDangerThenByName() throws Exception {
		Activity apps = loaded(R.string.tab1title);
		Menu menu = new RoboMenu(apps);
		apps.onCreateOptionsMenu(menu);
		ListView list = list(apps, R.id.listView1);

		// Menu item 1 orders by danger, highest first: Chat 3.2, Zoom 2.8, PermissionDog 1.5; item
		// 0 goes back to order by label.
		apps.onOptionsItemSelected(menu.getItem(1));
		assertEquals("Sort by danger", menu.getItem(1).getTitle());
		assertEquals(Arrays.asList("Chat", "Zoom", "PermissionDog"), names(list));
		apps.onOptionsItemSelected(menu.getItem(0));
		assertEquals("Sort by Name", menu.getItem(0).getTitle());
		assertEquals(Arrays.asList("Chat", "PermissionDog", "Zoom"), names(list));
	}

	@Test
	public void appScreenShowsTheAppAndEachPermission() throws Exception {
		AppView view = chat();
		View header = header(view);
		assertEquals("Chat | com.example.chat | Version : 1.5 | Danger : 3.2 | Exclude from real-time notifications",
				Device.texts(header));
		assertTrue(((ImageView) header.findViewById(R.id.appicon)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.l4, level(header, R.id.dangerIcon));

		ListView perms = list(view, R.id.permslistView1);
		// Each row cuts the description and adds "...", and ends with the number of listed apps
		// using the permission: INTERNET counts Chat, Zoom and PermissionDog, while READ SMS
		// counts only Chat, though the system app Phone also requests it.
		assertEquals(Arrays.asList(
				"READ SMS | Allows the app to read SMS messages.... |  1",
				"INTERNET | Allows the app to open network sockets.... |  3",
				"NFC | Allows the app to talk to NFC tags.... |  1"), Device.rows(perms));
		// NFC is not in the permission table, so it is built with danger 3.
		assertEquals(R.drawable.l5, level(perms.getAdapter().getView(1, null, perms), R.id.itempermissionImageRight));
		assertEquals(R.drawable.l3, level(perms.getAdapter().getView(3, null, perms), R.id.itempermissionImageRight));
	}

	@Test
	public void excludeBoxStoresTheChoiceUnderThePackageName() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		CheckBox box = (CheckBox) header(chat()).findViewById(R.id.appExcludeRTP);
		// Checked means excluded: the first click stores false under the package name, the second
		// removes the key, and the third stores it again, so a freshly opened screen shows the box
		// checked.
		assertFalse(box.isChecked());
		box.performClick();
		assertFalse(prefs.getBoolean("com.example.chat", true));
		box.performClick();
		assertFalse(prefs.contains("com.example.chat"));
		box.performClick();

		assertTrue(((CheckBox) header(chat()).findViewById(R.id.appExcludeRTP)).isChecked());
	}

	@Test
	public void appScreenLinksOpenMarketOrAppDetailsAndGoBack() throws Exception {
		AppView view = chat();
		// With no app-details settings activity to resolve, both the market link and the uninstall
		// link open the market page for the package.
		view.findViewById(R.id.market).performClick();
		assertEquals("market://details?id=com.example.chat", shadowOf(view).getNextStartedActivity().getDataString());
		view.findViewById(R.id.uninstall).performClick();
		assertEquals("market://details?id=com.example.chat", shadowOf(view).getNextStartedActivity().getDataString());

		// Once the settings screen resolves for a view intent with only its component set,
		// uninstall opens it with the package in the "pkg" extra.
		ComponentName details = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setComponent(details), settings);
		view.findViewById(R.id.uninstall).performClick();
		Intent opened = shadowOf(view).getNextStartedActivity();
		assertEquals(details, opened.getComponent());
		assertEquals("com.example.chat", opened.getStringExtra("pkg"));

		view.findViewById(R.id.back).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void ratingPromptShowsOnceOnTheSeventhLoadAndRateOpensTheMarket() throws Exception {
		// With a stored count of 6 this load shows no prompt, the next load shows it, and a third
		// load adds no second dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("times", 6).commit();
		loaded(R.string.tab1title);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Activity seventh = loaded(R.string.tab1title);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.ZaldaTia", shadowOf(seventh).getNextStartedActivity().getDataString());

		loaded(R.string.tab1title);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void ratingPromptNoThanksClosesIt() throws Exception {
		// With a stored count of 7 the prompt shows on the first load, and its negative button
		// dismisses it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("times", 7).commit();
		loaded(R.string.tab1title);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
	}
}
