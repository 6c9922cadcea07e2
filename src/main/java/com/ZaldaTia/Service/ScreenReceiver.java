package com.ZaldaTia.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * BroadcastReceiver that pauses the Service's polling while the screen is off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Screen off stops polling outright, screen on only asks to restart, and any other action
		// is ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			MyService.stopservice();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			// startservice reads the disableService preference, so a disabled monitor stays off.
			MyService.startservice();
		}
	}
}
