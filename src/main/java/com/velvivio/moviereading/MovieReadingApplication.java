/*
 * Holds the process-wide state and helpers the screens share. onCreate stores the single instance
 * and one OkHttpClient, and the static helpers reach preferences, resources and storage through
 * that instance, so they work only after onCreate has run. The update flow runs from
 * upgradeApplication through downloadApplication: a version check, then an APK download through a
 * client whose ProgressResponseBody counts bytes and posts percentages to a main-thread Handler,
 * then a request to install. Other helpers map a support's type to its playback screen, read
 * subtitle databases, and delete or recreate the movie directory.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;

import com.velvivio.moviereading.misc.IProgressListener;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.Subtitle;
import com.velvivio.umaclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * The application: shared HTTP clients, storage locations, preferences, device checks and the
 * helpers the screens share.
 */
public class MovieReadingApplication extends Application {

    private static final String TAG = "MovieReading";

    /**
     * Set to true (a Java system property of the process) to run the app as a cinema's kiosk.
     */
    public static final String PROPERTY_THEATER_MODE = "moviereading.theater_mode";

    /**
     * Folder name under the shared external storage root; getLegacyStorageDirectory is its only
     * reader here.
     */
    private static final String LEGACY_DIRECTORY = "MovieReading";
    private static final String MOVIE_DIRECTORY = "movies";
    private static final String APK_FILE = "update.apk";

    /**
     * The prefixes are joined to a lowercased language code to form a resource name, so "ENG"
     * looks up drawable "flag_eng" and string "lang_eng".
     */
    private static final String SUBTITLE_DRAWABLE_PREFIX = "flag_";
    private static final String SUBTITLE_TEXT_PREFIX = "lang_";

    /**
     * The .sdb layout: one table, times in 40 ms units.
     */
    private static final String SUBTITLE_QUERY = "SELECT tc_in, tc_out, text FROM subtitles ORDER BY tc_in";

    /**
     * Null until onCreate runs; every static helper that touches preferences, resources or
     * directories dereferences it.
     */
    private static MovieReadingApplication instance;

    /**
     * Derived clients built with newBuilder, as in buildHttpProgressClient, share this client's
     * connection pool and dispatcher instead of opening their own.
     */
    private OkHttpClient httpClient;

