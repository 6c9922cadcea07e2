/*
 * Shows one permission, named by the static permissionName: a header with its short name,
 * description, the number of apps using it and a danger icon, then a list of those apps. Each
 * listed app's danger is computed from its own permissions. Known permissions come from
 * PermissionDog.permissionsInfo, while others are built on the fly with danger 3 by scanning
 * PermissionDog.applist. All data is rebuilt in onResume, and tapping an app hands it to AppView
 * through AppView.selectedApp.
 */
package com.ZaldaTia.TabActivities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZaldaTia.ApkInfo;
import com.ZaldaTia.Helpers;
import com.ZaldaTia.ModelsAdapters.ApplicationsAdapter;
import com.ZaldaTia.PermInfo;
import com.ZaldaTia.PermissionDog;
import com.ZaldaTia.R;

import java.util.ArrayList;

/*
 * Shows :
 * Permission, Description, How many (and which) applications uses this permission.
 * for each application - shows it's danger.
 */
public class PermissionView extends Activity {
	public static String permissionName;
	private ListView appListView;
	private String shortDescription;
	private ApplicationsAdapter appsAdapter;
	private View headerView;
	private int appsSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permissionview);
		appsAdapter = new ApplicationsAdapter(this);
		appListView = (ListView) findViewById(R.id.listView1);

		appListView.setDivider(null);
		appListView.setDividerHeight(0);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the header row, so taps on it are ignored.
				if (arg2 != 0) {
					ApkInfo apkinfo = (ApkInfo) arg1.getTag();
					AppView.selectedApp = apkinfo;
					startActivity(new Intent(PermissionView.this, AppView.class));
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		PermInfo perm = new PermInfo();
		ArrayList<ApkInfo> apps = new ArrayList<ApkInfo>();
		
		if(!PermissionDog.permissionsInfo.containsKey(permissionName)){
			PackageManager pm = this.getPackageManager();
			PermissionInfo pi = Helpers.getPermissionInfoFromName(permissionName);
			// A permission missing from the known table gets the fixed danger 3, the same as in
			// AppView.
			perm.setDanger(3);
			String description = "";
			try {
				// A null description makes toString throw, and the catch leaves the description
				// empty.
				description = pi.loadDescription(pm).toString();
			} catch (NullPointerException e) {
			}
			perm.setDescription(description);
			perm.setName(pi.name);
			ArrayList<String> tempAppsName = new ArrayList<String>();
			// Collects every package in the shared app list that requests this permission.
			for (int o = 0; o < PermissionDog.applist.size(); o++) {
				if (PermissionDog.applist.get(o).getPermissions().contains(perm.getName()))
					tempAppsName.add(PermissionDog.applist.get(o).getPname());
			}
			perm.setAppsPackageName(tempAppsName);	
		}
		else
			perm = PermissionDog.permissionsInfo.get(permissionName);

		shortDescription = perm.getDescription();
		LayoutInflater inflater = LayoutInflater.from(this);

		// The header is added only once; later resumes refresh its views in place.
		if (headerView == null) {
			headerView = inflater.inflate(R.layout.permheader, null);
			headerView.setEnabled(false);
			headerView.setFocusable(false);
			headerView.setClickable(false);
			appListView.addHeaderView(headerView);
		}
		((ImageView) headerView.findViewById(R.id.itempermissionImageLeft)).setImageDrawable(getResources().getDrawable(
				R.drawable.collarplainsmall));
		((TextView) headerView.findViewById(R.id.itempermissionTextViewUp)).setText(perm.getName().substring(perm.getName().lastIndexOf('.') + 1, perm.getName()
				.length()).replace("_", " "));
		((TextView) headerView.findViewById(R.id.itempermissionTextViewDown)).setText(shortDescription);
		
		appsSize = perm.getAppsPackageName().size();
		// Counts below 10 get a leading space, e.g. 7 → " 7", while 12 stays "12".
		if (appsSize < 10)
			((TextView) headerView.findViewById(R.id.itempermissionTextNumber)).setText(" " + appsSize);
		else
			((TextView) headerView.findViewById(R.id.itempermissionTextNumber)).setText("" + appsSize);
		((ImageView) headerView.findViewById(R.id.itempermissionImageRight)).setImageDrawable(getResources().getDrawable(
				Helpers.getDrawableFromDanger(perm.getDanger())));

		for (int i = 0; i < perm.getAppsPackageName().size(); i++) {
			// Each package is looked up again to build a fresh ApkInfo for its row.
			ApkInfo tempApp = ApkInfo.getInfoFromPackageName(perm.getAppsPackageName().get(i), this);
			float dangerl = 0.0f;
			try{
				// If this throws a NullPointerException, the app is listed with danger 0.
				dangerl = Helpers.getDangerFromPermissions(tempApp.getPermissions());
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			tempApp.setDanger(dangerl);
			apps.add(tempApp);
		}
		appsAdapter.bkColor = Color.parseColor("#2099ff99");
		appsAdapter.drawColor = true;

		// A new item list replaces the old one on every resume, so the list reflects the current
		// app list.
		appsAdapter.setItemsList(apps);
		appListView.setAdapter(appsAdapter);
	}
}
