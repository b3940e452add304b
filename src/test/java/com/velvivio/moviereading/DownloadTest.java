/*
 * Robolectric tests of downloading a support of a market movie. openSupports starts the stub
 * server, waits for the 3 market movies, and opens the supports of the first. It then waits for 5
 * rows: four supports and an information row. Rows are checked by their visible texts, their flag
 * bitmap, and the flag alpha and title colour that mark a support as present. One test downloads a
 * support, follows its progress by stepping the main looper, and checks the saved movie, support
 * and files by MD5. The other alters a served file so it fails its MD5, then checks the error
 * prompt and that nothing is kept.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.moviereading.host.Host;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.MD5Tools;
import com.velvivio.umaclient.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The supports of a market movie, downloaded with their progress into a local movie and
 * support, and refused when a file fails its MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private String site;
    private RemoteSupportListActivity supports;

    /**
     * Opens the supports of the first movie of the market tab, The Lighthouse Keeper.
     */
    private void openSupports() throws Exception {
        // site is the stub server's base address, used below to check the link of the information
        // row.
        site = Host.startContentServer();
        Host.setupPicasso();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RemoteMovieListActivity market = (RemoteMovieListActivity) ((ActivityGroup) main.getLocalActivityManager()
                .getCurrentActivity()).getLocalActivityManager().getCurrentActivity();
        assertTrue(Host.waitFor(() -> market.getListAdapter() != null && market.getListAdapter().getCount() == 3, 10000));
        market.getListView().performItemClick(null, 0, 0);
        // The tap on the first movie starts an intent, and the supports activity is built from
        // that intent.
        supports = Robolectric.buildActivity(RemoteSupportListActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        assertTrue(Host.waitFor(() -> supports.getListAdapter() != null && supports.getListAdapter().getCount() == 5, 10000));
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row on each call, so the row shows the
        // adapter's state at that moment.
        return supports.getListAdapter().getView(position, null, supports.getListView());
    }

    private void assertRow(int position, String texts, int flagId, boolean present) {
        View row = row(position);
        assertEquals(texts, Host.visibleTexts(row).toString());
        ImageView flag = row.findViewById(R.id.support_flag);
        assertTrue(((BitmapDrawable) flag.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) application.getDrawable(flagId)).getBitmap()));
        // A present support has its flag dimmed to alpha 48 and a light grey title; an absent one
        // has alpha 255 and a black title.
        assertEquals(present ? 48 : 255, flag.getImageAlpha());
        assertEquals(present ? Color.parseColor("#d0d0d0") : Color.BLACK, ((TextView) row.findViewById(R.id.support_title)).getCurrentTextColor());
    }

    private AlertDialog tapAndConfirm(int position) {
        // A tap on a support not on the device asks to confirm the download, and the positive
        // button starts it.
        supports.getListView().performItemClick(null, position, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.dialog_prompt_download_content), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, noting the progress
     * the download dialog shows after each.
     */
    private static Set<Integer> progressUntil(BooleanSupplier condition) throws InterruptedException {
        Set<Integer> progress = new TreeSet<>();
        // Tasks run one at a time rather than idling the looper at once, so progress values
        // between 0 and 100 can be seen before the dialog finishes.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // An idle looper means the download has posted nothing new yet, so the loop sleeps 5
            // ms and checks again.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            // The progress is noted after each task; the TreeSet keeps each distinct value once,
            // in order.
            if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
                progress.add(((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
            }
        }
        return progress;
    }

    @Test
    public void downloadsASupportThatTheListThenShowsPresent() throws Exception {
        openSupports();
        assertRow(0, "[Contents, English subtitles]", R.drawable.flag_eng, false);
        assertRow(1, "[Italian subtitles]", R.drawable.flag_ita, false);
        assertRow(2, "[Audio description]", R.drawable.flag_eng, false);
        assertRow(3, "[Sign language]", R.drawable.flag_ita, false);
        assertEquals("[Information, About this movie, Read about this movie on Example Films]", Host.visibleTexts(row(4)).toString());

        // The information row opens MobileUrlActivity with the movie's page on the stub site.
        supports.getListView().performItemClick(null, 4, 0);
        Intent mobile = shadowOf(application).getNextStartedActivity();
        assertEquals(MobileUrlActivity.class.getName(), mobile.getComponent().getClassName());
        assertEquals(site + "media/movie-1.html", mobile.getStringExtra(MobileUrlActivity.FIELD_MOBILE_URL));

        tapAndConfirm(0);
        // Only movie_id matters here: the object is built to locate the index, icon and image
        // files of movie 1, and its other fields are blank.
        LocalMovie movie = LocalMovie.fromJSON(new JSONObject().put("movie_id", 1).put("title", "").put("imdb_code", "")
                .put("date", "").put("test", false));
        // Done when one support of movie 1 is stored and row 0's item is marked __present.
        Set<Integer> progress = progressUntil(() -> LocalSupport.loadAll(1).length == 1
                && ((JSONObject) supports.getListAdapter().getItem(0)).optBoolean("__present"));
        // The index (11 kB) comes in more than one read: the dialog shows how much of it is in.
        assertTrue(progress.toString(), progress.stream().anyMatch(percent -> percent > 0 && percent < 100));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The same dialog ends at 100 and is dismissed.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());

        JSONObject english = (JSONObject) supports.getListAdapter().getItem(0);
        LocalSupport support = LocalSupport.loadAll(1)[0];
        assertEquals("MR-1-SDB-ENG", support.getProductCode());
        // The stored contents file must have the MD5 that the server listed for this support.
        assertEquals(english.getString("md5"), MD5Tools.safeFileToMD5(support.getContentsFile()));
        LocalMovie saved = LocalMovie.load(1);
        assertEquals("The Lighthouse Keeper", saved.getTitle());
        // The saved movie's MD5 must match the downloaded index file.
        assertEquals(saved.getMD5(), MD5Tools.safeFileToMD5(movie.getIndexFile()));
        assertTrue(movie.getIconFile().exists() && movie.getImageFile().exists());
        assertRow(0, "[Contents, English subtitles]", R.drawable.flag_eng, true);
        assertRow(1, "[Italian subtitles]", R.drawable.flag_ita, false);

        // A support on the device is not offered again.
        supports.getListView().performItemClick(null, 0, 0);
        // No new dialog appears: the latest one is still the finished progress dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFileThatFailsItsMD5GivesTheNetworkErrorPrompt() throws Exception {
        openSupports();
        // Row 1's support is served from this file in the server's data folder.
        File served = new File(Host.contentServerData(), "movies/1/subtitles.ita.sdb");
        byte[] original = Files.readAllBytes(served.toPath());
        // The finally block restores the original bytes even if the wait fails, so later tests get
        // the real file.
        try {
            Files.write(served.toPath(), "changed after the server announced its MD5".getBytes());
            AlertDialog confirm = tapAndConfirm(1);
            // The first dialog after the confirmation that is not a progress dialog is the error
            // prompt.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 20000));
        } finally {
            Files.write(served.toPath(), original);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(application.getString(R.string.dialog_prompt_network_error), shadowOf((AlertDialog) prompt).getMessage().toString());
        // Nothing from the failed download is kept: no support, no movie, no cached file, and row
        // 1 still shows as absent.
        assertEquals(0, LocalSupport.loadAll(1).length);
        assertNull(LocalMovie.load(1));
        assertFalse(new File(MovieReadingApplication.getApplicationCacheDir(), "subtitles.ita.sdb").exists());
        assertRow(1, "[Italian subtitles]", R.drawable.flag_ita, false);
    }
}
