/*
 * Drives the Permissions tab, the permission screen it opens, and that same screen reached from an
 * app's permission list. The tab lists only permissions in the permission table. An app screen
 * still lists and opens a permission outside the table, shown with danger 3. A permission without
 * the android prefix is named by its last dotted part.
 */
package com.ZaldaTia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ZaldaTia.TabActivities.AppView;

import host.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PermissionsTabTest extends Phone {
	private Activity permissions() throws InterruptedException {
		loaded(R.string.tab1title);
		return loaded(R.string.tab2title);
	}

	/**
	 * Overloads Phone.level to read the danger drawable of the row at a given position.
	 */
	private static int level(ListView list, int position) {
		return level(list.getAdapter().getView(position, null, list), R.id.itempermissionImageRight);
	}

	@Test
	public void permissionsTabListsKnownTablePermissionsByAppsAndSortsByEachHeader() throws Exception {
		Activity tab = permissions();
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		List<String> rows = Device.rows(list);
		// The default order puts the permission used by the most apps first: INTERNET, used by
		// three apps and shown at level l2.
		assertEquals("INTERNET | Allows the app to open network sockets.... |  3", rows.get(0));
		assertEquals(R.drawable.l2, level(list, 0));
		assertEquals(true, rows.contains("READ SMS | Allows the app to read SMS messages.... |  1"));
		// NFC is known to the phone but not in the permission table.
		assertEquals(false, names(list).contains("NFC"));

		// Each header button re-sorts the same list. By danger puts READ SMS first at level l5, by
		// name gives alphabetical order, and by apps brings INTERNET back to the top.
		tab.findViewById(R.id.tab2SortByDanger).performClick();
		assertEquals("READ SMS", names(list).get(0));
		assertEquals(R.drawable.l5, level(list, 0));
		tab.findViewById(R.id.tab2SortByName).performClick();
		List<String> sorted = new ArrayList<String>(names(list));
		Collections.sort(sorted);
		assertEquals(sorted, names(list));
		tab.findViewById(R.id.tab2SortByApps).performClick();
		assertEquals("INTERNET", names(list).get(0));
	}

	@Test
	public void permissionScreenShowsThePermissionAndTheAppsUsingIt() throws Exception {
		Activity tab = permissions();
		tab.findViewById(R.id.tab2SortByDanger).performClick();
		tap((ListView) tab.findViewById(R.id.listView1), 0);
		Activity view = next(tab);

		// On the permission screen, row 0 is a header with the full description and no "...". The
		// apps using the permission follow from row 1, so tapping row 1 opens Chat's app screen.
		ListView apps = (ListView) view.findViewById(R.id.listView1);
		assertEquals("READ SMS | Allows the app to read SMS messages. |  1",
				Device.texts(apps.getAdapter().getView(0, null, apps)));
		assertEquals(R.drawable.l5, level(apps, 0));
		assertEquals(Arrays.asList("Chat | Danger : 3.2 / 5 | Permissions using : ( 3 ) "), Device.rows(apps));

		tap(apps, 1);
		assertEquals(AppView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertEquals("com.example.chat", AppView.selectedApp.getPname());
	}

	@Test
	public void permissionOutsideTheTableOpensFromTheAppScreenWithDangerThree() throws Exception {
		Activity apps = loaded(R.string.tab1title);
		tap((ListView) apps.findViewById(R.id.listView1), 0);
		Activity chat = next(apps);
		// Chat's list has its header at 0, then READ SMS, INTERNET and NFC, so position 3 opens
		// NFC.
		tap((ListView) chat.findViewById(R.id.permslistView1), 3);
		Activity view = next(chat);

		ListView list = (ListView) view.findViewById(R.id.listView1);
		assertEquals("NFC | Allows the app to talk to NFC tags. |  1", Device.texts(list.getAdapter().getView(0, null, list)));
		// NFC has no table entry, and its screen shows danger 3 as l3.
		assertEquals(R.drawable.l3, level(list, 0));
		assertEquals(Arrays.asList("Chat | Danger : 3.2 / 5 | Permissions using : ( 3 ) "), Device.rows(list));
	}

	@Test
	public void customPermissionIsNamedByItsLastPart() throws Exception {
		Device.permission("com.tag.PUSH", "Allows the app to get pushed tags.");
		Device.app("com.example.tag", "Tag", "1.0", 1, 0, "com.tag.PUSH");
		Activity apps = loaded(R.string.tab1title);
		// Labels sort as Chat, PermissionDog, Tag, Zoom, so position 2 is the new Tag app.
		tap((ListView) apps.findViewById(R.id.listView1), 2);
		Activity tag = next(apps);
		ListView perms = (ListView) tag.findViewById(R.id.permslistView1);
		assertEquals(Arrays.asList("PUSH | Allows the app to get pushed tags.... |  1"), Device.rows(perms));

		// Position 1 is the app's only permission, right after the header.
		tap(perms, 1);
		ListView list = (ListView) next(tag).findViewById(R.id.listView1);
		assertEquals("PUSH | Allows the app to get pushed tags. |  1", Device.texts(list.getAdapter().getView(0, null, list)));
	}
}
