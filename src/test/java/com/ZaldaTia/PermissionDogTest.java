/*
 * Checks that launching shows the Apps, Permissions and Settings tabs, each tagged and labelled by
 * its title, with Apps selected. It also checks that the loaded Apps list holds Chat,
 * PermissionDog and Zoom, without Calc, which requests no permissions, or the system app Phone.
 */
package com.ZaldaTia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

public class PermissionDogTest extends Phone {
	@Test
	public void opensWithThreeTabsAndTheAppsTabListsTheInstalledApps() throws Exception {
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("Apps", host.getCurrentTabTag());
		ShadowTabHost tabs = shadowOf(host);
		for (String title : new String[] { "Apps", "Permissions", "Settings" }) {
			ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(title));
			assertEquals(title, ((TextView) spec.getIndicatorAsView().findViewById(R.id.tabsText)).getText());
		}

		Activity apps = loaded(R.string.tab1title);
		assertEquals(Arrays.asList("Chat", "PermissionDog", "Zoom"), names((ListView) apps.findViewById(R.id.listView1)));
	}
}
