/*
 * Hosts the app's tab shell and, in theater mode, switches kiosk behaviour with the charger.
 * onCreate builds the tabs, picks a start tab, runs upgrade(), then registers a power receiver and
 * applies the current power state. upgrade() puts a one-time move of movie folders to the new
 * storage location behind the storage permission. It either asks for that permission, resuming in
 * onRequestPermissionsResult, or runs DataMigrationTask. On success the task records the migration
 * version and calls upgrade() again, which stores the version code and asks for the microphone.
 * The static instance lets child tab activities reach this activity's title bar and startActivity.
 */
package com.velvivio.moviereading;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvivio.moviereading.admin.SamsungKnoxTools;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.Power;
import com.velvivio.umaclient.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class MainActivity extends TabActivity {

    private static final String TAG = "MovieReading";

    /**
     * Set in onCreate and not cleared anywhere here; child activities such as MessageListActivity
     * call getInstance() and use the result without a null check.
     */
    private static MainActivity instance;

    /**
     * Stored version codes below this start the storage migration, and a successful migration
     * writes exactly this value so the next upgrade() pass moves past it.
     */
    private static final int VERSION_CODE_DATA_MIGRATION = 90;

    /**
     * Indices follow the order createUI adds tabs outside theater mode: My Movies, Market,
     * Messages, then Settings; in theater mode only My Movies (0) and Settings (1) are added.
     */
    private static final int TAB_INDEX_MY_MOVIES = 0;
    private static final int TAB_INDEX_MARKET = 1;
    private static final int TAB_INDEX_MESSAGES = 2;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 2;

    /**
     * Action checked in onNewIntent to switch to the Messages tab when this activity is reopened
     * with it.
     */
    public static final String MESSAGE_NOTIFICATION_ACTION = "com.velvivio.moviereading.MESSAGE_NOTIFICATION_ACTION";
    /**
     * Created and registered only in theater mode; teardownPowerReceiver unregisters it under the
     * same check, so both sides agree on whether it exists.
     */
    private BroadcastReceiver powerReceiver;

    static {
        // Native libraries load once, when the class is first loaded, before any instance of this
        // activity is created.
        System.loadLibrary("libsamplerate");

        System.loadLibrary("soundtouch");

        System.loadLibrary("wavenc");
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Inflates the tab_bg layout and sets its label; setupTab uses the result as each tab's
     * indicator.
     */
    private static View createTabView(final Context context, final String text) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_bg, null);
        TextView tv = tabView.findViewById(R.id.tabs_text);
        tv.setText(text);
        return tabView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the tabs are built, because child activities call getInstance() during
        // their own lifecycle.
        instance = this;

        Window window = getWindow();
        window.setFlags(0, 0);

        setContentView(R.layout.main_activity);
        // Directories are created before the tab children start and before LocalMovie.loadAll
        // lists movies below.
        MovieReadingApplication.ensureDirectories();

        createUI();
        // Start tab: theater mode always opens My Movies, since it has no Market tab; otherwise My
        // Movies when at least one local movie exists, else Market.
        if (MovieReadingApplication.isTheaterMode()) {
            goToMyMovies();
        } else if (LocalMovie.loadAll().length > 0) {
            goToMyMovies();
        } else {
            goToMarket();
        }

        // Runs after the tabs exist; it may show a permission prompt or the migration progress
        // dialog over them.
        upgrade();

        setupPowerReceiver();

        // The receiver only reports later plug and unplug events, so the current power state is
        // applied once here; both handlers return early outside theater mode.
        if (Power.isConnected(this)) {
            handlePowerConnected(this);
        } else {
            handlePowerDisconnected(this);
        }
    }

    @Override
    protected void onDestroy() {
        teardownPowerReceiver();
        super.onDestroy();
    }

    /**
     * Listens for charger plug and unplug only in theater mode. Plugging in also starts a batch
     * download sized by the download limit and content type read from settings.
     */
    private void setupPowerReceiver() {
        if (!MovieReadingApplication.isTheaterMode()) {
            return;
        }

        powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = Objects.requireNonNull(intent.getAction());
                switch (action) {
                    case Intent.ACTION_POWER_CONNECTED: {
                        handlePowerConnected(context);

                        int maxDownloadCount = MovieReadingSettings.getDownloadLimit(MainActivity.this);
                        String contentType = MovieReadingSettings.getContentType(MainActivity.this);
                        BatchDownloadHandler batchDownloadHandler = new BatchDownloadHandler(MainActivity.this, contentType, maxDownloadCount);
                        batchDownloadHandler.startDownload();

                        break;
                    }
                    case Intent.ACTION_POWER_DISCONNECTED: {
                        handlePowerDisconnected(context);
                        break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        registerReceiver(powerReceiver, filter);
    }

    /**
     * While on power the screen may turn off and kiosk mode is switched off where SamsungKnoxTools
     * reports support; handlePowerDisconnected does the reverse.
     */
    private void handlePowerConnected(Context context) {
        if (!MovieReadingApplication.isTheaterMode()) {
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (SamsungKnoxTools.isSamsungKnoxAvailable(context)) {
            SamsungKnoxTools.configureKioskMode(this, false);
        }
    }

    /**
     * On battery the screen is kept on and kiosk mode is switched on, undoing
     * handlePowerConnected.
     */
    private void handlePowerDisconnected(Context context) {
        if (!MovieReadingApplication.isTheaterMode()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (SamsungKnoxTools.isSamsungKnoxAvailable(context)) {
            SamsungKnoxTools.configureKioskMode(this, true);
        }
    }

    /**
     * Mirrors setupPowerReceiver's theater-mode check; unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    private void teardownPowerReceiver() {
        if (!MovieReadingApplication.isTheaterMode()) {
            return;
        }

        unregisterReceiver(powerReceiver);
    }

    /**
     * Adds tabs in the fixed order the TAB_INDEX constants depend on, leaving out Market and
     * Messages in theater mode. Each tab's content is an activity group launched by intent.
     */
    private void createUI() {
        final TabHost tabHost = getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setDividerDrawable(R.drawable.tab_divider);

        final Intent moviesIntent = new Intent().setClass(this, LocalMovieListActivityGroup.class);
        final TabHost.TabSpec moviesTabSpec = setupTab(new TextView(this), getString(R.string.tab_title_my_movies));
        // setContent(intent) replaces the TextView factory set in setupTab, so the tab shows the
        // activity group.
        moviesTabSpec.setContent(moviesIntent);
        tabHost.addTab(moviesTabSpec);

        if (!MovieReadingApplication.isTheaterMode()) {
            final Intent marketIntent = new Intent().setClass(this, RemoteMovieListActivityGroup.class);
            final TabHost.TabSpec marketTabSpec = setupTab(new TextView(this), getString(R.string.tab_title_market));
            marketTabSpec.setContent(marketIntent);
            tabHost.addTab(marketTabSpec);

            final Intent messagesIntent = new Intent().setClass(this, MessageListActivityGroup.class);
            final TabHost.TabSpec messagesTabSpec = setupTab(new TextView(this), getString(R.string.tab_title_messages));
            messagesTabSpec.setContent(messagesIntent);
            tabHost.addTab(messagesTabSpec);
        }

        final Intent settingsIntent = new Intent().setClass(this, MovieReadingSettingsGroup.class);
        final TabHost.TabSpec settingsTabSpec = setupTab(new TextView(this), getString(R.string.tab_title_settings));
        settingsTabSpec.setContent(settingsIntent);
        tabHost.addTab(settingsTabSpec);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null checks cover an intent or action that is absent; only the notification action
        // switches tabs.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(MESSAGE_NOTIFICATION_ACTION)) {
            goToMessages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A storage grant resumes upgrade(), which now finds the permission and starts the
        // migration; a storage or microphone denial shows a toast and finishes the activity.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    upgrade();
                } else {
                    Toast.makeText(this, "Unable to access data files", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Unable to use microphone", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }

    private void goToMyMovies() {
        getTabHost().setCurrentTab(TAB_INDEX_MY_MOVIES);
    }

    public void goToMarket() {
        getTabHost().setCurrentTab(TAB_INDEX_MARKET);
    }

    private void goToMessages() {
        getTabHost().setCurrentTab(TAB_INDEX_MESSAGES);
    }

    /**
     * Child tab activities set the shared title text through this; for example,
     * MessageListActivity sets the Messages title in onResume.
     */
    public TextView getMainTitle() {
        return findViewById(R.id.main_title);
    }

    /**
     * Builds a spec whose tag and label are the given text; the view only backs a placeholder
     * content factory that createUI overwrites with an intent.
     */
    private TabHost.TabSpec setupTab(final View view, final String tag) {
        TabHost tabHost = getTabHost();
        View tabIndicator = MainActivity.createTabView(tabHost.getContext(), tag);
        return tabHost.newTabSpec(tag).setIndicator(tabIndicator).setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return view;
            }
        });
    }

    /**
     * Keyed on pref_last_version_code. Example: a fresh install reads 0, which is below 90, so the
     * migration path runs; on success 90 is stored and upgrade() runs again, now skips migration,
     * stores the real version code and asks for the microphone. The early return stores nothing,
     * so a later start tries again.
     */
    private void upgrade() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Without the int key, the older pref_last_version entry is removed.
        if (!sharedPreferences.contains("pref_last_version_code")) {
            sharedPreferences.edit().remove("pref_last_version").apply();
        }

        int lastVersionCode = sharedPreferences.getInt("pref_last_version_code", 0);
        Log.i(TAG, "upgrade: lastVersionCode: " + lastVersionCode);

        if (lastVersionCode < VERSION_CODE_DATA_MIGRATION) { // upgrading to 90
            // The migration writes to external storage, so it waits for the write permission; the
            // grant callback calls upgrade() again.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                executeDataMigrationTask();
            }
            return;
        }

        sharedPreferences.edit().putInt("pref_last_version_code", MovieReadingApplication.getPackageInfo().versionCode).apply();

        upgradePerformed();
    }


    /**
     * Asks for the microphone permission only if it is not yet granted; the answer arrives in
     * onRequestPermissionsResult, where a denial finishes the activity.
     */
    private void upgradePerformed() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        PERMISSIONS_REQUEST_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        }
    }

    /**
     * The callback stores the migration version before calling upgrade() again; without that write
     * upgrade() would start the migration once more.
     */
    private void executeDataMigrationTask() {
        DataMigrationTask dataMigrationTask = new DataMigrationTask(this, () -> {
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .edit().putInt("pref_last_version_code", VERSION_CODE_DATA_MIGRATION).apply();

            upgrade();
        });
        dataMigrationTask.execute();
    }

    /**
     * Moves each movie folder from the legacy external MovieReading/movies directory into the
     * current movie directory on a background thread. A non-cancelable progress dialog is shown
     * from construction until onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private static class DataMigrationTask extends AsyncTask<Void, Long, Boolean> {

        private final ProgressDialog progressDialog;
        /**
         * Held weakly so the task does not keep the activity alive; onPostExecute checks it for
         * null before casting it to MainActivity and calling back.
         */
        WeakReference<Context> contextWeakReference;

        private final Runnable runnable;

        DataMigrationTask(Context context, Runnable runnable) {
            contextWeakReference = new WeakReference<>(context);
            this.runnable = runnable;

            // The dialog is shown from the constructor, so the task has to be created on the UI
            // thread.
            progressDialog = new ProgressDialog(contextWeakReference.get());
            progressDialog.setCancelable(false);
            progressDialog.setTitle(context.getString(R.string.txt_preparing_files));
            progressDialog.show();
        }

        protected Boolean doInBackground(Void... params) {
            File oldDir = MovieReadingApplication.getLegacyStorageDirectory();
            File oldMoviesDir = new File(new File(Environment.getExternalStorageDirectory(), "MovieReading"), "movies");
            File newMoviesDir = MovieReadingApplication.getMovieDirectory();

            // Nothing to migrate counts as done.
            if (!oldMoviesDir.exists()) {
                return true;
            }

            try {
                // Each subfolder needs twice its size in free space; a 300 MB movie needs more
                // than 600 MB free. The target is emptied first so a partial copy from an earlier
                // run is replaced, and the source is deleted only after its copy returns.
                for (File oldMovieDir : oldMoviesDir.listFiles()) {
                    if (!oldMovieDir.isDirectory()) {
                        continue;
                    }
                    if ((FileUtils.sizeOfDirectory(oldMovieDir) * 2) >= MovieReadingApplication.getDirectoryFreeSpace(newMoviesDir)) {
                        // Not enough room: the legacy folder keeps the movie for the next try.
                        return false;
                    }
                    File newMovieDir = new File(newMoviesDir, oldMovieDir.getName());
                    FileUtils.deleteDirectory(newMovieDir);
                    FileUtils.copyDirectory(oldMovieDir, newMovieDir);
                    FileUtils.deleteDirectory(oldMovieDir);
                }

                // Reached only when every subfolder has moved; the whole legacy tree is then
                // removed.
                FileUtils.deleteDirectory(oldDir);
            } catch (IOException e) {
                // A copy or delete failure stops the loop: folders moved earlier stay in the new
                // location and the rest stay in the legacy folder.
                Log.wtf(TAG, "DataMigrationTask.doInBackground: ", e);
                return false;
            }

            return true;
        }

        protected void onPostExecute(Boolean isDataMigrated) {
            progressDialog.dismiss();
            // A migration that failed is not marked done, so the next start tries it again; this
            // start still goes on to ask for the microphone.
            MainActivity activity = (MainActivity) contextWeakReference.get();
            if (isDataMigrated) {
                runnable.run();
            } else if (activity != null) {
                activity.upgradePerformed();
            }
        }
    }

}
