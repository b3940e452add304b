/*
 * Stand-in for the Samsung Knox SDK (device SDK, not available here): the Knox licence manager.
 * Activation needs the vendor's licence server, which cannot be reached here, so every activation
 * is refused: the licence status broadcast carries "fail" and ERROR_NETWORK_DISCONNECTED.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final String LICENSE_STATUS_FAIL = "fail";
    public static final int ERROR_NETWORK_DISCONNECTED = 501;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey) {
        context.sendBroadcast(new Intent(ACTION_LICENSE_STATUS)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_LICENSE_STATUS, LICENSE_STATUS_FAIL)
                .putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_NETWORK_DISCONNECTED));
    }
}
