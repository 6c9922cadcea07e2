/*
 * Lists every permission from Helpers.getPermissionsInfo, loaded in the background behind a splash
 * layout and first ordered by how many apps use each one. Three text views re-sort the same list
 * in place with one of three comparators and refresh the adapter. Tapping a permission passes its
 * name to PermissionView through the static PermissionView.permissionName before starting that
 * screen.
 */
package com.ZaldaTia.TabActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZaldaTia.Helpers;
import com.ZaldaTia.ModelsAdapters.PermissionsAdapter;
import com.ZaldaTia.PermInfo;
import com.ZaldaTia.PermissionDog;
import com.ZaldaTia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Tab2 extends Activity implements View.OnClickListener{
	private ListView listView;
	/**
	 * Replaced by the background load, then sorted in place by the three sort methods.
	 */
	private ArrayList<PermInfo> perms = new ArrayList<PermInfo>();
	private PermissionsAdapter adapter;
	
	
	private TextView sortByName; 
	private TextView sortByDanger; 
	private TextView sortByPopularity;
	
	/**
	 * Descending by number of apps: a permission with 5 apps against one with 2 gives 2 - 5 = -3,
	 * so the 5-app permission comes first.
	 */
	final Comparator<PermInfo> numOnAppsComparator = new Comparator<PermInfo>() {
	    public int compare(PermInfo object1, PermInfo object2) {
	    	return object2.getAppsPackageName().size()-object1.getAppsPackageName().size();
	    }
	};
	
	/**
	 * Descending by danger value, the higher number first.
	 */
	final Comparator<PermInfo> dangerComparator = new Comparator<PermInfo>() {
	    public int compare(PermInfo object1, PermInfo object2) {
	    	return object2.getDanger() - object1.getDanger();
	    }
	};
	
	/**
	 * Ascending by name with String.compareTo, which is case-sensitive, so capital letters sort
	 * before lowercase ones.
	 */
	final Comparator<PermInfo> nameComparator = new Comparator<PermInfo>() {
	    public int compare(PermInfo object1, PermInfo object2) {
	    	return object1.getName().compareTo(object2.getName());
	    }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);  
        
        class LoadPermissionsTask extends AsyncTask<String, String, String>  {
		     @Override
		     protected void onPreExecute() {
		     
		     }
		     @Override
		     protected String doInBackground(String... aurl) {

			    	PermissionDog.permissionsInfo =  Helpers.getPermissionsInfo(Tab2.this);
			    		 
					// A fresh list is built on each load, so entries from an earlier load are not
					// kept.
					perms = new ArrayList<PermInfo>();
		    		for (String key : PermissionDog.permissionsInfo.keySet()){
		    			PermInfo permInfo = PermissionDog.permissionsInfo.get(key);
		    			perms.add(permInfo);
		    		}   	
		    		
		    		//sorts by default
    			
		    		Collections.sort(perms,numOnAppsComparator);
		    			    		
					 
						 return "asdsa";
		     }


			     protected void onProgressUpdate(Integer... progress) {
			         
			          
			     }           
			     @Override
			     protected void onPostExecute(String unused) {
			    	 // The sort views are looked up and given listeners only here, so sort clicks
			    	 // can arrive only after the adapter exists.
			    	 setContentView(R.layout.tab2);   	             			    	 
			         listView = (ListView) findViewById(R.id.listView1);
			         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			        	 public void onItemClick(AdapterView<?> arg0, View arg1,int arg2,long arg3){
			        		 PermInfo perminfo = (PermInfo) arg1.getTag();
			        		 // Each row view is expected to carry its PermInfo as its tag.
			        		 PermissionView.permissionName = perminfo.getName();	     			     			
			        		 startActivity(new Intent(Tab2.this, PermissionView.class));
			        	 }
			         });
			         
			         sortByName = (TextView) findViewById(R.id.tab2SortByName);
		        	 sortByDanger = (TextView) findViewById(R.id.tab2SortByDanger);
		        	 sortByPopularity = (TextView) findViewById(R.id.tab2SortByApps);
		        	 sortByName.setOnClickListener(Tab2.this);
		        	 sortByDanger.setOnClickListener(Tab2.this);
		        	 sortByPopularity.setOnClickListener(Tab2.this);
		        	
			         	
			         adapter = new PermissionsAdapter(Tab2.this);
			         adapter.setItemsList(perms);
			 		
			         listView.setAdapter(adapter);
			         // Order matters: setDivider(null) resets the divider height, so the height is
			         // set after it to keep the gap between rows.
			         listView.setDivider(null);
			         listView.setDividerHeight(10); 
			     }

		 }
		 new LoadPermissionsTask().execute("foo","foo","foo");
		
 }
	
	

/**
 * The sorted list is passed to the adapter again so it sees the new order whether or not it keeps
 * a reference; called from onClick on the main thread, runOnUiThread runs the update at once.
 */
private void sortByAppsNum(){
	Log.i("TAB2", "Sorting by num of apps");
	
	Collections.sort(perms,numOnAppsComparator);
	
	
	runOnUiThread(new Runnable() {
		public void run() {
			adapter.setItemsList(perms);
			adapter.notifyDataSetChanged();  
		}
	});
	
}

private void sortByDanger(){
	Log.i("TAB2", "Sorting by num of Danger");
	Collections.sort(perms,dangerComparator);
	runOnUiThread(new Runnable() {
		public void run() {
			adapter.setItemsList(perms);
			adapter.notifyDataSetChanged();  
		}
	});
}
private void sortByName(){
	Log.i("TAB2", "Sorting by num of Name");
	Collections.sort(perms,nameComparator);
	
	runOnUiThread(new Runnable() {
		public void run() {
			adapter.setItemsList(perms);
			adapter.notifyDataSetChanged();  
		}
	});
}

@Override
public void onClick(View v) {
	if (v == sortByDanger){
		sortByDanger();
		
	}else if (v == sortByName){
		sortByName();
	}else if (v == sortByPopularity){
		sortByAppsNum();
	}
	
	
}




}
