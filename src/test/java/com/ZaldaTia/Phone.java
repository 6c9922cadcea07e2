package com.ZaldaTia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone with a few apps, and PermissionDog launched on it as from the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	static final String INTERNET = "android.permission.INTERNET";
	static final String READ_SMS = "android.permission.READ_SMS";
	static final String CAMERA = "android.permission.CAMERA";
	static final String NFC = "android.permission.NFC";
	final Application app = RuntimeEnvironment.getApplication();
	PermissionDog main;

	@Before
	public void installApps() {
		Device.permission(INTERNET, "Allows the app to open network sockets.");
		Device.permission(READ_SMS, "Allows the app to read SMS messages.");
		Device.permission(CAMERA, "Allows the app to take pictures.");
		// Known to the phone, but not in the permission table.
		Device.permission(NFC, "Allows the app to talk to NFC tags.");
		Device.app("com.example.zoom", "Zoom", "2.0", 20, 0, CAMERA, INTERNET);
		Device.app("com.example.chat", "Chat", "1.5", 15, 0, READ_SMS, INTERNET, NFC);
		// Calc has no permissions and Phone is a system app, so neither is listed in the Apps tab.
		Device.app("com.example.calc", "Calc", "1.0", 1, 0, (String[]) null);
		Device.app("com.android.phone", "Phone", "1.0", 1, ApplicationInfo.FLAG_SYSTEM, READ_SMS);
		// Launched after every app and permission is installed, so the first load sees them all.
		main = Device.launch(new Intent(app, PermissionDog.class));
	}

	/** Starts the tab's activity and waits until its list has loaded. */
	Activity loaded(int title) throws InterruptedException {
		Activity tab = Device.tab(main, title);
		Device.waitFor(tab, R.id.listView1);
		return tab;
	}

	/** Starts the activity that the given one started last. */
	static Activity next(Activity from) {
		return Device.start(shadowOf(from).getNextStartedActivity());
	}

	static void tap(ListView list, int position) {
		// Builds the row view and clicks it directly, without layout or touch events.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** The drawable resource that the row's image view shows, such as a danger level. */
	static int level(View row, int id) {
		// Compares resource ids, so this works only for drawables created from a resource.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The first text of each row: the app's or permission's name. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (String row : Device.rows(list))
			names.add(row.split(" \\| ")[0]);
		return names;
	}
}
