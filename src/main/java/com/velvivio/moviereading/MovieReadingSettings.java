/*
 * Preference screen for the app, built from one of two XML layouts depending on whether theater
 * mode is on. Clicks on preference rows are routed by key in onPreferenceTreeClick to handler
 * methods, most of which open dialogs on the parent activity and write the choice back to the
 * default shared preferences. Broadcast receivers registered in onCreate and unregistered in
 * onDestroy keep row state in step with power, device admin and license changes. A
 * shared-preference listener refreshes the login and logout rows when credentials change. Static
 * getters let other classes read the download limit and content type with the same defaults used
 * here.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;

import com.velvivio.moviereading.admin.DeviceAdminTools;
import com.velvivio.moviereading.admin.MovieReadingDeviceAdminReceiver;
import com.velvivio.moviereading.admin.SamsungKnoxTools;
import com.velvivio.moviereading.misc.Power;
import com.velvivio.umaclient.R;

import java.util.Objects;

public class MovieReadingSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("WeakerAccess")
    public static final String ID = "com.velvivio.moviereading.MovieReadingSettings";

	private static final String PREF_ACTIVATE_DEVICE_ADMIN = "pref_activate_device_admin";
	
	private static final String PREF_DEACTIVATE_DEVICE_ADMIN = "pref_deactivate_device_admin";

	private static final String PREF_ACTIVATE_SAMSUNG_KNOW_LICENSE = "pref_activate_samsung_knox_license";
	
	@SuppressWarnings("WeakerAccess")
    public static final String PREF_APPLICATION_ID = "pref_application_id";	
	
	@SuppressWarnings("WeakerAccess")
    public static final String PREF_APP_USAGE_COUNT = "pref_app_usage_count";

	private static final String PREF_EXIT = "pref_exit";

	public static final String PREF_FONT_SIZE = "pref_font_size";

	@SuppressWarnings("WeakerAccess")
    public static final String PREF_HAPTIC_FEEDBACK = "pref_haptic_feedback";

	private static final String PREF_ABOUT = "pref_about";

	private static final String PREF_HELP = "pref_help";

	private static final String PREF_PRIVACY = "pref_privacy";

	@SuppressWarnings("WeakerAccess")
    public static final String PREF_COUNTRY = "pref_country";

	private static final String PREF_CONTENT_TYPE = "pref_content_type";

	@SuppressWarnings("WeakerAccess")
    public static final String PREF_LAST_VERSION_CODE = "pref_last_version_code";

	public static final String PREF_EMAIL = "pref_email";

	public static final String PREF_PASSWORD = "pref_password";

	public static final String PREF_BOTTOM_MARGIN = "bottom_margin";
	
	//@formatter:off
	@SuppressWarnings("WeakerAccess")
	public static final String COUNTRY_AU = "au";
	public static final String COUNTRY_BR = "br";
	public static final String COUNTRY_DE = "de";
	public static final String COUNTRY_DK = "dk";
	public static final String COUNTRY_EE = "ee";
	public static final String COUNTRY_ES = "es";
	public static final String COUNTRY_FI = "fi";
	public static final String COUNTRY_FR = "fr";
	public static final String COUNTRY_HK = "hk";
	public static final String COUNTRY_HR = "hr";
	public static final String COUNTRY_IL = "il";
	public static final String COUNTRY_IT = "it";
	public static final String COUNTRY_LT = "lt";
	public static final String COUNTRY_LV = "lv";
	public static final String COUNTRY_NO = "no";
	public static final String COUNTRY_PT = "pt";
	public static final String COUNTRY_RO = "ro";
	public static final String COUNTRY_SE = "se";
	public static final String COUNTRY_UA = "ua";
	public static final String COUNTRY_UK = "uk";
	public static final String COUNTRY_US = "us";
	//@formatter:on
	
	public static final String[] COUNTRY_LIST = {
			//@formatter:off
			COUNTRY_AU, COUNTRY_BR, COUNTRY_DK, COUNTRY_EE, COUNTRY_FI, COUNTRY_FR, COUNTRY_DE, COUNTRY_HK, COUNTRY_HR, COUNTRY_IL, COUNTRY_IT,
			COUNTRY_LV, COUNTRY_LT ,COUNTRY_NO, COUNTRY_PT, COUNTRY_RO, COUNTRY_ES, COUNTRY_SE, COUNTRY_UA, COUNTRY_UK, COUNTRY_US
			//@formatter:on			
	};

	public static final String LANGUAGE_DA = "da";
	public static final String LANGUAGE_ET = "et";
	public static final String LANGUAGE_FI = "fi";
	public static final String LANGUAGE_HR = "hr";
	public static final String LANGUAGE_IT = "it";
	public static final String LANGUAGE_NB = "nb";
	public static final String LANGUAGE_PT = "pt";
	public static final String LANGUAGE_SV = "sv";

	public static final String FONT_SIZE_SMALL = "small";
	public static final String FONT_SIZE_MEDIUM = "medium";
	public static final String FONT_SIZE_LARGE = "large";

	/**
	 * Only a constant; handleCountryPreference falls back to
	 * MovieReadingApplication.getDefaultCountry instead.
	 */
	@SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_COUNTRY = COUNTRY_IT;
	@SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_EMAIL = "";
	@SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_PASSWORD = "";
	/**
	 * Kept as a string, like the other list-style defaults, because the values are stored as
	 * strings in shared preferences.
	 */
	@SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_BOTTOM_MARGIN = "0";
	@SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_FONT_SIZE = FONT_SIZE_MEDIUM;
	@SuppressWarnings("WeakerAccess")
    public static final boolean DEFAULT_HAPTIC_FEEDBACK = true;
	private static final String PREF_DOWNLOAD = "pref_download";
	private static final String PREF_DOWNLOAD_LIMIT = "pref_download_limit";

	public static final String CONTENT_TYPE_SDB = "sdb";
	public static final String CONTENT_TYPE_MP3 = "mp3";
	public static final String CONTENT_TYPE_ALL = "all";
	
	/**
	 * With nothing stored, every content type is requested.
	 */
	private static final String DEFAULT_CONTENT_TYPE = CONTENT_TYPE_ALL;

	/**
	 * Must equal one of the choices offered in handleDownloadLimitPreference ("5", "10", "15",
	 * "20") so that it is preselected there; getDownloadLimit parses it to the int 10.
	 */
	private static final String DEFAULT_DOWNLOAD_LIMIT = "10";
	private static final String PREF_DISPLAY = "pref_display";
	public static final String PREF_MESSAGE_SERVICE = "pref_message_service";
	/**
	 * Request code passed to DeviceAdminTools.activateDeviceAdmin; onActivityResult here does
	 * nothing with results.
	 */
	private static final int DEVICE_ADMIN_ADD_RESULT_ENABLE = 1;
	private static final String PREF_LOGIN = "pref_login";
	private static final String PREF_LOGOUT = "pref_logout";
	private static final String PREF_FACEBOOK = "pref_facebook";
	
	/**
	 * Reads the stored limit text and parses it, so the key must only ever hold digits or
	 * Integer.parseInt throws NumberFormatException. For example, stored "15" returns 15, and no
	 * stored value returns 10.
	 */
	public static int getDownloadLimit(Activity activity) {
		String downloadLimitText = PreferenceManager.getDefaultSharedPreferences(activity).getString(MovieReadingSettings.PREF_DOWNLOAD_LIMIT, DEFAULT_DOWNLOAD_LIMIT);
		return Integer.parseInt(downloadLimitText);
	}
	
	/**
	 * Returns one of the CONTENT_TYPE_* strings written by handleContentTypePreference, or "all"
	 * when nothing is stored.
	 */
	public static String getContentType(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(MovieReadingSettings.PREF_CONTENT_TYPE, MovieReadingSettings.DEFAULT_CONTENT_TYPE);
	}
	
	private static final String PREF_UPDATE = "pref_update";
	private static final String PREF_RESET_DATA = "pref_reset_data";

	/**
	 * Each receiver field holds the exact instance that was registered, because unregisterReceiver
	 * needs that same object in onDestroy.
	 */
	private BroadcastReceiver deviceAdminReceiver;
	/**
	 * Set back to null after unregistering, so a license result and onDestroy can both call
	 * teardownLicenseReceiver without unregistering twice.
	 */
	private BroadcastReceiver licenseReceiver;
	/**
	 * Identifies the admin receiver component for the activate, deactivate and is-active calls.
	 */
	private ComponentName deviceAdminComponentName;
	/**
	 * Only created in theater mode and null otherwise, which is why teardownPowerReceiver repeats
	 * the mode check.
	 */
	private BroadcastReceiver powerReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built before the update calls below, because updateTheaterOptions queries admin state
		// with this component.
		deviceAdminComponentName = new ComponentName(this, MovieReadingDeviceAdminReceiver.class);
		
		// Theater mode loads a separate layout; the later update methods look up rows by key, so
		// they depend on which rows that layout contains.
		if (MovieReadingApplication.isTheaterMode()) {
			addPreferencesFromResource(R.xml.settings_theater);
		} else {
			addPreferencesFromResource(R.xml.settings);
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener lets credential edits made anywhere re-run updateAccountOptions; onDestroy
		// removes it so the destroyed activity is not called back.
		preferences.registerOnSharedPreferenceChangeListener(this);
		
		// Row states are set only after addPreferencesFromResource, since findPreference needs the
		// loaded screen.
		updateAccountOptions();
		updateTheaterOptions();
		setupPowerReceiver();
		setupDeviceAdminReceiver();
		setupLicenseReceiver();
		
		// In theater mode the whole screen starts usable only while external power is connected;
		// powerReceiver then toggles it on plug and unplug.
		if (MovieReadingApplication.isTheaterMode()) {
			getPreferenceScreen().setEnabled(Power.isConnected(this));
		}
	}

	@Override
	public void onBackPressed() {
		// In theater mode Back is swallowed, so the screen cannot be left this way.
		if (MovieReadingApplication.isTheaterMode()) {
			return;
		}
		
		// The exit prompt is built on the hosting parent activity; Yes and No use the given string
		// resources.
		MovieReadingApplication.createFinishPrompt(getParent(), this, R.string.dialog_prompt_exit, R.string.button_yes, R.string.button_no).show();
	}
	
	@Override
	protected void onDestroy() {
		teardownPowerReceiver();
		teardownDeviceAdminReceiver();
		teardownLicenseReceiver();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Left empty, so the result of the admin activation request is not acted on here; admin
	 * changes reach this screen through deviceAdminReceiver instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * No items are inflated into the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Rows without a key get the default handling; every keyed row is consumed below.
		if (preference == null || preference.getKey() == null) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		// Handlers receive the hosting parent activity; getParent returns null when this activity
		// is not embedded in another.
		Activity activity = getParent();
		
		String key = preference.getKey();
		
		switch (key) {
		case PREF_RESET_DATA: {
			handleResetDataPreference(activity);
			break;
		}
		case PREF_UPDATE: {
			MovieReadingApplication.upgradeApplication(activity);
			break;
		}
		case PREF_DOWNLOAD: {
			handleDownloadPreference(activity);
			break;
		}
		case PREF_DOWNLOAD_LIMIT:
		{
			handleDownloadLimitPreference(activity);
			break;
		}
		case PREF_CONTENT_TYPE:
		{
			handleContentTypePreference(activity);
			break;
		}
		case PREF_HELP:
		{
			handleHelpPreference(activity);
			break;
		}
		case PREF_ABOUT: {
			handleAboutPreference(activity);
			break;
		}
		case PREF_PRIVACY:
		{
			Intent intent = new Intent(activity, PrivacyActivity.class);
			startActivity(intent);
			break;
		}
		case PREF_FONT_SIZE: {
			handleFontSizePreference(activity);
			break;
		}
		case PREF_COUNTRY: {
			handleCountryPreference(activity);
			break;
		}
		case PREF_EXIT: {
			handleExitPreference(activity);
			break;
		}
		case PREF_ACTIVATE_DEVICE_ADMIN:
		{
			handleActivateDeviceAdmin(activity);
			break;
		}
		case PREF_DEACTIVATE_DEVICE_ADMIN:
		{
			handleDeactivateDeviceAdmin(activity);
			break;
		}
		case PREF_ACTIVATE_SAMSUNG_KNOW_LICENSE:
		{
			handleActivateSamsungKnoxLicense(activity);
			break;
		}
		case PREF_DISPLAY:
		{
			handleDisplayPreference();
			break;
		}
		case PREF_LOGIN:
		{
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			break;
		}
		case PREF_LOGOUT:
		{
			handleLogoutPreference(activity);
			break;
		}
		case PREF_FACEBOOK:
		{
			// As the last case it needs no break.
			MovieReadingApplication.openFacebookPage(getParent());
		}
		}
		
		// Any keyed row, matched or not, is reported as handled.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
		// If getInstance returned null, the next line would throw NullPointerException, so the
		// main activity must exist before this screen resumes.
		final MainActivity mainActivity = MainActivity.getInstance();
		mainActivity.getMainTitle().setText(R.string.tab_title_settings);

	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed so it triggers nothing while this screen is shown.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the email and password keys affect the login and logout rows; every other
		// preference change is ignored.
		if (key.equals(MovieReadingSettings.PREF_EMAIL) || key.equals(MovieReadingSettings.PREF_PASSWORD)) {
			updateAccountOptions();
		}		
	}	
	
	private void handleAboutPreference(Context context) {
        // Formats the installed version name into the localized message; the OK button has no
        // listener and only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(String.format(getResources().getString(R.string.dialog_prompt_moviereading_version), MovieReadingApplication.getPackageInfo().versionName)).setPositiveButton(R.string.button_ok, null).show();
	}

	/**
	 * Erasing needs two Yes answers in a row: the first prompt's callback opens the second, and
	 * only the second's callback calls resetData and then shows an OK-only notice. No at either
	 * step just dismisses.
	 */
	private void handleResetDataPreference(Context context) {
		AlertDialog prompt = MovieReadingCommon.createSimpleYesNoPrompt(
				context,
				context.getString(R.string.dialog_prompt_erase_all_contents),
				R.string.button_yes,
				R.string.button_no,
				() -> {
					AlertDialog prompt2 = MovieReadingCommon.createSimpleYesNoPrompt(
							context,
							context.getString(R.string.dialog_prompt_erase_all_contents_2),
							R.string.button_yes,
							R.string.button_no,
							() -> {
								MovieReadingApplication.resetData();
								AlertDialog prompt3 = MovieReadingCommon.createSimpleOkPrompt(
										context,
										context.getString(R.string.dialog_prompt_contents_erased),
										R.string.button_ok,
										null
								);
								prompt3.show();
							}
					);
					prompt2.show();
				}
		);
		prompt.show();
	}
	
	/**
	 * Logout runs only after Yes, and then an OK-only notice confirms it; No leaves the login
	 * untouched.
	 */
	private void handleLogoutPreference(Context context) {
		AlertDialog prompt = MovieReadingCommon.createSimpleYesNoPrompt(
				context,
				context.getString(R.string.dialog_prompt_logout),
				R.string.button_yes,
				R.string.button_no,
				() -> {
					MovieReadingApplication.logout();
					AlertDialog prompt2 = MovieReadingCommon.createSimpleOkPrompt(
							context,
							context.getString(R.string.dialog_prompt_logout_successful),
							R.string.button_ok,
							null
					);
					prompt2.show();
				}
		);
		prompt.show();
	}
	
	private void handleHelpPreference(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * Labels are fixed English text in the same order as values, so the tapped index maps straight
	 * to a stored value. For example, stored "mp3" matches index 2 and preselects "Audio
	 * descriptions". If nothing matches, the index stays -1 and no item is checked.
	 */
	private void handleContentTypePreference(Activity activity) {
		String[] values = new String[] { CONTENT_TYPE_ALL, CONTENT_TYPE_SDB, CONTENT_TYPE_MP3 };
		String[] labels = new String[values.length];

		labels[0] = "All contents";
		labels[1] = "Subtitles";
		labels[2] = "Audio descriptions";
				
		String contentType = PreferenceManager.getDefaultSharedPreferences(activity).getString(MovieReadingSettings.PREF_CONTENT_TYPE, MovieReadingSettings.DEFAULT_CONTENT_TYPE);
		
		int defaultValue = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(contentType)) {
				defaultValue = i;
			}
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.dialog_title_limit_selection)
		.setSingleChoiceItems(labels, defaultValue, (dialog, which) -> {
			// The choice is saved on every tap, not on OK; the OK button only closes the dialog.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(MovieReadingSettings.PREF_CONTENT_TYPE, values[which]).apply();
		}
		)
		.setPositiveButton(R.string.button_ok, null).show();
	}

	private void handleDownloadLimitPreference(Activity activity) {
		// The same strings act as both the labels and the stored values, so getDownloadLimit can
		// parse whichever one is saved.
		String[] limits = new String[] { "5", "10", "15", "20" };
		
		String downloadLimitText = PreferenceManager.getDefaultSharedPreferences(activity).getString(MovieReadingSettings.PREF_DOWNLOAD_LIMIT, MovieReadingSettings.DEFAULT_DOWNLOAD_LIMIT);
		
		// With the default "10" the loop sets index 1; an unlisted stored value leaves -1, so
		// nothing is preselected.
		int defaultLimit = -1;
		for (int i = 0; i < limits.length; i++) {
			if (limits[i].equals(downloadLimitText)) {
				defaultLimit = i;
			}
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.dialog_title_limit_selection)
		.setSingleChoiceItems(limits, defaultLimit, (dialog, which) -> {
			// Saved as soon as a choice is tapped, before OK.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(MovieReadingSettings.PREF_DOWNLOAD_LIMIT, limits[which]).apply();
		}
		)
		.setPositiveButton(R.string.button_ok, null).show();
	}
	
	private void handleDownloadPreference(Activity activity) {
		downloadAllFiles(activity);
	}

	private void handleActivateDeviceAdmin(Context context) {
		enableDeviceAdmin();
	}

	private void handleDeactivateDeviceAdmin(Context context) {
		disableDeviceAdmin();
	}
	
	/**
	 * Passes this activity itself rather than the parent; status broadcasts caught by
	 * licenseReceiver refresh the rows afterwards.
	 */
	private void handleActivateSamsungKnoxLicense(Context context) {
		SamsungKnoxTools.activateSamsungKnoxLicense(this);
	}

	/**
	 * The application exits only after Yes, using the context of the dialog's owner.
	 */
	private void handleExitPreference(Context context) {
		AlertDialog dialog = MovieReadingCommon.createSimpleYesNoPrompt(
				context,
				context.getString(R.string.dialog_prompt_exit_application),
				R.string.button_yes,
				R.string.button_no,
				() -> {
					MovieReadingApplication.getInstance().exitApplication(context);
				}
			);
		dialog.show();
	}

	private void handleFontSizePreference(Context context) {
		// Get array index for default value.
		String[] fontSizes = getResources().getStringArray(R.array.font_size_array);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String fontSize = prefs.getString(PREF_FONT_SIZE, DEFAULT_FONT_SIZE);
		
		int defaultValue = -1;
		for (int k = 0; k < fontSizes.length; k++) {
			if (fontSize.equalsIgnoreCase(fontSizes[k])) {
				defaultValue = k;
				break;
			}
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);

	    builder.setTitle(R.string.pref_title_font_size)
	    .setSingleChoiceItems(R.array.font_size_values,defaultValue,(dialog, item) -> {
	    	// Stores the font_size_array entry at the tapped index, so the saved value is taken
	    	// from font_size_array rather than from the labels shown.
	    	prefs.edit().putString(PREF_FONT_SIZE, fontSizes[item]).apply();
	       }
	       )
	    .setPositiveButton(R.string.button_ok, null)
	    .show();
			
	}
	
	private void handleDisplayPreference() {
		// Opens the system display settings screen; nothing here is stored.
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		startActivity(intent);
	}
	
	private void handleCountryPreference(Context context) {
		// Get array index for default value.
		String[] values = getResources().getStringArray(R.array.country_array);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no stored country, the application's default is used, not DEFAULT_COUNTRY.
		String value = prefs.getString(PREF_COUNTRY, MovieReadingApplication.getDefaultCountry());
		
		int defaultValue = -1;
		for (int k = 0; k < values.length; k++) {
			if (value.equalsIgnoreCase(values[k])) {
				defaultValue = k;
				break;
			}
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);

	    builder.setTitle(R.string.pref_title_country)
	    .setSingleChoiceItems(R.array.country_values,defaultValue,(dialog, item) -> {
    		prefs.edit().putString(PREF_COUNTRY, values[item]).apply();
    		// Broadcast after each tap so other components can react to the new country without
    		// reading preferences again.
    		Intent intent = new Intent("com.velvivio.moviereading.INTENT_COUNTRY_CHANGED");
    		sendBroadcast(intent);
	       }
	       )
	    .setPositiveButton(R.string.button_ok, null)
	    .show();		
		
	}

	private void setupDeviceAdminReceiver() {
		// Both admin actions only refresh the theater rows, and updateTheaterOptions returns at
		// once outside theater mode.
		deviceAdminReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                // requireNonNull throws if a matching intent arrives with no action.
                String action = Objects.requireNonNull(intent.getAction());
                switch (action) {
                    case "com.velvivio.moviereading.DEVICE_ADMIN_ENABLED":
                        updateTheaterOptions();
                        break;
                    case "com.velvivio.moviereading.DEVICE_ADMIN_DISABLED":
                        updateTheaterOptions();
                        break;
                }
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velvivio.moviereading.DEVICE_ADMIN_ENABLED");
		filter.addAction("com.velvivio.moviereading.DEVICE_ADMIN_DISABLED");
		// Registered in every mode, which is why its teardown needs no mode check.
		registerReceiver(deviceAdminReceiver, filter);
	}

	private void teardownDeviceAdminReceiver() {
		unregisterReceiver(deviceAdminReceiver);
	}
	
	private void setupPowerReceiver() {
		// Outside theater mode no receiver is created and the screen is never disabled for power.
		if (!MovieReadingApplication.isTheaterMode()) return;
		
		powerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
                String action = Objects.requireNonNull(intent.getAction());
                if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    // Mirrors the initial Power.isConnected check in onCreate: plugged in enables
                    // the whole screen, and unplugged disables it.
                    getPreferenceScreen().setEnabled(true);
                }
                if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    getPreferenceScreen().setEnabled(false);
                }
			}
		};
		IntentFilter powerFilter = new IntentFilter();
		powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(powerReceiver, powerFilter);
	}
	
	private void teardownPowerReceiver() {
		if (!MovieReadingApplication.isTheaterMode()) return;
		
		unregisterReceiver(powerReceiver);
	}
	
	private void setupLicenseReceiver() {
		// Listens for two license status actions, and each handler ends by refreshing the theater
		// rows.
		licenseReceiver = new BroadcastReceiver() {
			
			// On success, a backward-compatible activation is started and the receiver stays
			// registered to hear that result; on any other status the receiver is removed.
			private void onKnoxEnterpriseLicenseManager(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				// requireNonNull throws if the broadcast carries no extras; a missing status
				// string is treated as a failure because it is not "success".
				String type = Objects.requireNonNull(extras).getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
				int errorCode = extras.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE");
				boolean activation = "success".equals(type);
				if (activation) {
					SamsungKnoxTools.activateBackwardsCompatibleSamsungKnoxLicense(context);
				} else {
					teardownLicenseReceiver();
				}
				updateTheaterOptions();
			}

			@Override
			public void onReceive(Context context, Intent intent) {

                String action = Objects.requireNonNull(intent.getAction());
                if ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS".equals(action)) {
                    onKnoxEnterpriseLicenseManager(context, intent);
                }

				if ("com.samsung.android.knox.intent.action.LICENSE_STATUS".equals(action)) {
					onEnterpriseLicenseManager(context, intent);
				}

			}

			// This result always ends listening, whatever the status, and then the rows are
			// refreshed from the current state.
			private void onEnterpriseLicenseManager(Context context, Intent intent) {
				
				// Unregistered first, so later license broadcasts no longer reach this receiver
				// and onDestroy skips it.
				teardownLicenseReceiver();
				
				Bundle extras = intent.getExtras();
				String type = Objects.requireNonNull(extras).getString("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
				int errorCode = extras.getInt("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE");
				boolean activation = "success".equals(type);
				
				updateTheaterOptions();
			}
		};
		IntentFilter filter = new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
		filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
		registerReceiver(licenseReceiver, filter);
	}

	private void teardownLicenseReceiver() {
		// The receiver may already have been removed after a license result.
		if (licenseReceiver == null) return;
		unregisterReceiver(licenseReceiver);
		// Cleared so that a later call, such as the one in onDestroy, returns early.
		licenseReceiver = null;
	}
	
	/**
	 * A disclosure prompt comes first; only Yes calls activateDeviceAdmin, using the parent
	 * activity and request code 1.
	 */
	private void enableDeviceAdmin() {
		Activity activity = getParent();
		AlertDialog prompt = MovieReadingCommon.createSimpleYesNoPrompt(
				activity,
				getString(R.string.dialog_prompt_device_admin_disclosure),
				R.string.button_yes,
				R.string.button_no,
				() -> {
					DeviceAdminTools.activateDeviceAdmin(activity, deviceAdminComponentName, DEVICE_ADMIN_ADD_RESULT_ENABLE);
				}
			);
		prompt.show();
	}

	private void disableDeviceAdmin() {
		// Unlike activation, deactivation runs at once with no prompt.
		DeviceAdminTools.deactivateDeviceAdmin(this, deviceAdminComponentName);
	}

	private void downloadAllFiles(Activity activity) {
		// The content type and limit are read at click time, so the latest dialog choices apply to
		// this batch.
		new BatchDownloadHandler(activity, getContentType(activity), getDownloadLimit(activity)).startDownload();
	}
	
	/**
	 * The login row is enabled only while no login is configured and the logout row only while one
	 * is. The null checks allow for layouts that lack either row.
	 */
	private void updateAccountOptions() {
		Preference loginPreference = getPreferenceScreen().findPreference(PREF_LOGIN);
		if (loginPreference != null) {
			loginPreference.setEnabled(! MovieReadingApplication.isLoginConfigured());
		}
		Preference logoutPreference = getPreferenceScreen().findPreference(PREF_LOGOUT);
		if (logoutPreference != null) {
			logoutPreference.setEnabled(MovieReadingApplication.isLoginConfigured());
		}
	}	
	
	/**
	 * In theater mode this sets three rows. Activate admin is enabled only while admin is off, and
	 * deactivate only while it is on. The license row needs admin active, Knox available and not
	 * yet enabled. For example, with admin active and Knox available but not enabled, deactivate
	 * and license are enabled and activate is disabled. findPreference results are used without
	 * null checks, so the theater layout must contain all three keys.
	 */
	private void updateTheaterOptions() {
		if (! MovieReadingApplication.isTheaterMode()) return;

		boolean deviceAdminEnabled = DeviceAdminTools.isDeviceAdminActive(this, deviceAdminComponentName);
		boolean samsungKnoxEnabled = SamsungKnoxTools.isSamsungKnoxEnabled(this);
		boolean samsungKnoxAvailable = SamsungKnoxTools.isSamsungKnoxAvailable(this);
		boolean activateSamsungKnoxEnabled = deviceAdminEnabled && samsungKnoxAvailable && !samsungKnoxEnabled;
		
		getPreferenceScreen().findPreference(PREF_ACTIVATE_DEVICE_ADMIN).setEnabled(! deviceAdminEnabled);
		getPreferenceScreen().findPreference(PREF_DEACTIVATE_DEVICE_ADMIN).setEnabled(deviceAdminEnabled);
		getPreferenceScreen().findPreference(PREF_ACTIVATE_SAMSUNG_KNOW_LICENSE).setEnabled(activateSamsungKnoxEnabled);
	}
}
