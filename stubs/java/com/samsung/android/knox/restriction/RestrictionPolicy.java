/*
 * Stand-in for the Samsung Knox SDK (device SDK, not available here): restriction policy. The
 * licence stand-in always refuses, so every call throws SecurityException as on an unlicensed
 * device.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    public RestrictionPolicy() {
    }

    private static void refuse() {
        throw new SecurityException("Knox licence not activated");
    }

    public boolean allowPowerOff(boolean allow) {
        refuse();
        return false;
    }

    public boolean allowSafeMode(boolean allow) {
        refuse();
        return false;
    }

    public boolean setCameraState(boolean enable) {
        refuse();
        return false;
    }
}
