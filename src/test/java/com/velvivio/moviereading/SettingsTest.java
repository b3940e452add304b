/*
 * Walks the settings tab of MainActivity under Robolectric, tapping each preference as a user
 * would and checking what it stores, broadcasts or starts. The static helpers openSettings, tap,
 * press and choose are shared with ReceiversTest; each one ends by idling the main looper, so
 * dialogs, started intents and preference changes are in place when it returns. dialog always
 * returns the newest alert dialog, so press and choose act on whatever the last tap or press
 * opened. The tests change the default locale to steer the country and guide choices, and tearDown
 * restores it.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvivio.moviereading.host.Host;
import com.velvivio.umaclient.R;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings tab, each item as the user taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured when the test instance is created, before any test changes it, so tearDown can put
     * back the JVM-wide default.
     */
    private final Locale locale = Locale.getDefault();
    private Application application;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startContentServer();
        Host.setupPicasso();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Opens the last tab, Settings.
     */
    static MovieReadingSettings openSettings(MainActivity main) {
        main.getTabHost().setCurrentTab(main.getTabWidget().getTabCount() - 1);
        // Switching tabs starts MovieReadingSettingsGroup, which hosts MovieReadingSettings in its
        // own LocalActivityManager; hence the two-step lookup, and these casts fail if the tab
        // order changes.
        MovieReadingSettingsGroup group = (MovieReadingSettingsGroup) main.getLocalActivityManager().getCurrentActivity();
        MovieReadingSettings settings = (MovieReadingSettings) group.getLocalActivityManager().getCurrentActivity();
        // Idling runs posted work before callers tap or inspect preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * Taps the item of the key in the settings list.
     */
    static void tap(MovieReadingSettings settings, String key) {
        ListView listView = settings.getListView();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Preference rows are matched and other adapter items are skipped; the first row
            // with the key is clicked.
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                listView.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An absent key fails the test here instead of the tap silently doing nothing.
        throw new AssertionError("no item " + key);
    }

    static AlertDialog dialog() {
        // ShadowAlertDialog keeps only the latest shown dialog, so a dialog opened by a later tap
        // replaces one that was left open.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsItemsDoWhatTheySay() throws Exception {
        // Stored before MainActivity is built so the screen starts logged in, which is why
        // pref_login is disabled further down.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(MovieReadingSettings.PREF_EMAIL, "demo@example.com")
                .putString(MovieReadingSettings.PREF_PASSWORD, "demo1234").apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MovieReadingSettings settings = openSettings(main);
        assertEquals(main.getString(R.string.tab_title_settings), main.getMainTitle().getText().toString());

        // Country: the device's country first, names shown, codes stored, the market told.
        Locale.setDefault(new Locale("pt", "BR"));
        // With a pt_BR default the dialog checks Brazil; choosing position 17, shown as Sweden,
        // stores the code se and broadcasts INTENT_COUNTRY_CHANGED.
        tap(settings, "pref_country");
        assertEquals("Brazil", checkedCountry());
        assertEquals("Sweden", dialog().getListView().getAdapter().getItem(17));
        choose(17);
        assertEquals("se", MovieReadingApplication.getCountry());
        assertTrue(shadowOf(application).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.velvivio.moviereading.INTENT_COUNTRY_CHANGED".equals(intent.getAction())));

        tap(settings, "pref_font_size");
        // Position 2 of the font-size dialog stores the value large.
        choose(2);
        assertEquals("large", PreferenceManager.getDefaultSharedPreferences(application).getString(MovieReadingSettings.PREF_FONT_SIZE, null));

        tap(settings, "pref_haptic_feedback");
        // The fallback true makes this assertion fail unless the tap really stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(application).getBoolean(MovieReadingSettings.PREF_HAPTIC_FEEDBACK, true));

        tap(settings, "pref_about");
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("9.2"));

        Locale.setDefault(new Locale("sv", "SE"));
        // Robolectric does not run the started help intent, so it is handed to a HelpActivity
        // built here; under sv_SE that activity loads guide-sv.html from the assets.
        tap(settings, "pref_help");
        Intent help = shadowOf(application).getNextStartedActivity();
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("file:///android_asset/guide-sv.html", shadowOf((WebView) helpActivity.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Privacy, the Facebook page and the display item each only start an activity; the test
        // checks the component, the view action with the page URL, and the system display action.
        tap(settings, "pref_privacy");
        assertEquals(PrivacyActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        tap(settings, "pref_facebook");
        Intent facebook = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Uri.parse(main.getString(R.string.facebook_page_url)), facebook.getData());

        tap(settings, "pref_display");
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());

        // A directory named 7 under the movie directory serves as data to be reset; it still
        // exists after the first positive answer and is gone only after the second.
        File movie = new File(MovieReadingApplication.getMovieDirectory(), "7");
        movie.mkdirs();
        tap(settings, "pref_reset_data");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(movie.exists());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(movie.exists());

        // Logout asks for confirmation and then clears the login, so the login item becomes
        // enabled and the logout item disabled.
        assertFalse(settings.findPreference("pref_login").isEnabled());
        tap(settings, "pref_logout");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(MovieReadingApplication.isLoginConfigured());
        assertTrue(settings.findPreference("pref_login").isEnabled());
        assertFalse(settings.findPreference("pref_logout").isEnabled());

        // Exit also asks first, and its positive button finishes MainActivity.
        tap(settings, "pref_exit");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    private static String checkedCountry() {
        AlertDialog dialog = dialog();
        // Returns the label of the checked row in the newest dialog, which is the country the
        // dialog preselects.
        return (String) dialog.getListView().getAdapter().getItem(dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void countryAndGuideFollowTheDeviceAndResetNeedsBothYes() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MovieReadingSettings settings = openSettings(main);
        // Each tap opens a fresh country dialog under the current default: UK preselects United
        // Kingdom, while de_AT preselects Italy.
        Locale.setDefault(Locale.UK);
        tap(settings, "pref_country");
        assertEquals("United Kingdom", checkedCountry());
        Locale.setDefault(new Locale("de", "AT"));
        tap(settings, "pref_country");
        assertEquals("Italy", checkedCountry());

        // With the de_AT default still in place the guide loads guide-en.html.
        tap(settings, "pref_help");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/guide-en.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        File movie = new File(MovieReadingApplication.getMovieDirectory(), "7");
        movie.mkdirs();
        tap(settings, "pref_reset_data");
        press(AlertDialog.BUTTON_POSITIVE);
        // Answering no at the second prompt keeps the data, so a reset needs a yes at both
        // prompts.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(movie.exists());
    }
}
