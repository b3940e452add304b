package com.velvivio.moviereading;

import static com.velvivio.moviereading.SettingsTest.choose;
import static com.velvivio.moviereading.SettingsTest.dialog;
import static com.velvivio.moviereading.SettingsTest.openSettings;
import static com.velvivio.moviereading.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpContext;
import com.velvivio.moviereading.host.Host;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Theater mode. The settings work only on power; plugging in lifts the kiosk and downloads
 * the market's movies, unplugging keeps the screen on; playback screens close on power, and the
 * Epson BT-350 locks its keys while subtitles show.
 */
@RunWith(RobolectricTestRunner.class)
public class TheaterModeTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        Host.startContentServer();
        Host.setupPicasso();
        // Set before any activity is built, so the screens each test creates start in theater
        // mode; tearDown clears it so other test classes run without it.
        System.setProperty(MovieReadingApplication.PROPERTY_THEATER_MODE, "true");
        application = RuntimeEnvironment.getApplication();
        MovieReadingApplication.ensureDirectories();
    }

    @After
    public void tearDown() {
        System.clearProperty(MovieReadingApplication.PROPERTY_THEATER_MODE);
    }

    /**
     * The charger as the platform reports it: the sticky battery state, then the plug event.
     */
    static void power(Application application, boolean connected, boolean announce) {
        // EXTRA_PLUGGED carries BATTERY_PLUGGED_AC when connected and 0 when not; because the
        // broadcast is sticky, a receiver registered later still gets this state at once.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, connected ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        // With announce false only the state changes, as on a device that was already plugged in
        // or unplugged before the app started.
        if (announce) {
            application.sendBroadcast(new Intent(connected ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        }
        // Delivers the queued broadcasts on the main looper, so their effects are visible as soon
        // as power returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean keepsScreenOn(MainActivity main) {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Waits until the batch download's dialog has closed.
     */
    private static void awaitBatch() {
        // The dialog is taken before waiting, so this must be called right after the step that
        // showed the batch's dialog; 60 s bounds the whole download.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> !progress.isShowing(), 60000));
    }

    private static List<String> localSupports(int movieId) {
        List<String> codes = new ArrayList<>();
        for (LocalSupport support : LocalSupport.loadAll(movieId)) {
            codes.add(support.getProductCode());
        }
        return codes;
    }

    private static void saveMovie(int id, String type, String code, String productCode) throws Exception {
        LocalMovie movie = LocalMovie.fromJSON(new JSONObject().put("movie_id", id).put("title", "Local " + id)
                .put("imdb_code", "").put("date", "2020-01-01 10:00:00").put("test", false));
        movie.save();
        // Touching creates empty index and contents files at the paths the entries report, so each
        // saved movie and support has its files on disk.
        FileUtils.touch(movie.getIndexFile());
        // support_id is id * 10, for example 20 for movie 2, so the saved movies' supports get
        // different ids.
        LocalSupport support = LocalSupport.fromJSON(new JSONObject().put("movie_id", id).put("support_id", id * 10)
                .put("type", type).put("code", code).put("product_code", productCode).put("md5", "0"));
        support.save();
        FileUtils.touch(support.getContentsFile());
    }

    @Test
    public void plugInDownloadsTheMarketAndUnplugKeepsTheScreenOn() {
        // Unplugged, with no event: the state the activity finds when it starts.
        power(application, false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, main.getTabWidget().getTabCount());
        // Not charging, so the window keeps the screen on.
        assertTrue(keepsScreenOn(main));
        MovieReadingSettings settings = openSettings(main);
        assertFalse(settings.getPreferenceScreen().isEnabled());
        tap(settings, "pref_download");
        // While unplugged, tapping download opens no dialog, so no batch starts.
        assertNull(ShadowDialog.getLatestDialog());

        // The plug event alone clears the screen-on flag, enables the settings and starts the
        // batch that awaitBatch then waits on, with no tap.
        power(application, true, true);
        assertFalse(keepsScreenOn(main));
        assertTrue(settings.getPreferenceScreen().isEnabled());
        awaitBatch();
        assertEquals(3, LocalMovie.loadAll().length);
        assertEquals(4, localSupports(1).size());
        assertEquals(4, localSupports(2).size());
        assertEquals(2, localSupports(3).size());

        // Unplugging reverses both: the screen is kept on and the settings are disabled again.
        power(application, false, true);
        assertTrue(keepsScreenOn(main));
        assertFalse(settings.getPreferenceScreen().isEnabled());
    }

    @Test
    public void downloadAllKeepsTheChosenTypeAndPurgesBeyondTheLimit() throws Exception {
        // A local audio description of a market movie, and three older movies the market no
        // longer has.
        saveMovie(2, "mp3-ad", "eng", "MR-2-MP3AD-ENG");
        for (int id = 4; id <= 6; id++) {
            saveMovie(id, "sdb", "eng", "LOCAL-" + id);
        }
        // Only the sticky state is set, with no plug event, before the activity starts; the
        // download below is started by the tap.
        power(application, true, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MovieReadingSettings settings = openSettings(main);

        tap(settings, "pref_content_type");
        // Item 1 of the content type list is subtitles (SDB), as the next assert checks.
        choose(1);
        assertEquals(MovieReadingSettings.CONTENT_TYPE_SDB, MovieReadingSettings.getContentType(main));
        tap(settings, "pref_download_limit");
        // The limit dialog opens with item 1 checked; choosing item 0 gives a limit of 5.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        choose(0);
        assertEquals(5, MovieReadingSettings.getDownloadLimit(main));

        tap(settings, "pref_download");
        awaitBatch();
        // Subtitles only, the audio description removed; six movies, so the lowest id goes.
        assertEquals(List.of("MR-2-SDB-ENG"), localSupports(2));
        assertEquals(List.of("MR-3-SDB-ITA"), localSupports(3));
        assertNull(LocalMovie.load(1));
        assertEquals(5, LocalMovie.loadAll().length);
    }

    /** A support as the server lists it, with no MD5 yet on the device. */
    private static String support(int movieId, String productCode) {
        // One JSON entry of a support_list result; the type is always sdb.
        return "{\"movie_id\": " + movieId + ", \"type\": \"sdb\", \"product_code\": \"" + productCode + "\", \"md5\": \"\"}";
    }

    /**
     * A batch whose section list fails closes its dialog; a movie without supports leaves the
     * others to download; a batch cancelled while the support lists come in downloads nothing.
     */
    @Test
    public void aBatchEndsOnFailureAndCancelAndSkipsMoviesWithoutSupports() {
        power(application, true, false);
        MovieReadingSettings settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());

        // Status 500 with an empty body for the section list: the batch must still end and close
        // its dialog, or awaitBatch fails after 60 s.
        HttpContext answer = Host.answerInstead("movie_section_list", 500, "");
        tap(settings, "pref_download");
        awaitBatch();
        Host.removeAnswer(answer);

        // Movies 2 and 3 have no supports; movie 1's is still downloaded.
        answer = Host.answerInstead("support_list", exchange -> Host.answer(exchange, 200,
                "{\"result\": [" + (exchange.getRequestURI().getPath().endsWith("/1") ? support(1, "MR-1-SDB-ITA") : "") + "]}"));
        // The handler picks movie 1's request by its path ending in "/1"; every other movie gets
        // an empty result array.
        tap(settings, "pref_download");
        awaitBatch();
        Host.removeAnswer(answer);
        assertEquals(List.of("MR-1-SDB-ITA"), localSupports(1));

        // asked tells the test that a support list request has reached the server; cancelled holds
        // back that request's answer until the dialog has been cancelled.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        // The handler blocks the server thread, so the app's batch is still waiting for a support
        // list when the cancel arrives.
        answer = Host.answerInstead("support_list", exchange -> {
            asked.countDown();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Sent only after the cancel, with a support for movie 2 that must not be downloaded.
            Host.answer(exchange, 200, "{\"result\": [" + support(2, "MR-2-SDB-ENG") + "]}");
        });
        try {
            tap(settings, "pref_download");
            // waitFor turns the main looper while it waits, so the batch can go on as far as its
            // request.
            assertTrue(Host.waitFor(() -> asked.getCount() == 0, 10000));
            // The dialog is cancelled, then the looper runs the cancel's handling before the
            // server is released.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // In finally, so the server thread is released even if an assert above fails;
            // otherwise it would stay blocked on cancelled.
            cancelled.countDown();
        }
        // False means movie 2 did not appear within 5 s after the late answer, so the cancelled
        // batch saved nothing.
        assertFalse(Host.waitFor(() -> LocalMovie.load(2) != null, 5000));
        Host.removeAnswer(answer);
    }

    @Test
    public void subtitlesLockTheEpsonKeysAndCloseOnPower() throws Exception {
        ShadowBuild.setManufacturer("EPSON");
        ShadowBuild.setModel("EMBT3S");
        saveMovie(1, "sdb", "eng", "MR-1-SDB-ENG");
        Intent intent = new Intent(application, SubtitleActivity.class).putExtra("LOCAL_MOVIE_ID", 1)
                .putExtra("type", "sdb").putExtra("code", "eng").putExtra("test", true);
        ActivityController<SubtitleActivity> controller = Robolectric.buildActivity(SubtitleActivity.class, intent).setup();

        List<String> keys = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bt3sCustomKey")) {
            keys.add(item.msg);
        }
        String last = keys.get(keys.size() - 1);
        // The last key call disables the power key; startsWith checks only the key and its state,
        // not the set printed after them.
        assertTrue(last, last.startsWith("setKeyEnable: " + KeyEvent.KEYCODE_POWER + " false"));
        // When BACK was enabled, HOME was the only key still disabled, as the set printed in that
        // message shows.
        assertTrue(keys.contains("setKeyEnable: " + KeyEvent.KEYCODE_BACK + " true, disabled keys: ["
                + KeyEvent.KEYCODE_HOME + "]"));
        assertEquals("setTrackpadEnable: false", ShadowLog.getLogsForTag("UIControl").get(0).msg);

        // A plug event while subtitles show must close the screen.
        power(application, true, true);
        assertTrue(controller.get().isFinishing());
        // Finishing the lifecycle runs the screen's teardown, whose last key call must be
        // resetToDefault.
        controller.pause().stop().destroy();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Bt3sCustomKey");
        assertEquals("resetToDefault", logs.get(logs.size() - 1).msg);
    }
}
