package com.velvivio.moviereading.admin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceAdminTools
{
	/**
	 * Launches a dialog to request that the user enable the app as a device administrator.
	 * The request result is passed back to the calling Activity, from where onActivityResult
	 * would be called for processing.
	 * 
	 * @param activity the callback Activity
	 * 
	 * @param adminComponent a ComponentName representing a device administrator component
	 * 
	 * @param requestCode request code to pass to the callback Activity.
	 * onActivityResult is called with this code as a parameter.
	 */
	public static void activateDeviceAdmin(Activity activity, ComponentName adminComponent, int requestCode) {
		// The extra names which admin component the system dialog asks the user to enable; without
		// it the dialog has nothing to activate.
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
			.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		// The outcome arrives later through onActivityResult with requestCode, not as a return
		// value here.
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Deactivate this app as a device administrator.
	 * 
	 * @param adminComponent the component as registered in the manifest.
	 */
	public static void deactivateDeviceAdmin(Context context, ComponentName adminComponent) {
		// Does nothing when the policy service is unavailable, so no failure is reported to the
		// caller.
		DevicePolicyManager manager = getDevicePolicyManager(context);
		if (manager != null) {
			manager.removeActiveAdmin(adminComponent);
		}
	}
	
	/**
	 * Returns a boolean indicating whether the app is registered as a device administrator.
	 * 
	 * @param context	a Context with which to access the system service
	 * 
	 * @param adminComponent the component as registered in the manifest.
	 */
	public static boolean isDeviceAdminActive(Context context, ComponentName adminComponent) {
		DevicePolicyManager manager = getDevicePolicyManager(context);
		// Reports false rather than throwing when the policy service is unavailable.
		return manager != null && manager.isAdminActive(adminComponent);
	}
	
	/**
	 * getSystemService may return null on devices without the policy service, so callers check the
	 * result before use.
	 */
	private static DevicePolicyManager getDevicePolicyManager(Context context) {
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}
	
}
