/*
 * Receives a broadcast and returns at once without using the context or intent it is handed.
 */
package com.ralvitia.angrybolt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {

	private static final int PERIOD = 30000; //30 seconds

	@Override
	public void onReceive(Context ctx, Intent intent) {
	}
}
