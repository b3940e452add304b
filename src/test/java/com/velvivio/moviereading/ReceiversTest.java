/*
 * Exercises the app's broadcast receivers under Robolectric: the device-admin enable and disable
 * broadcasts as they follow taps in the settings screen, the Knox licence result broadcasts, and
 * the kiosk-mode result. Each step sends an intent to the application and then idles the main
 * looper, so the receivers have run before toasts, preference states or log lines are checked.
 * setUp turns theater mode on through a system property and tearDown clears it. The settings
 * helpers openSettings, tap and press come from SettingsTest.
 */
package com.velvivio.moviereading;

import static com.velvivio.moviereading.SettingsTest.openSettings;
import static com.velvivio.moviereading.SettingsTest.press;
import static com.velvivio.moviereading.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velvivio.moviereading.admin.MovieReadingDeviceAdminReceiver;
import com.velvivio.moviereading.host.Host;
import com.velvivio.umaclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The receivers of the manifest. Device administration switched on and off from the theater
 * settings, the refused Knox licence, and the kiosk mode results.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Action that the screen's own registered Knox receiver listens for; knoxReceivers counts
     * filters carrying it, and the second test also sends it to the package.
     */
    private static final String KNOX_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";

    private Application application;

    @Before
    public void setUp() throws Exception {
        Host.startContentServer();
        Host.setupPicasso();
        System.setProperty(MovieReadingApplication.PROPERTY_THEATER_MODE, "true");
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // System properties are global to the JVM, so without this the theater mode set in setUp
        // would leak into later tests.
        System.clearProperty(MovieReadingApplication.PROPERTY_THEATER_MODE);
    }

    /**
     * Robolectric registers the manifest's receivers too, so only the count's change tells.
     */
    private long knoxReceivers() {
        // Matches by action through IntentFilter.hasAction, so a receiver whose filter has several
        // actions still counts once.
        return shadowOf(application).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(KNOX_STATUS)).count();
    }

    /**
     * What the platform does once the user has answered its device admin screen. Robolectric
     * keeps the admins per manager, so the screen's own manager is asked.
     */
    private void adminChanged(Context context, ComponentName admin, boolean active) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Only activation is simulated here; when active is false nothing changes, so the
        // assertion below checks that the code under test has already removed the admin from this
        // same manager.
        if (active) {
            shadowOf(manager).setActiveAdmin(admin);
        }
        assertEquals(active, manager.isAdminActive(admin));
        // The broadcast is explicit, addressed to the admin component, so it reaches the
        // manifest-declared receiver; idling the main looper then runs that receiver and its toast
        // before this method returns.
        application.sendBroadcast(new Intent(active ? DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED
                : DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceAdminOnAndOffAndTheRefusedKnoxLicence() {
        // The system feature and the powered theater state are set before MainActivity is built,
        // so the settings screen is created with them.
        shadowOf(application.getPackageManager()).setSystemFeature("com.sec.android.mdm", true);
        TheaterModeTest.power(application, true, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MovieReadingSettings settings = openSettings(main);
        ComponentName admin = new ComponentName(application, MovieReadingDeviceAdminReceiver.class);
        assertTrue(settings.findPreference("pref_activate_device_admin").isEnabled());
        assertFalse(settings.findPreference("pref_deactivate_device_admin").isEnabled());
        // Before activation only the activate item is enabled; the Knox licence item follows the
        // admin state, as the assertions after activation show.
        assertFalse(settings.findPreference("pref_activate_samsung_knox_license").isEnabled());

        tap(settings, "pref_activate_device_admin");
        // The activate item first asks for confirmation, and only its positive button leads to the
        // ACTION_ADD_DEVICE_ADMIN request naming this admin component.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent request = shadowOf(application).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        adminChanged(settings, admin, true);
        assertEquals("Android device administration enabled", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.findPreference("pref_activate_device_admin").isEnabled());
        assertTrue(settings.findPreference("pref_deactivate_device_admin").isEnabled());
        assertTrue(settings.findPreference("pref_activate_samsung_knox_license").isEnabled());

        // The licence stand-in refuses: the receiver tells why, the screen stops listening.
        long listening = knoxReceivers();
        tap(settings, "pref_activate_samsung_knox_license");
        assertEquals(main.getString(R.string.err_klm_network_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(listening - 1, knoxReceivers());
        // The licence item stays enabled after the refusal, so a later tap can start the request
        // again.
        assertTrue(settings.findPreference("pref_activate_samsung_knox_license").isEnabled());

        // Deactivation needs no confirmation here: no dialog button is pressed before the disabled
        // broadcast.
        tap(settings, "pref_deactivate_device_admin");
        adminChanged(settings, admin, false);
        assertEquals("Android device administration disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findPreference("pref_activate_device_admin").isEnabled());
        // With the admin gone the Knox item is disabled again, as it was before activation.
        assertFalse(settings.findPreference("pref_activate_samsung_knox_license").isEnabled());
    }

    @Test
    public void knoxResultsShowTheirMessageAndKioskResultsAreLogged() {
        // Intents addressed to the package reach the manifest receivers without any activity
        // running; for error code 206 the toast must be the err_elm_sig_mismatch string.
        application.sendBroadcast(new Intent("com.samsung.android.knox.intent.action.LICENSE_STATUS")
                .setPackage(application.getPackageName())
                .putExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 206));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getString(R.string.err_elm_sig_mismatch), ShadowToast.getTextOfLatestToast());

        // For code 999 the toast is not a string resource but text built from the code and the
        // status extra.
        application.sendBroadcast(new Intent(KNOX_STATUS).setPackage(application.getPackageName())
                .putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 999)
                .putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS", "fail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Knox licence: error 999 (fail).", ShadowToast.getTextOfLatestToast());

        application.sendBroadcast(new Intent("com.samsung.android.knox.intent.action.ENABLE_KIOSK_MODE_RESULT")
                .setPackage(application.getPackageName())
                .putExtra("com.samsung.android.knox.intent.extra.KIOSK_RESULT", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The kiosk result is checked only through the log: some entry under the tag MovieReading
        // must read result: 1, the value of the extra.
        assertTrue(ShadowLog.getLogsForTag("MovieReading").stream().anyMatch(item -> item.msg.equals("result: 1")));
    }
}
