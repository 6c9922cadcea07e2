/*
 * Shows the installed apps as a list once a background load has filled the shared static
 * PermissionDog.applist and PermissionDog.permissionsInfo, with a splash layout in the meantime.
 * Tapping a row hands its app to AppView through the static AppView.selectedApp before starting
 * that screen. A package name passed in the launch intent opens that app straight away. The two
 * menu items reload the app list with different flags and push it back into the same adapter. Each
 * finished load also counts launches in shared preferences to decide when to ask for a rating.
 */
package com.ZaldaTia.TabActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ZaldaTia.ApkInfo;
import com.ZaldaTia.Helpers;
import com.ZaldaTia.ModelsAdapters.ApplicationsAdapter;
import com.ZaldaTia.PermInfo;
import com.ZaldaTia.PermissionDog;
import com.ZaldaTia.R;

import java.util.ArrayList;

public class Tab1 extends Activity {
		
	private ListView listView;
	private ArrayList<PermInfo> permissions;
	private ApplicationsAdapter adapter;
	
	
	//sorters
	MenuItem sortNameItem,sortPNumItem,sortDangerItem;
	/**
	 * Menu item IDs; they are final with constant values so the switch in onOptionsItemSelected
	 * can use them as case labels.
	 */
	private final int sortName = 1;
	private final int sortDanger = 3;
	
	/**
	 * The list starts empty and the background load adds one entry for each value in the
	 * permissions map.
	 */
	public Tab1(){
		permissions = new ArrayList<PermInfo>();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);       
         
        // doInBackground runs off the main thread and only writes the static fields and the
        // permissions list; every view call waits for onPostExecute, which runs on the main
        // thread.
        class LoadAppsTask extends AsyncTask<String, String, String>  {
			     @Override
			     protected String doInBackground(String... aurl) {
			    		try {
			    			// The first app list feeds the permissions map, which counts the apps
			    			// of each permission; the second is scored with that map.
			    			PermissionDog.applist = ApkInfo.getInstalledApps(false,false,false,Tab1.this);
							PermissionDog.permissionsInfo = Helpers.getPermissionsInfo(Tab1.this);
							PermissionDog.applist = ApkInfo.getInstalledApps(false,false,false,Tab1.this);
						} catch (Exception e) {
							// If the load throws, the app list becomes empty rather than null, so
							// the adapter still gets a list and simply shows no rows.
							PermissionDog.applist = new ArrayList<ApkInfo>();
							e.printStackTrace();
						}   			
			    		
			    		// Keys are not kept; only the PermInfo values are copied, in the map's
			    		// iteration order.
			    		for (String key : PermissionDog.permissionsInfo.keySet()){
			    			PermInfo permInfo = PermissionDog.permissionsInfo.get(key);
			    			permissions.add(permInfo);
			    		}

						 return "asdsa";
			     }

			     protected void onProgressUpdate(Integer... progress) {
			         
			          
			     }           
			     @Override
			     protected void onPostExecute(String unused) {
			    	 // The splash layout is replaced only here, once the background load is done,
			    	 // so listView and adapter are null until then, and the menu sorts do nothing.
			    	 setContentView(R.layout.tab1);           
			         listView = (ListView) findViewById(R.id.listView1);
			         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			     		public void onItemClick(AdapterView<?> arg0, View arg1,int arg2,long arg3){
			     			// Each row view is expected to carry its ApkInfo as its tag, so the
			     			// click reads the app from the view rather than from the position.
			     			ApkInfo apkinfo = (ApkInfo) arg1.getTag();
			     			AppView.selectedApp = apkinfo;
			     			startActivity(new Intent(Tab1.this, AppView.class));			     			
			     		}
			     	});
			         	
			         adapter = new ApplicationsAdapter(Tab1.this);
			         adapter.setItemsList(PermissionDog.applist);
			 		
			         listView.setAdapter(adapter);
			         
