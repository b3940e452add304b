/*
 * Receives the system callbacks for when device administration is turned on or off for this app,
 * and relays each one as an app-defined broadcast and a short toast. Other components can follow
 * the admin state by listening for the two action strings below.
 */
package com.velvivio.moviereading.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MovieReadingDeviceAdminReceiver extends DeviceAdminReceiver
{
	/**
	 * Action strings for the relayed broadcasts; a listener must register for these exact values
	 * to hear the change.
	 */
	public static final String DEVICE_ADMIN_DISABLED = "com.velvivio.moviereading.DEVICE_ADMIN_DISABLED";
	public static final String DEVICE_ADMIN_ENABLED = "com.velvivio.moviereading.DEVICE_ADMIN_ENABLED";
	
	void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	* Called when the app is enabled as a device administrator.
	* Announces it with a broadcast and a toast.
	*/
	@Override
	public void onEnabled(Context context, Intent intent) {
		context.sendBroadcast(new Intent(DEVICE_ADMIN_ENABLED));
		showToast(context, "Android device administration enabled");
	}

	/**
	 * Mirrors onEnabled: it sends DEVICE_ADMIN_DISABLED before showing the toast.
	 */
	@Override
	public void onDisabled(Context context, Intent intent) {
		context.sendBroadcast(new Intent(DEVICE_ADMIN_DISABLED));
		showToast(context, "Android device administration disabled");
	}
}
