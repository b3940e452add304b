/*
 * Robolectric tests of the account and update preferences on the settings tab of MainActivity.
 * openSettings starts the stub content server and Picasso, opens tab 3, and takes the
 * MovieReadingSettings activity from two nested local activity managers. Helpers tap a preference,
 * fill in and submit LoginActivity, wait for the next dialog that is not a progress dialog, and
 * press its positive button. The tests check the stored credentials and preference states after
 * login and signup. They also check the unknown-sources, download and no-update paths of the
 * update.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.velvivio.moviereading.host.Host;
import com.velvivio.umaclient.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account and update: login and signup through LoginActivity, and the update from the
 * settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private MovieReadingSettings settings;

    @Before
    public void openSettings() throws Exception {
        Host.startContentServer();
        Host.setupPicasso();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 holds a settings group, whose current activity is the settings screen.
        main.getTabHost().setCurrentTab(3);
        MovieReadingSettingsGroup group = (MovieReadingSettingsGroup) main.getLocalActivityManager().getCurrentActivity();
        settings = (MovieReadingSettings) group.getLocalActivityManager().getCurrentActivity();
        // Drops intents started during setup, so getNextStartedActivity gives only what the test's
        // own taps start.
        shadowOf(application).clearNextStartedActivities();
    }

    private void tap(String key) {
        // Delivers a click on the preference with this key, as the preference screen would.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
    }

    /**
     * Waits for a prompt (not a progress dialog) other than the one given, and gives its message.
     */
    private static String prompt(Dialog previous) {
        // Waits up to 10 s for a showing dialog other than previous, skipping any progress dialog
        // shown while a request runs. Passing null accepts any such dialog.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click handler, and whatever it posts, run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity send(Intent intent, String email, String password, int button) {
        // Each attempt builds a new LoginActivity from the same intent, so no text or state
        // carries over from a previous attempt.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // The dialog already showing is remembered so that it does not count as the answer to this
        // click.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(button).performClick();
        // Success finishes the activity, while a refusal leaves it open and shows a new prompt;
        // the wait ends on either.
        assertTrue(Host.waitFor(() -> login.isFinishing() || (ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)), 10000));
        return login;
    }

    @Test
    public void loginAndSignupKeepTheAccount() {
        tap("pref_login");
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        Dialog before = ShadowDialog.getLatestDialog();
        LoginActivity refused = send(intent, "demo@example.com", "wrong", R.id.button_login);
        // A wrong password keeps the activity open, shows login_failed and configures no login.
        assertFalse(refused.isFinishing());
        assertEquals(application.getString(R.string.login_failed), prompt(before));
        assertFalse(MovieReadingApplication.isLoginConfigured());

        assertTrue(send(intent, "demo@example.com", "demo1234", R.id.button_login).isFinishing());
        assertEquals("demo@example.com", MovieReadingApplication.getEmail());
        assertEquals("demo1234", MovieReadingApplication.getPassword());
        // Once logged in, the login preference is disabled and the logout preference is enabled.
        assertFalse(settings.findPreference("pref_login").isEnabled());
        assertTrue(settings.findPreference("pref_logout").isEnabled());

        // nanoTime gives each run a new address to sign up.
        String email = "user" + System.nanoTime() + "@example.com";
        assertTrue(send(intent, email, "secret", R.id.button_signup).isFinishing());
        assertEquals(application.getString(R.string.login_signup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(email, MovieReadingApplication.getEmail());
        // Logging in afterwards with the new address and password must also succeed.
        assertTrue(send(intent, email, "secret", R.id.button_login).isFinishing());
    }

    /**
     * The secure settings as the app queries them: one row when installs from unknown sources
     * are allowed, none when not.
     */
    private void setUnknownSources(boolean allowed) {
        // Only the row count carries the setting: 1 means allowed and 0 means not. close is
        // overridden to do nothing.
        shadowOf(application.getContentResolver()).setCursor(Settings.Secure.CONTENT_URI, new BaseCursor() {
            @Override
            public int getCount() {
                return allowed ? 1 : 0;
            }

            @Override
            public void close() {
            }
        });
    }

    @Test
    public void updateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        setUnknownSources(false);
        tap("pref_update");
        // With unknown sources off, the first tap asks to allow them, and yes opens the security
        // settings.
        assertEquals(application.getString(R.string.dialog_prompt_unknown_sources), prompt(null));
        yes();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());

        setUnknownSources(true);
        // The earlier prompt is remembered so that the wait below takes the dialog of this tap.
        Dialog before = ShadowDialog.getLatestDialog();
        tap("pref_update");
        assertEquals(application.getString(R.string.dialog_prompt_update_available), prompt(before));
        yes();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The install intent being started marks the end of the download. By then the progress
        // dialog must be at 100 and dismissed.
        assertTrue(Host.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null, 10000));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("update.apk", apk.getLastPathSegment());
        // The downloaded file in the cache directory must match the served stub file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/update.apk").toPath()),
                Files.readAllBytes(new File(MovieReadingApplication.getApplicationCacheDir(), "update.apk").toPath()));

        // The latest version is told so.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = "99.0";
        before = ShadowDialog.getLatestDialog();
        tap("pref_update");
        assertEquals(application.getString(R.string.dialog_prompt_no_update), prompt(before));
        // After the no-update prompt, no activity has been started.
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
