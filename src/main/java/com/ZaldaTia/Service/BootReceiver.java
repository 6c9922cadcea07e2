/*
 * Starts the monitoring service when a broadcast arrives, unless the "autostart" preference has
 * been turned off.
 */
package com.ZaldaTia.Service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
 * BroadcastReceiver to start the Service on boot.
 */
public class BootReceiver extends BroadcastReceiver {    

	@Override
	public void onReceive(Context context, Intent intent) {       
		
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing preference reads as true, so the service starts before the user has ever set
		// this option.
		boolean autostart = mPrefs.getBoolean("autostart", true);
		if(autostart){
			// An explicit component in this package addresses the service directly.
			ComponentName comp = new ComponentName(context.getPackageName(), MyService.class.getName());
			context.startService(new Intent().setComponent(comp));
		}
	}
}
