/*
 * Checks the scoring and display rules against a small fixed permission table, which replaces the
 * static PermissionDog.permissionsInfo before each test. The rules covered are the danger score of
 * a set of permissions, the drawable chosen for a score, the text of a permission row, and the
 * filters that keep apps holding all or any of some permissions.
 */
package com.ZaldaTia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.ZaldaTia.ModelsAdapters.PermissionsAdapter;

import host.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final String SMS = "android.permission.READ_SMS", CAMERA = "android.permission.CAMERA",
			INTERNET = "android.permission.INTERNET", VIBRATE = "android.permission.VIBRATE";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The app names are copied into an ArrayList because the setter takes that type and
	 * Arrays.asList gives a fixed-size list.
	 */
	private static PermInfo perm(String name, int danger, String description, String... apps) {
		PermInfo perm = new PermInfo();
		perm.setName(name);
		perm.setDanger(danger);
		perm.setDescription(description);
		perm.setAppsPackageName(new ArrayList<String>(Arrays.asList(apps)));
		return perm;
	}

	@Before
	public void permissionTable() {
		// A fresh map is built each time, keyed by the full permission name, so no entries carry
		// over between tests.
		PermissionDog.permissionsInfo = new HashMap<String, PermInfo>();
		for (PermInfo perm : new PermInfo[] { perm(SMS, 5, ""), perm(CAMERA, 4, ""), perm(INTERNET, 2, ""),
				perm(VIBRATE, 1, ""), perm("android.permission.SEND_SMS", 3, "") })
			PermissionDog.permissionsInfo.put(perm.getName(), perm);
	}

	@Test
	public void dangerScoreWeighsKnownAndUnknownPermissionsWithinZeroToFive() {
		// One permission: its danger, plus 0.08, less 1.
		assertEquals(3.08f, Helpers.getDangerFromPermissions(CAMERA), 0.001f);
		// An unknown permission counts as danger 2.
		assertEquals(1.08f, Helpers.getDangerFromPermissions("com.example.OWN"), 0.001f);
		// Several: sum of d² over sum of d, plus 0.08 each, less 0.7.
		assertEquals(1.96f, Helpers.getDangerFromPermissions("android.permission.SEND_SMS", VIBRATE), 0.001f);
		// SEND_SMS at 3 and VIBRATE at 1 give (9 + 1) / (3 + 1) = 2.5. Adding 0.16 and taking away
		// 0.7 gives 1.96, and the list overload gives the same.
		assertEquals(1.96f, Helpers.getDangerFromPermissions(new ArrayList<String>(
				Arrays.asList("android.permission.SEND_SMS", VIBRATE))), 0.001f);
		// VIBRATE alone gives 1 + 0.08 - 1 = 0.08, so a single danger-1 permission scores near
		// zero.
		assertEquals(0.08f, Helpers.getDangerFromPermissions(VIBRATE), 0.001f);
		// Ten READ_SMS at 5 give 250 / 50 = 5, then plus 0.8 and less 0.7, which is 5.1. The exact
		// 5 expected shows the score is capped at 5.
		String[] many = new String[10];
		Arrays.fill(many, SMS);
		assertEquals(5f, Helpers.getDangerFromPermissions(many), 0f);
	}

	@Test
	public void levelImageBandsRoundToOneDecimal() {
		// 1.04 and 1.06 fall on either side of 1.05 and give l1 and l2, and 2.96 gives l3 as a
		// rounded 3.0 would. 3.5 and 4.01 both give l4, and 0 gives l1.
		float[] dangers = { 0f, 1.04f, 1.06f, 2f, 2.96f, 3.5f, 4.01f, 5f };
		int[] levels = { R.drawable.l1, R.drawable.l1, R.drawable.l2, R.drawable.l2, R.drawable.l3, R.drawable.l4,
				R.drawable.l4, R.drawable.l5 };
		for (int i = 0; i < dangers.length; i++)
			assertEquals("danger " + dangers[i], levels[i], Helpers.getDrawableFromDanger(dangers[i]));
	}

	@Test
	public void permissionRowShortensTheDescriptionAndPadsTheCount() {
		// Each row drops the android.permission prefix and turns underscores into spaces. It keeps
		// the first 77 characters of the description and adds "..." even to a short one. It
		// right-aligns the app count in two places, so 12 shows as "12" and 1 as " 1".
		PermissionsAdapter adapter = new PermissionsAdapter(app);
		String longText = "Allows the app to read SMS messages stored on your phone or SIM card, and more text.";
		adapter.setItemsList(new ArrayList<PermInfo>(Arrays.asList(
				perm(SMS, 5, longText, "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"),
				perm("android.permission.ACCESS_WIFI_STATE", 0, "Short.", "a"))));

		View first = adapter.getView(0, null, null);
		assertEquals("READ SMS | " + longText.substring(0, 77) + "... | 12", Device.texts(first));
		View second = adapter.getView(1, null, null);
		assertEquals("ACCESS WIFI STATE | Short.... |  1", Device.texts(second));
		assertEquals(R.drawable.l5, Phone.level(first, R.id.itempermissionImageRight));
		// A danger outside 1 to 5 shows the first level.
		assertEquals(R.drawable.l1, Phone.level(second, R.id.itempermissionImageRight));
	}

	@Test
	public void permissionFiltersKeepAppsWithAllOrAnyOfThePermissions() {
		Device.app("com.example.zoom", "Zoom", "2.0", 20, 0, CAMERA, INTERNET);
		Device.app("com.example.chat", "Chat", "1.5", 15, 0, SMS, INTERNET);
		Device.app("com.example.torch", "Torch", "1.0", 1, 0, CAMERA);

		// Zoom holds both CAMERA and INTERNET, so only Zoom passes the And filter. The Or filter
		// on CAMERA or READ_SMS keeps all three apps, in label order.
		assertEquals(Arrays.asList("Zoom"), labels(ApkInfo.getAppsWithPermissionsAnd(false, false, false, app, CAMERA, INTERNET)));
		assertEquals(Arrays.asList("Chat", "Torch", "Zoom"),
				labels(ApkInfo.getAppsWithPermissionsOr(false, false, false, app, CAMERA, SMS)));
		// Sorted by danger, highest first.
		assertEquals(Arrays.asList("Chat", "Zoom", "PermissionDog"),
				labels(ApkInfo.getAppsWithPermissionsAnd(false, false, true, app, INTERNET)));
		// With no permissions given, the Or filter keeps no app.
		assertEquals(Arrays.asList(), labels(ApkInfo.getAppsWithPermissionsOr(false, false, false, app)));
	}

	private static List<String> labels(List<ApkInfo> apps) {
		List<String> labels = new ArrayList<String>();
		for (ApkInfo apk : apps)
			labels.add(apk.getAppname());
		return labels;
	}
}
