/*
 * Stand-in for the Samsung Knox SDK (device SDK, not available here): the entry point to the
 * kiosk and restriction policies. Knox is never licensed here, so every policy call is refused.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {
    private static final int API_LEVEL = 17;

    private EnterpriseDeviceManager() {
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public KioskMode getKioskMode() {
        return new KioskMode();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }
}
