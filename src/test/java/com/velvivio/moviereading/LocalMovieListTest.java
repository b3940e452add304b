/*
 * Checks the local movie list on the main screen and the support files on disk. saveMovie stores a
 * movie through LocalMovie and two supports through LocalSupport, touching the index and contents
 * files so they exist. The tests read these back through LocalSupport.loadAll and through the
 * activities. The list test reaches LocalMovieListActivity through MainActivity's tab group. It
 * then follows the intents started from the info icon, from a movie row and from a support row,
 * building each next screen from the intent it receives.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My Movies lists the local movies newest first without test movies; the info icon opens the
 * description, a movie offers its supports and a support starts its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMovieListTest {

    /**
     * Both supports of a movie share support_id id * 10, for example 20 for movie 2, and differ
     * only in type and code; the test flag is what keeps movie 3 below out of the list.
     */
    private static void saveMovie(int id, String title, String date, boolean test) throws Exception {
        LocalMovie movie = LocalMovie.fromJSON(new JSONObject().put("movie_id", id).put("title", title)
                .put("has_description", true).put("imdb_code", "").put("date", date).put("test", test));
        movie.save();
        // Creates an empty file at the movie's index path, so that file exists on disk.
        FileUtils.touch(movie.getIndexFile());
        for (String[] typeAndCode : new String[][] {{"sdb", "eng"}, {"mp4", "swe"}}) {
            LocalSupport support = LocalSupport.fromJSON(new JSONObject().put("movie_id", id).put("support_id", id * 10)
                    .put("type", typeAndCode[0]).put("code", typeAndCode[1]).put("product_code", "P" + id));
            support.save();
            FileUtils.touch(support.getContentsFile());
        }
    }

    @Test
    public void spokenSubtitlesAndAudioDescriptionKeepTheirOwnFiles() throws Exception {
        // Creates the app's storage folders before anything is saved into them.
        MovieReadingApplication.ensureDirectories();
        saveMovie(1, "Film", "2020-01-01 10:00:00", false);
        for (String type : new String[] {"mp3-ad", "mp3-sub"}) {
            // support_id is the type's length: 6 for mp3-ad and 7 for mp3-sub. Each contents file
            // holds its own type name, which the loop below reads back.
            LocalSupport support = LocalSupport.fromJSON(new JSONObject().put("movie_id", 1).put("support_id", type.length())
                    .put("type", type).put("code", "eng").put("product_code", type));
            support.save();
            FileUtils.writeStringToFile(support.getContentsFile(), type, "UTF-8");
        }
        int audio = 0;
        // loadAll(1) also returns the sdb and mp4 supports from saveMovie. Only types starting
        // with mp3 are counted, so audio reaches 2 only if neither audio file overwrote the other.
        for (LocalSupport support : LocalSupport.loadAll(1)) {
            if (support.getType().startsWith("mp3")) {
                assertEquals(support.getType(), FileUtils.readFileToString(support.getContentsFile(), "UTF-8"));
                audio++;
            }
        }
        assertEquals(2, audio);
    }

    @Test
    public void listsMoviesAndStartsTheChosenSupport() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MovieReadingApplication.ensureDirectories();
        saveMovie(1, "Older", "2020-01-01 10:00:00", false);
        saveMovie(2, "Newer", "2023-05-01 10:00:00", false);
        // This movie has the newest date but is marked test, so the list shows only 2 rows, newest
        // first.
        saveMovie(3, "Trial", "2024-01-01 10:00:00", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hosts tab groups in its LocalActivityManager; the current group holds the
        // list activity in its own manager.
        LocalMovieListActivityGroup group = (LocalMovieListActivityGroup) main.getLocalActivityManager().getCurrentActivity();
        LocalMovieListActivity list = (LocalMovieListActivity) group.getLocalActivityManager().getCurrentActivity();
        ListAdapter adapter = list.getListAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Newer", ((LocalMovie) adapter.getItem(0)).getTitle());
        assertEquals("Older", ((LocalMovie) adapter.getItem(1)).getTitle());

        // The row's info button reaches onMovieInfoIconClicked through android:onClick.
        ListView listView = list.getListView();
        // Row 1 is Older, movie 1; the row view is made by the adapter rather than found on
        // screen.
        adapter.getView(1, null, listView).findViewById(R.id.movie_info_icon_container).performClick();
        Intent description = shadowOf(application).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals(1, description.getIntExtra(DescriptionActivity.FIELD_MOVIE_ID, -1));
        assertEquals("Older", description.getStringExtra(DescriptionActivity.FIELD_TITLE));

        // Row 0 is Newer, movie 2, so the support list opens for id 2.
        listView.performItemClick(null, 0, 0);
        Intent supports = shadowOf(application).getNextStartedActivity();
        assertEquals(2, supports.getIntExtra("LOCAL_MOVIE_ID", -1));
        // The support list is built from the started intent and shows the two supports saved for
        // movie 2.
        LocalSupportListActivity supportList = Robolectric.buildActivity(LocalSupportListActivity.class, supports).setup().get();
        assertEquals(2, supportList.getListAdapter().getCount());

        // Supports are sorted by type, so the video comes first.
        supportList.getListView().performItemClick(null, 0, 0);
        // Row 0 is the mp4/swe support, which opens VideoActivity with the movie id, type and code
        // as extras.
        Intent video = shadowOf(application).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(2, video.getIntExtra("LOCAL_MOVIE_ID", -1));
        assertEquals("mp4", video.getStringExtra("type"));
        assertEquals("swe", video.getStringExtra("code"));
    }
}
