/*
 * Wraps Knox SDK calls for three jobs: checking for the feature, activating licenses through two
 * license managers, and switching a kiosk lockdown on or off. isSamsungKnoxEnabled probes whether
 * the SDK classes load and whether reading the kiosk hardware key list is permitted.
 * configureKioskMode acts only when that probe passes. The activation methods return nothing and
 * only log exceptions.
 */
package com.velvivio.moviereading.admin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.ArrayList;
import java.util.List;

public class SamsungKnoxTools {
	
	public SamsungKnoxTools() {
	}
	
	/**
	 * Checks only the declared system features, accepting either of two names. It tells nothing
	 * about permissions or licensing.
	 */
	public static boolean isSamsungKnoxAvailable(Context c) {
		PackageManager pm = c.getPackageManager();
		return pm.hasSystemFeature("com.sec.android.mdm") || pm.hasSystemFeature("com.samsung.android.knox.knoxsdk");
    }
	
	public static boolean isSamsungKnoxEnabled(Context context) {
		EnterpriseDeviceManager enterpriseDeviceManager;
		
		// NoClassDefFoundError means the SDK classes are absent at runtime, and that is reported
		// as false instead of crashing.
		try {
			enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
		}
		catch (NoClassDefFoundError e) {
			return false;
		}
		
		// Reading the hardware key list fails with a SecurityException when Knox is not usable
		KioskMode km = enterpriseDeviceManager.getKioskMode();
		try {
			km.getHardwareKeyList();
			return true;
		} catch (SecurityException e) {
			return false;
		}
	}
	
	/**
	 * Any exception from activation is logged with Log.wtf and swallowed, so the caller gets no
	 * failure signal.
	 */
	public static void activateSamsungKnoxLicense(Context context) {
		KnoxEnterpriseLicenseManager km = KnoxEnterpriseLicenseManager.getInstance(context);
        try {
			km.activateLicense("KLM_LICENSE_KEY_PLACEHOLDER");
        } catch(Exception e) {
            Log.wtf("MovieReading", "activateSamsungKnoxLicense", e);
        }
	}

	public static void activateBackwardsCompatibleSamsungKnoxLicense(Context context) {
		EnterpriseLicenseManager mELM = EnterpriseLicenseManager.getInstance(context);
		try {
			mELM.activateLicense("ELM_LICENSE_KEY_PLACEHOLDER");
        } catch(Exception e) {
            Log.wtf("MovieReading", "activateBackwardsCompatibleSamsungKnoxLicense", e);
        }
	}

	/**
	 * Each toggle takes the flag or its negation, so a call with false undoes a call with true.
	 * One difference: disabling re-allows every key in the device's hardware key list, not just
	 * HOME and POWER.
	 */
	public static void configureKioskMode(Context context, boolean enableKioskMode) {
		if (! SamsungKnoxTools.isSamsungKnoxEnabled(context)) return;
		
		EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
		
		KioskMode km = enterpriseDeviceManager.getKioskMode();
		RestrictionPolicy rp = enterpriseDeviceManager.getRestrictionPolicy();

		List<Integer> physicalKeyList = km.getHardwareKeyList();
		for (Integer hwkey : physicalKeyList) {
			Log.d("MovieReading", "configureKioskMode: available key = " + hwkey);
		}
		
		// Keys blocked while kiosk mode is on
		List<Integer> hardKeysToDisable = new ArrayList<>();
		hardKeysToDisable.add(KeyEvent.KEYCODE_HOME);
		hardKeysToDisable.add(KeyEvent.KEYCODE_POWER);

		km.clearAllNotifications();

		km.allowMultiWindowMode(!enableKioskMode);
		km.allowTaskManager(!enableKioskMode);
		km.hideNavigationBar(enableKioskMode);
		km.hideStatusBar(enableKioskMode);
		km.hideSystemBar(enableKioskMode);

		// Only the restriction-policy calls are guarded. A SecurityException here shows a toast,
		// but the remaining kiosk steps still run.
		try {
			rp.allowPowerOff(!enableKioskMode);
			rp.allowSafeMode(!enableKioskMode);
			rp.setCameraState(!enableKioskMode);
		}
		catch (SecurityException e) {
			Toast.makeText(context, "Kiosk mode activation failed", Toast.LENGTH_SHORT).show();
		}

		// Edge-screen control is attempted only at Knox API level 17 or above.
		if (EnterpriseDeviceManager.getAPILevel() >= 17) {
			// 31: combined edge screen flags
			km.allowEdgeScreen(31, !enableKioskMode);
		}

		if (enableKioskMode) {
			// Passing false blocks the listed keys. A null result skips the logging.
			List<Integer> disabledKeys = km.allowHardwareKeys(hardKeysToDisable,false);
			if (disabledKeys == null) return;
			for (Integer hwkey: disabledKeys) {
				Log.d("MovieReading", "configureKioskMode: disabled key = " + hwkey);
			}
		}
		else {
			List<Integer> enabledKeys = km.allowHardwareKeys(km.getHardwareKeyList(), true);
			if (enabledKeys == null) return;
			for (Integer hwkey: enabledKeys) {
				Log.d("MovieReading", "configureKioskMode: enabled key = " + hwkey);
			}
		}
		
	}
}
