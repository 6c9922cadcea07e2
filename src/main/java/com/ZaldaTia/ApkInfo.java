/*
 * ApkInfo holds a snapshot of one installed package: its label, package name, version, requested
 * permissions, icon and danger score. The static list factories query the PackageManager with
 * GET_PERMISSIONS and drop packages according to their flags. They copy each remaining package
 * into a new ApkInfo, score it through Helpers.getDangerFromPermissions, and sort the result with
 * one of the two nested comparators. The And/Or variants also require all or any of the given
 * permissions. Scoring reads the static PermissionDog.permissionsInfo table.
 */
package com.ZaldaTia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkInfo {
	private String appname = "";
	private String pname = "";
	private String versionName = "";
	/**
	 * Starts empty and is filled by the static factories; setPermissions replaces the list
	 * reference itself rather than its contents.
	 */
	private ArrayList<String> permissions = new ArrayList<String>();
	private int versionCode = 0;
	private Drawable icon;
	/**
	 * Scores computed by Helpers are clamped to 0..5, and a higher value means more dangerous; it
	 * stays 0 unless a factory or setDanger assigns it.
	 */
	private float danger;

	// e' il vecchio PackageInfo , serve per avere la lista completa dei
	// permessi
	private PackageInfo packageInfo;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public ArrayList<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(ArrayList<String> permissions) {
		this.permissions = permissions;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public float getDanger() {
		return danger;
	}

	public void setDanger(float danger) {
		this.danger = danger;
	}

	public String getAndroidMarketLink() {
		return "market://details?id=" + pname;
	}

	public void sendToAndroidMarket() {
	}

	/**
	 * System packages are dropped unless getSystemPackages is set, and packages with a null
	 * versionName are dropped unless getUnversionedPackages is set. Packages with no requested
	 * permissions are always dropped.
	 */
	public static ArrayList<ApkInfo> getInstalledApps(boolean getUnversionedPackages,
			boolean getSystemPackages, boolean sortWithScore, Context mContext)
			throws Exception {
		ArrayList<ApkInfo> res = new ArrayList<ApkInfo>();
		List<PackageInfo> packs = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Bitwise test of the FLAG_SYSTEM bit in the application's flags; other flag bits do
			// not affect the result.
			if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
					&& !getSystemPackages)
				continue;
			// Packages with a null versionName are skipped unless getUnversionedPackages is set.
			if ((!getUnversionedPackages) && (p.versionName == null)) {
				continue;
			}

			// This check does not depend on any parameter, so an app requesting no permissions
			// never appears in the list.
			if (p.requestedPermissions == null) {
				continue;
			}
			ApkInfo newInfo = new ApkInfo();
			newInfo.appname = p.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();

			for (int o = 0; o < p.requestedPermissions.length; o++) {
				newInfo.permissions.add(p.requestedPermissions[o]);
			}
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(mContext
					.getPackageManager());

			// The score needs the permission table built by Helpers.getPermissionsInfo, so a
			// constant is used until that table exists.
			if (PermissionDog.permissionsInfo != null) {
				newInfo.danger = Helpers.getDangerFromPermissions(p.requestedPermissions);
			} else {
				// valore fisso finche' le permissionInfo non sono disponibili
				newInfo.danger = 3;
			}
			res.add(newInfo);
		}
		// DangerComparable puts the highest score first, and NameComparable orders by label.
		if (sortWithScore) {
			Collections.sort(res, new DangerComparable());
		} else {
			Collections.sort(res, new NameComparable());
		}
		return res;
	}

	/**
	 * Keeps only packages whose requested permissions contain every entry of permissionFilter. An
	 * empty filter lets every package that survives the other checks through.
	 */
	public static ArrayList<ApkInfo> getAppsWithPermissionsAnd(
			boolean getUnversionedPackages, boolean getSystemPackages,
			boolean sortWithScore, Context mContext,
			String... permissionFilter) {
		ArrayList<ApkInfo> res = new ArrayList<ApkInfo>();
		List<PackageInfo> packs = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (int i = 0; i < packs.size(); i++) {
			boolean passFlag = true;
			PackageInfo p = packs.get(i);
			if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
					&& !getSystemPackages)
				continue;
			if ((!getUnversionedPackages) && (p.versionName == null)) {
				continue;
			}

			if (p.requestedPermissions == null) {
				continue;
			}
			// The array is copied into a list so that contains can be used; each filter entry
			// costs a linear scan.
			ArrayList<String> checker = new ArrayList<String>();
			for (int o = 0; o < p.requestedPermissions.length; o++) {
				checker.add(p.requestedPermissions[o]);
			}
			// The loop stops at the first required permission that is missing.
			for (int o = 0; o < permissionFilter.length; o++) {
				if (!checker.contains(permissionFilter[o])) {
					passFlag = false;
					break;
				}
			}
			if (!passFlag)
				continue;
			ApkInfo newInfo = new ApkInfo();
			newInfo.appname = p.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();
			for (int o = 0; o < p.requestedPermissions.length; o++) {
				newInfo.permissions.add(p.requestedPermissions[o]);
			}
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(mContext
					.getPackageManager());
			// If PermissionDog.permissionsInfo is still null, each lookup inside Helpers throws
			// and is caught. Each permission is then scored as unknown (4 added to the sum, 2 to
			// the weight), unlike the fixed 3 used in getInstalledApps.
			newInfo.danger = Helpers.getDangerFromPermissions(p.requestedPermissions);

			res.add(newInfo);
		}
		if (sortWithScore) {
			Collections.sort(res, new DangerComparable());
		} else {
			Collections.sort(res, new NameComparable());
		}
		return res;
	}

	/**
	 * Keeps packages requesting at least one entry of permissionFilter. Because passFlag starts
	 * false, an empty filter returns an empty list.
	 */
	public static ArrayList<ApkInfo> getAppsWithPermissionsOr(
			boolean getUnversionedPackages, boolean getSystemPackages,
			boolean sortWithScore, Context mContext,
			String... permissionFilter) {
		ArrayList<ApkInfo> res = new ArrayList<ApkInfo>();
		List<PackageInfo> packs = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (int i = 0; i < packs.size(); i++) {
			boolean passFlag = false;
			PackageInfo p = packs.get(i);
			if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
					&& !getSystemPackages)
				continue;
			if ((!getUnversionedPackages) && (p.versionName == null)) {
				continue;
			}

			if (p.requestedPermissions == null) {
				continue;
			}
			ArrayList<String> checker = new ArrayList<String>();
			for (int o = 0; o < p.requestedPermissions.length; o++) {
				checker.add(p.requestedPermissions[o]);
			}
			// The loop stops at the first match, since one hit is enough.
			for (int o = 0; o < permissionFilter.length; o++) {
				if (checker.contains(permissionFilter[o])) {
					passFlag = true;
					break;
				}
			}
			if (!passFlag)
				continue;
			ApkInfo newInfo = new ApkInfo();
			newInfo.appname = p.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();
			for (int o = 0; o < p.requestedPermissions.length; o++) {
				newInfo.permissions.add(p.requestedPermissions[o]);
			}
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(mContext
					.getPackageManager());
			newInfo.danger = Helpers.getDangerFromPermissions(p.requestedPermissions);

			res.add(newInfo);
		}
		if (sortWithScore) {
			Collections.sort(res, new DangerComparable());
		} else {
			Collections.sort(res, new NameComparable());
		}
		return res;
	}

	/**
	 * Returns null when the package is not installed, after printing the stack trace. Unlike the
	 * list factories, it keeps packages with no requested permissions (leaving an empty list) and
	 * stores the raw PackageInfo. It never computes a danger score, so danger stays 0.
	 */
	public static ApkInfo getInfoFromPackageName(String pkgName,
			Context mContext) {
		ApkInfo newInfo = new ApkInfo();
		PackageInfo p;
		try {
			p = mContext.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_PERMISSIONS);

			newInfo.appname = p.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();

			// requestedPermissions is null for a package that requests nothing, so the loop is
			// guarded here instead of the package being skipped.
			if (p.requestedPermissions != null) {
				for (int o = 0; o < p.requestedPermissions.length; o++) {
					newInfo.permissions.add(p.requestedPermissions[o]);
				}
			}
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(mContext
					.getPackageManager());
			newInfo.setPackageInfo(p);

			return newInfo;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return null;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	/**
	 * Orders by descending danger. For example, 4.2 against 1.5 returns -1, so the 4.2 app sorts
	 * first, and equal scores return 0.
	 */
	public static class DangerComparable implements Comparator<ApkInfo> {
		@Override
		public int compare(ApkInfo object1, ApkInfo object2) {
			return object1.danger > object2.danger ? -1
					: (object1.danger == object2.danger ? 0 : 1);

		}
	}

	/**
	 * Uses String.compareTo on the labels, which is case-sensitive and compares UTF-16 values. For
	 * example, "Zoo" sorts before "apple" because 'Z' (90) is lower than 'a' (97).
	 */
	public static class NameComparable implements Comparator<ApkInfo> {
		@Override
		public int compare(ApkInfo object1, ApkInfo object2) {
			return object1.appname.compareTo(object2.appname);
		}
	}
}
