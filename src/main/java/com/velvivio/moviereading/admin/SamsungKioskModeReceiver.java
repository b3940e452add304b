/*
 * Logs each extra key of a received kiosk-mode broadcast, then the integer kiosk result extra,
 * which reads as 0 if that extra is absent.
 */
package com.velvivio.moviereading.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

public class SamsungKioskModeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		// requireNonNull makes an intent without extras throw here rather than log nothing.
		for (String key : Objects.requireNonNull(intent.getExtras()).keySet()) {
			Log.i("MovieReading", "Key: "+key);
		}
		Log.i("MovieReading", "result: "+ intent.getExtras().getInt("com.samsung.android.knox.intent.extra.KIOSK_RESULT"));
	}
}