    public static MovieReadingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code running during or after start-up can rely on
        // getInstance.
        instance = this;
        httpClient = new OkHttpClient();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * A client whose response bodies report each read to the listener as (total, current, has_total).
     */
    public OkHttpClient buildHttpProgressClient(final IProgressListener progressListener) {
        // A network interceptor sees the body as it comes off the wire, so the progress wrapper
        // counts the bytes actually received for each response of the derived client.
        return httpClient.newBuilder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), progressListener))
                            .build();
                })
                .build();
    }

    /**
     * Delegates type and length to the wrapped body and adds only the byte counting; the listener
     * is called on whatever thread reads the body.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final IProgressListener progressListener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, IProgressListener progressListener) {
            this.body = body;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and kept, so the running count survives repeated source() calls and the
            // wrapped source is never wrapped twice.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long current;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        // At end of stream read returns -1, which is not added, but the listener
                        // still hears the final count; for example, 2048 bytes read of an
                        // 8192-byte body reports (8192, 2048, true), and an unknown length reports
                        // total -1 with has_total false.
                        long read = super.read(sink, byteCount);
                        if (read > 0) {
                            current += read;
                        }
                        long total = contentLength();
                        progressListener.onProgressUpdate(total, current, total != -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }

    public void exitApplication(Context context) {
        MainActivity mainActivity = MainActivity.getInstance();
        // Finishing the main activity closes the tab screens it hosts; when there is none, nothing
        // happens.
        if (mainActivity != null) {
            mainActivity.finish();
        }
    }

    public static boolean isTheaterMode() {
        // Boolean.getBoolean is true only when the system property exists and equals "true"
        // ignoring case; an absent property means normal mode.
        return Boolean.getBoolean(PROPERTY_THEATER_MODE);
    }

    public static boolean isEpsonMoverio() {
        // Matches the manufacturer ignoring case and the model by an uppercase prefix, and checks
        // MODEL for null before using it.
        return "EPSON".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null
                && Build.MODEL.toUpperCase(Locale.US).startsWith("EMBT");
    }

    public static boolean isEpsonMoverioTest() {
        // "test-keys" in the build tags marks a build signed with test keys rather than release
        // keys.
        return isEpsonMoverio() && Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isEpsonBT350Compatible() {
        // MODEL is safe to uppercase here because the && returns early unless isEpsonMoverio
        // already found it non-null.
        return isEpsonMoverio() && Build.MODEL.toUpperCase(Locale.US).startsWith("EMBT3S");
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static String getCountry() {
        return getPreferences().getString(MovieReadingSettings.PREF_COUNTRY, getDefaultCountry());
    }

    /**
     * The device's country when the market serves it, else MovieReadingSettings.DEFAULT_COUNTRY.
     */
    public static String getDefaultCountry() {
        // Lowercased with Locale.US so a device language never alters the letters; "gb" is mapped
        // to the market's UK code before the check.
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
        if (country.equals("gb")) {
            country = MovieReadingSettings.COUNTRY_UK;
        }
        // A country outside COUNTRY_LIST, such as one the market does not serve, yields
        // DEFAULT_COUNTRY.
        return Arrays.asList(MovieReadingSettings.COUNTRY_LIST).contains(country) ? country : MovieReadingSettings.DEFAULT_COUNTRY;
    }

    public static AlertDialog createFinishPrompt(Context context, Activity activity, int promptResId, int buttonYesResId, int buttonNoResId) {
        return createFinishPromptEx(context, activity, promptResId, buttonYesResId, buttonNoResId, null);
    }

    /**
     * Yes finishes the activity; no, or cancelling the dialog, runs the callback when there is one.
     */
    public static AlertDialog createFinishPromptEx(Context context, Activity activity, int promptResId, int buttonYesResId, int buttonNoResId, Runnable noCallback) {
        // The no button cancels the dialog, which fires the cancel listener, so no and back-press
        // take the same path to the callback.
        return new AlertDialog.Builder(context)
                .setMessage(promptResId)
                .setPositiveButton(buttonYesResId, (dialog, which) -> activity.finish())
                .setNegativeButton(buttonNoResId, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (noCallback != null) {
                        noCallback.run();
                    }
                })
                .create();
    }

    public static File getApplicationCacheDir() {
        return instance.getCacheDir();
    }

    public static File getMovieDirectory() {
        File base = instance.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available; the movies then
        // go under internal files instead.
        return new File(base != null ? base : instance.getFilesDir(), MOVIE_DIRECTORY);
    }

    /**
     * Where versions before the data migration kept their files.
     */
    public static File getLegacyStorageDirectory() {
        return new File(Environment.getExternalStorageDirectory(), LEGACY_DIRECTORY);
    }

    public static long getDirectoryFreeSpace(File directory) {
        return directory.getUsableSpace();
    }

    /**
     * Creates each directory only if missing; resetData calls it to bring back the empty movie
     * directory.
     */
    public static void ensureDirectories() {
        getMovieDirectory().mkdirs();
        getApplicationCacheDir().mkdirs();
    }

    public static PackageInfo getPackageInfo() {
        try {
            // The app's own package is always installed, so a lookup failure breaks an invariant
            // and is rethrown unchecked.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The format of the market's movie dates, also used for the dates stored with local movies.
     */
    public static SimpleDateFormat buildMovieDateFormat() {
        // A new instance per call because SimpleDateFormat is not thread-safe; UTC keeps stored
        // and parsed dates independent of the device's time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    private static int resourceIdForCode(String prefix, String type, String code) {
        // getIdentifier returns 0 for a missing resource, which becomes -1 here; a code with no
        // matching flag_ or lang_ resource therefore yields -1.
        int id = instance.getResources().getIdentifier(prefix + code.toLowerCase(Locale.US), type, instance.getPackageName());
        return id != 0 ? id : -1;
    }

    /**
     * The flag of a language code such as "ENG", or -1 when there is none.
     */
    public static int subtitleDrawableResourceIdForCode(String code) {
        return resourceIdForCode(SUBTITLE_DRAWABLE_PREFIX, "drawable", code);
    }

    /**
     * The label of a subtitle language code such as "ENG", or -1 when there is none.
     */
    public static int subtitleTextResourceIdForCode(String code) {
        return resourceIdForCode(SUBTITLE_TEXT_PREFIX, "string", code);
    }

    public static boolean isLoginConfigured() {
        // True only when both the stored values, or the defaults when nothing is stored, are
        // non-empty.
        return getEmail().length() > 0 && getPassword().length() > 0;
    }

    public static String getEmail() {
        return getPreferences().getString(MovieReadingSettings.PREF_EMAIL, MovieReadingSettings.DEFAULT_EMAIL);
    }

    public static String getPassword() {
        return getPreferences().getString(MovieReadingSettings.PREF_PASSWORD, MovieReadingSettings.DEFAULT_PASSWORD);
    }

    public static void logout() {
        // Removing the keys makes getEmail and getPassword fall back to the defaults.
        getPreferences().edit()
                .remove(MovieReadingSettings.PREF_EMAIL)
                .remove(MovieReadingSettings.PREF_PASSWORD)
                .apply();
    }

    public static void incrementAppUsageCount() {
        SharedPreferences preferences = getPreferences();
        // Starts from 0 when the preference has never been written, so the first call stores 1.
        int count = preferences.getInt(MovieReadingSettings.PREF_APP_USAGE_COUNT, 0);
        preferences.edit().putInt(MovieReadingSettings.PREF_APP_USAGE_COUNT, count + 1).apply();
    }

    public static void disableNavigationUI(Window window) {
        // Sticky immersive mode hides the navigation and status bars; a swipe shows them only
        // briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reads the support's subtitle database, sorted by time; empty when it cannot be read.
     */
    public static Subtitle[] loadSubtitles(LocalSupport support) {
        List<Subtitle> subtitles = new ArrayList<>();
        File file = support.getContentsFile();
        // A missing file gives an empty array without opening anything.
        if (file.exists()) {
            // Both the database and the cursor are closed when the block ends, whether the loop
            // finishes or throws.
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = database.rawQuery(SUBTITLE_QUERY, null)) {
                while (cursor.moveToNext()) {
                    // Columns follow SUBTITLE_QUERY: start, end, then text; the ORDER BY keeps the
                    // array sorted by start time.
                    subtitles.add(new Subtitle(cursor.getLong(0), cursor.getLong(1), cursor.getString(2)));
                }
            } catch (RuntimeException e) {
                // SQLiteException is a RuntimeException, so an unreadable or malformed file lands
                // here; rows read before the failure stay in the result.
                Log.w(TAG, "loadSubtitles: " + file, e);
            }
        }
        return subtitles.toArray(new Subtitle[0]);
    }

    /**
     * Opens the screen of the support's type: subtitles, audio or sign-language video.
     */
    public static void startSupport(Activity activity, LocalMovie movie, LocalSupport support) {
        String type = support.getType();
        Class<?> activityClass;
        // Types are compared ignoring case, so "MP3-AD" opens AudioActivity; an unknown type is
        // logged and no screen opens.
        if (type.equalsIgnoreCase("sdb")) {
            activityClass = SubtitleActivity.class;
        } else if (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("mp3-aa")
                || type.equalsIgnoreCase("mp3-ad") || type.equalsIgnoreCase("mp3-sub")) {
            activityClass = AudioActivity.class;
        } else if (type.equalsIgnoreCase("mp4")) {
            activityClass = VideoActivity.class;
        } else {
            Log.w(TAG, "startSupport: unknown type " + type);
            return;
        }

        // The playback screen gets the movie id under the same LOCAL_MOVIE_ID key the support list
        // reads, plus the type, the language code and the movie's test flag.
        activity.startActivity(new Intent(activity, activityClass)
                .putExtra("LOCAL_MOVIE_ID", movie.getMovieId())
                .putExtra("type", type)
                .putExtra("code", support.getCode())
                .putExtra("test", movie.getTest()));
    }

    /**
     * Asks the market for a newer version; when there is one, downloads the APK with a progress
     * dialog and asks to install it, or first to allow unknown sources.
     */
    public static void upgradeApplication(final Activity activity) {
        // Bound to the main looper so the dialogs are shown and dismissed on the UI thread
        // whichever thread the callbacks run on.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ProgressDialog checkDialog = MovieReadingCommon.createSpinnerProgress(activity, activity.getString(R.string.progress_please_wait));
        checkDialog.show();

        MovieReadingAPI.requestJson(MovieReadingAPI.Requests.buildCheckVersionRequest(activity), new IJsonResponseHandler() {
            @Override
            public void onResponseReceived(final Object object) {
                handler.post(() -> {
                    checkDialog.dismiss();
                    // A result that is not a JSON object is treated as empty, so optBoolean gives
                    // false and the no-update prompt appears.
                    JSONObject result = object instanceof JSONObject ? (JSONObject) object : new JSONObject();
                    if (!result.optBoolean("update_available")) {
                        MovieReadingCommon.createSimpleOkPrompt(activity, activity.getString(R.string.dialog_prompt_no_update), R.string.button_ok, null).show();
                    } else if (!MovieReadingCommon.getUnknownSourcesEnabled(activity)) {
                        // In this branch yes only opens the security settings; no download starts.
                        MovieReadingCommon.createSimpleYesNoPrompt(activity, activity.getString(R.string.dialog_prompt_unknown_sources), R.string.button_yes, R.string.button_no,
                                () -> activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS))).show();
                    } else {
                        MovieReadingCommon.createSimpleYesNoPrompt(activity, activity.getString(R.string.dialog_prompt_update_available), R.string.button_yes, R.string.button_no,
                                () -> downloadApplication(activity, handler)).show();
                    }
                });
            }

            @Override
            public void onError() {
                handler.post(() -> {
                    checkDialog.dismiss();
                    MovieReadingCommon.createSimpleOkPrompt(activity, activity.getString(R.string.dialog_prompt_network_error), R.string.button_ok, null).show();
                });
            }
        });
    }

    private static void downloadApplication(final Activity activity, final Handler handler) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        // A horizontal bar from 0 to 100 that the user cannot dismiss while the download runs.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.dialog_title_download);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The same cache file is used each time; FileOutputStream truncates it before the new APK
        // is written.
        final File apkFile = new File(getApplicationCacheDir(), APK_FILE);
        OkHttpClient client = instance.buildHttpProgressClient((total, current, hasTotal) -> {
            if (hasTotal && total > 0) {
                // current * 100 is computed in long before dividing, so large files do not
                // overflow; 3,000,000 of 12,000,000 bytes gives 25.
                handler.post(() -> progressDialog.setProgress((int) (current * 100 / total)));
            }
        });
        client.newCall(MovieReadingAPI.Requests.buildDownloadAPKRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "downloadApplication", e);
                handler.post(() -> {
                    progressDialog.dismiss();
                    MovieReadingCommon.createSimpleOkPrompt(activity, activity.getString(R.string.dialog_prompt_network_error), R.string.button_ok, null).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status is closed and sent to onFailure so the user sees the same
                // network-error prompt as for a failed connection.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try (ResponseBody body = response.body();
                     InputStream inputStream = body.byteStream();
                     OutputStream outputStream = new FileOutputStream(apkFile)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // Reading the stream drives ProgressResponseBody, so each chunk copied here
                    // also advances the dialog.
                    while ((count = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                }
                handler.post(() -> {
                    progressDialog.dismiss();
                    // The authority must match the FileProvider declared for the app; the content
                    // URI and read grant let the installer open a file in private cache.
                    Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(apkUri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                });
            }
        });
    }

    /**
     * Deletes every local movie with its supports.
     */
    public static void resetData() {
        // Removes the whole movie tree, then recreates the empty directories so later downloads
        // find them.
        recursiveDelete(getMovieDirectory());
        ensureDirectories();
    }

    public static void recursiveDelete(File file) {
        // listFiles returns null for a plain file or an unreadable directory, and the file is then
        // deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDelete(child);
            }
        }
        // Runs after the children are gone because File.delete fails on a non-empty directory.
        file.delete();
    }

    public static void openFacebookPage(Activity activity) {
        // Opens the page URL from a string resource with whatever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_page_url))));
    }
}
