package com.solvefen.whatsapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvefen.whatsapp.services.FindUpdateService;

/**
 * Receives the periodic alarm set by Utils.startAlarm and starts the version check.
 */
public class MyStartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, FindUpdateService.class));
	}
}
