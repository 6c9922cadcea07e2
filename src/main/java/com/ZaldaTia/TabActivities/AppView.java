/*
 * Shows one application's details: a header with name, icon, package, version, danger score and an
 * exclude-from-real-time checkbox, followed by its permissions. Callers set the static selectedApp
 * before starting this activity. onCreate reloads PermissionDog.applist, and onResume finds the
 * selected app there by package name, then has loadAppView build the list. Each permission entry
 * comes from PermissionDog.permissionsInfo when it is present there; otherwise it is built from
 * the system's PermissionInfo with danger 3. Tapping a permission hands its name to PermissionView
 * through a static field and opens that screen.
 */
package com.ZaldaTia.TabActivities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZaldaTia.ApkInfo;
import com.ZaldaTia.Helpers;
import com.ZaldaTia.ModelsAdapters.PermissionsAdapter;
import com.ZaldaTia.PermInfo;
import com.ZaldaTia.PermissionDog;
import com.ZaldaTia.R;

import java.util.ArrayList;
import java.util.List;

/*
 * Shows information about the application.
 * :: Application Name + Icon
 * :: Package Name
 * :: Version
 * :: Permissions used ( also showing the ones who are dangerous - colored differently.)
 */
public class AppView extends Activity {

	/**
	 * Matched against applist by package name rather than by reference, so a copy from another
	 * screen works too.
	 */
	public static ApkInfo selectedApp;
	private PermInfo tempPerm;
	private PackageManager pm;
	private PermissionInfo pi;
	private ListView permsListView;
	private TextView pname;
	private TextView versionname;
	private TextView danger;
	private TextView appname;
	private ImageView icon;
	private TextView marketLink;
	private TextView uninstall;
	private View headerView;
	private TextView backb;
	private PermissionsAdapter permAdapter;
	private ImageView dangerIcon;
	private CheckBox excludeRTP;
	private ArrayList<PermInfo> permissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tempPerm = new PermInfo();
		pi = null;
		permissions = new ArrayList<PermInfo>();
		setContentView(R.layout.appview);
		try {
			// The shared list is reloaded on every create. If that fails it becomes empty, and
			// onResume then finds no match and shows no permissions.
			PermissionDog.applist = ApkInfo.getInstalledApps(false, false, false, this);
		} catch (Exception e) {
			PermissionDog.applist = new ArrayList<ApkInfo>();
			e.printStackTrace();
		}

