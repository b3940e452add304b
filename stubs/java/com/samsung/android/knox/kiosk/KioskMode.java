/*
 * Stand-in for the Samsung Knox SDK (device SDK, not available here): kiosk mode policy. The
 * licence stand-in always refuses, so every call throws SecurityException as on an unlicensed
 * device.
 */
package com.samsung.android.knox.kiosk;

import java.util.List;

public class KioskMode {

    public KioskMode() {
    }

    private static void refuse() {
        throw new SecurityException("Knox licence not activated");
    }

    public List<Integer> getHardwareKeyList() {
        refuse();
        return null;
    }

    public boolean clearAllNotifications() {
        refuse();
        return false;
    }

    public boolean allowMultiWindowMode(boolean allow) {
        refuse();
        return false;
    }

    public boolean allowTaskManager(boolean allow) {
        refuse();
        return false;
    }

    public boolean hideNavigationBar(boolean hide) {
        refuse();
        return false;
    }

    public boolean hideStatusBar(boolean hide) {
        refuse();
        return false;
    }

    public boolean hideSystemBar(boolean hide) {
        refuse();
        return false;
    }

    public boolean allowEdgeScreen(int edgeScreenFeatures, boolean allow) {
        refuse();
        return false;
    }

    public List<Integer> allowHardwareKeys(List<Integer> hardwareKeys, boolean allow) {
        refuse();
        return null;
    }
}
