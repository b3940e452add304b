/*
 * Stand-in for the Samsung Knox SDK (device SDK, not available here): the older (backwards
 * compatible) licence manager. Activation needs the vendor's licence server, which cannot be
 * reached here, so every activation is refused: the licence status broadcast carries "fail" and
 * ERROR_NETWORK_DISCONNECTED.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    public static final String LICENSE_STATUS_FAIL = "fail";
    public static final int ERROR_NETWORK_DISCONNECTED = 501;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey) {
        context.sendBroadcast(new Intent(ACTION_LICENSE_STATUS)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_LICENSE_STATUS, LICENSE_STATUS_FAIL)
                .putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_NETWORK_DISCONNECTED));
    }
}