			         // The extras are checked only after the adapter is set, because
			         // ShowAppWithName scrolls listView.
			         Bundle p = getIntent().getExtras();
			         if (p != null) {
			        	 ShowAppWithName(p.getString("pkgName"));
			         }
			         checkToShowAlert();
			     }
			 }
		 new LoadAppsTask().execute("foo","foo","foo");
		 new Thread(new Runnable() {
		     public void run() {
				
		     }
		 }).start();
    }
    
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    /**
     * Scans the loaded list for the first app whose package name equals pkgName; if none matches,
     * nothing happens.
     */
    private void ShowAppWithName(String pkgName){
    	int i = 0;
    	// i counts the position of the current app, so on a match it is that app's row index.
    	for (ApkInfo app : PermissionDog.applist){if (app.getPname().equals(pkgName)){
	     			// The app is fetched again by package name instead of reusing the list entry.
	     			AppView.selectedApp = ApkInfo.getInfoFromPackageName(pkgName,this);
	     			startActivity(new Intent(Tab1.this, AppView.class));			
	     			// Selects the row two above the match so it shows below the top, e.g. a match
	     			// at index 10 puts row 8 at the top.
	     			listView.setSelection(i-2);
	     			break;
	     		}
	     		i++;
    	}
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       super.onCreateOptionsMenu(menu);
       
       sortNameItem = menu.add(Menu.NONE, sortName, Menu.NONE, "Sort by Name");
       sortDangerItem = menu.add(Menu.NONE, sortDanger, Menu.NONE, "Sort by danger");
       sortNameItem.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
       sortDangerItem.setIcon(android.R.drawable.ic_menu_sort_by_size);
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       super.onOptionsItemSelected(item);
       // The adapter exists only after the first load, so menu picks before then are reported as
       // not handled.
       if (adapter == null)
    	   return false;
       boolean result = true;
        switch (item.getItemId()) {
			case sortName:	
				try {
					// Sort by name reloads with all three flags false, the same call as the first
					// load, and hands the new list to the existing adapter.
					PermissionDog.applist = ApkInfo.getInstalledApps(false,false,false,Tab1.this);
				} catch (Exception e) {
					PermissionDog.applist = new ArrayList<ApkInfo>();
					e.printStackTrace();
				}  
				adapter.setItemsList(PermissionDog.applist);
				adapter.notifyDataSetChanged();
				break;
			
			case sortDanger:	
				try {
					// The danger sort differs only in passing true as the third flag.
					PermissionDog.applist = ApkInfo.getInstalledApps(false,false,true,Tab1.this);
				} catch (Exception e) {
					PermissionDog.applist = new ArrayList<ApkInfo>();
					e.printStackTrace();
				}    				
				adapter.setItemsList(PermissionDog.applist);
				adapter.notifyDataSetChanged();
				// falls through: the danger sort reports the item as not handled
			default:
				result = false;
				break;
       }
       return result;
    }
    
    /**
     * The counter starts at 1 when missing and grows by one per call until it reaches 7; the
     * seventh call shows the dialog and stores 8, and from then on nothing is written or shown
     * again.
     */
    public void checkToShowAlert(){
    	Boolean showIt = false;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	int times = prefs.getInt("times", 1);
    	if (times == 7){
    		showIt = true;
    		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();        
            prefsPrivateEditor.putInt("times", times+1);
            prefsPrivateEditor.commit();
    	}else if (times < 7){
    		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();        
            prefsPrivateEditor.putInt("times", times+1);
            prefsPrivateEditor.commit();
    	}
    	
    	if (showIt){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Not cancelable, so the dialog closes only through one of its two buttons.
    		builder.setMessage("Hi, if you like our app please rate it, if you have anything to notice leave a comment. Thank you!")
    			   .setCancelable(false)
    			   .setPositiveButton("Rate it!", new DialogInterface.OnClickListener() {
    			       public void onClick(DialogInterface dialog, int id) {
    			    	   Intent intent = new Intent(Intent.ACTION_VIEW);
    	    				// Opens the store listing for this package through a view intent.
    	    				intent.setData(Uri.parse("market://details?id=com.ZaldaTia"));
    	    				startActivity(intent);
    			       }
    			   })
    			   .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
    			       public void onClick(DialogInterface dialog, int id) {
    			            dialog.cancel();
    			       }
    			   });
    		AlertDialog alert = builder.create();
    		alert.show();
    	}
    	
    }
}
