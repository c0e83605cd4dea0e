/*
 * Receives the widgets' repeating alarm and starts the background check of the widgets.
 */
package com.ralvitia.angrybolt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		WakefulIntentService.sendWakefulWork(ctx, WidgetsService.class);
	}
}
