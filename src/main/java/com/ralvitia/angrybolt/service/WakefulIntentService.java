/*
 * An IntentService whose work runs while the device is kept awake: a receiver takes a partial wake
 * lock with sendWakefulWork before it starts the service, and the lock is released once
 * doWakefulWork has returned.
 */
package com.ralvitia.angrybolt.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

	private static PowerManager.WakeLock wakeLock = null;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	static synchronized PowerManager.WakeLock GetLock(Context context) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
		}
		return wakeLock;
	}

	public static void sendWakefulWork(Context context, Class<? extends WakefulIntentService> service) {
		GetLock(context.getApplicationContext()).acquire();
		context.startService(new Intent(context, service));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			// Work started without sendWakefulWork (a refresh button) holds no lock to release.
			PowerManager.WakeLock lock = GetLock(getApplicationContext());
			if (lock.isHeld())
				lock.release();
		}
	}
}