		permsListView = (ListView) findViewById(R.id.permslistView1);
		permsListView.setDivider(null);
		permsListView.setDividerHeight(0);
		permsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped row's tag is read as the PermInfo to open.
				PermInfo perminfo = (PermInfo) arg1.getTag();
				PermissionView.permissionName = perminfo.getName();
				startActivity(new Intent(AppView.this, PermissionView.class));

			}

		});

		marketLink = (TextView) findViewById(R.id.market);
		marketLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(selectedApp.getAndroidMarketLink()));
				startActivity(intent);
			}
		});

		uninstall = (TextView) findViewById(R.id.uninstall);
		uninstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Targets the system settings app-details screen, passing the package under two
				// extra keys. If nothing resolves the intent, the store link opens instead.
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", selectedApp.getPname());
				intent.putExtra("pkg", selectedApp.getPname());
				boolean isIntentSafe = isIntentAvailable(intent);
				if (isIntentSafe)
					startActivity(intent);
				else {
					Intent intentx = new Intent(Intent.ACTION_VIEW);
					intentx.setData(Uri.parse(selectedApp.getAndroidMarketLink()));
					startActivity(intentx);
				}
			}
		});

		backb = (TextView) findViewById(R.id.back);
		backb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a key-down event is dispatched to act as the back key.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});

		// Values of permissionsInfo are flattened into a list, which loadAppView searches linearly
		// by name.
		for (String key : PermissionDog.permissionsInfo.keySet()) {
			PermInfo permInfo = PermissionDog.permissionsInfo.get(key);
			permissions.add(permInfo);
		}

	}

	/**
	 * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY.
	 */
	public boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception while showing the app closes the screen, for example when selectedApp is
		// null and the app list is not empty.
		try {
			ShowAppWithName(selectedApp);
		} catch (Exception e) {
			finish();
		}

	}

	private void ShowAppWithName(ApkInfo appinfo) {
		// The first package-name match wins. With no match nothing is loaded, and the list keeps
		// whatever it showed before.
		int i = 0;
		for (ApkInfo app : PermissionDog.applist) {
			if (app.getPname().equals(appinfo.getPname())){
				loadAppView(i);
				break;
			}
			i++;
		}
	}

	private void loadAppView(int position) {
		permAdapter = new PermissionsAdapter(this);
		final ApkInfo item = PermissionDog.applist.get(position);
		ArrayList<String> permsnames = item.getPermissions();
		ArrayList<PermInfo> perms =  new ArrayList<PermInfo>();

		// For each requested permission name, a linear search through the known permissions reuses
		// the entry when one is found.
		for (int i = 0; i < permsnames.size(); i++) {
			boolean found = false;
			String permName = permsnames.get(i);
			for (int y = 0; y < permissions.size(); y++) {
				String permsListNameGot = permissions.get(y).getName();
				if (permName.equals(permsListNameGot)) {
					perms.add(permissions.get(y));
					found = true;
					break;
				}
			}

			if (!found) {
				pm = PermissionDog.act.getPackageManager();
				// Names that Helpers cannot resolve return null and are left out of the list.
				pi = Helpers.getPermissionInfoFromName(permsnames.get(i));
				if (pi != null) {
					tempPerm = new PermInfo();
					// Permissions missing from the known table all get danger 3.
					tempPerm.setDanger(3);
					String description = "";
					try {
						// A null description from the system makes toString throw, and the catch
						// leaves the description empty.
						description = pi.loadDescription(pm).toString();
					} catch (NullPointerException e) {
					}
					tempPerm.setDescription(description);
					tempPerm.setName(pi.name);
					ArrayList<String> tempAppsName = new ArrayList<String>();
					// Scans the whole app list to record every package that requests this
					// permission, so the permission view can list them.
					for (int o = 0; o < PermissionDog.applist.size(); o++) {
						if (PermissionDog.applist.get(o).getPermissions().contains(tempPerm.getName()))
							tempAppsName.add(PermissionDog.applist.get(o).getPname());
					}
					tempPerm.setAppsPackageName(tempAppsName);
					perms.add(tempPerm);
				}
			}
		}
		permAdapter.setItemsList(perms);
		// When called from onResume this runs immediately, because runOnUiThread executes at once
		// on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = LayoutInflater.from(AppView.this);
				// The header is inflated and added only once; later resumes reuse it and only
				// refresh its contents.
				if (headerView == null) {
					headerView = inflater.inflate(R.layout.appheader, null);
					headerView.setEnabled(false);
					headerView.setFocusable(false);
					headerView.setClickable(false);
					permsListView.addHeaderView(headerView);
				}
				excludeRTP = (CheckBox)headerView.findViewById(R.id.appExcludeRTP);
				// Checked means excluded, so the box starts as the inverse of the app's inclusion
				// preference, and each toggle writes the preference.
				excludeRTP.setChecked(!Helpers.prefIsAppIncluded(AppView.this, item.getPname()));
				excludeRTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked)
							Helpers.prefExcludeAppRealTime(AppView.this, item.getPname());
						else
							Helpers.prefIncludeAppRealTime(AppView.this, item.getPname());
					}
				});
				appname = (TextView) headerView.findViewById(R.id.appname);
				danger = (TextView) headerView.findViewById(R.id.appdanger);
				pname = (TextView) headerView.findViewById(R.id.apppname);
				dangerIcon = (ImageView) headerView.findViewById(R.id.dangerIcon);
				versionname = (TextView) headerView.findViewById(R.id.appversionname);
				icon = (ImageView) headerView.findViewById(R.id.appicon);
				appname.setText(item.getAppname());
				// Rounds the danger to one decimal, for example 4.27 → round(42.7) = 43 → 4.3.
				danger.setText("Danger : " + (Math.round(item.getDanger()*10.0))/10.0);
				icon.setImageDrawable(item.getIcon());
				pname.setText(item.getPname());
				versionname.setText("Version : " + item.getVersionName());
				dangerIcon.setImageResource(Helpers.getDrawableFromDanger(item.getDanger()));
				// Uses a light, mostly transparent background colour, and drawColor enables it in
				// the adapter.
				permAdapter.bkColor = Color.parseColor("#2099ff99");
				permAdapter.drawColor = true;
				permsListView.setAdapter(permAdapter);
			}
		});

	}
}
