/*
 * Checks that LaunchActivity, built from an intent with a movie id, a support type and a support
 * code, starts the matching support screen when OK is pressed, and finishes at once when the movie
 * or the support is missing. Each test first saves the shared movie through PlaybackTest.saveMovie
 * and gives Microphone an empty sound, and tearDown stops it again.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.velvivio.moviereading.host.Host;
import com.velvivio.moviereading.host.Microphone;
import com.velvivio.umaclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Another app starts a movie's support through LaunchActivity, which can be the first screen
 * of the process; it closes when the movie or the support is not on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() throws Exception {
        // Saves movie 5 with eng and ita subtitles plus mp3 and mp4, so the launches below either
        // find or miss a support.
        PlaybackTest.saveMovie();
        // An empty sound means the screens hear silence until something is played.
        Microphone.play(new short[0]);
    }

    @After
    public void tearDown() {
        // Undoes the play from setUp, so no sound carries into the next test.
        Microphone.stop();
    }

    /**
     * setup() runs create, start and resume, so the returned activity has already decided whether
     * to finish.
     */
    private static LaunchActivity launch(int movieId, String type, String code) {
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra(LaunchActivity.FIELD_MOVIE_ID, movieId)
                .putExtra(LaunchActivity.FIELD_SUPPORT_TYPE, type)
                .putExtra(LaunchActivity.FIELD_SUPPORT_CODE, code)).setup().get();
    }

    @Test
    public void okStartsTheSupportAskedFor() {
        // Type and code are given in upper case, and the started intent is expected to carry them
        // in lower case.
        LaunchActivity launch = launch(PlaybackTest.MOVIE, "SDB", "ITA");
        assertFalse(launch.isFinishing());
        launch.findViewById(R.id.button_ok).performClick();
        assertTrue(launch.isFinishing());
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(SubtitleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PlaybackTest.MOVIE, started.getIntExtra("LOCAL_MOVIE_ID", -1));
        assertEquals("sdb", started.getStringExtra("type"));
        assertEquals("ita", started.getStringExtra("code"));

        // The subtitles start listening to the film without the main screen having run.
        ActivityController<SubtitleActivity> subtitles = Robolectric.buildActivity(SubtitleActivity.class, started).setup();
        TextView timecode = subtitles.get().findViewById(R.id.timecode_text);
        // Red is the listening colour of the timecode; the colour is polled for up to 5000 ms.
        assertTrue(Host.waitFor(() -> timecode.getCurrentTextColor() == Color.RED, 5000));
        subtitles.pause().stop().destroy();
    }

    @Test
    public void closesWithoutTheMovieOrTheSupport() {
        // Movie 6 was never saved, so the first launch finishes; movie 5 has no fin support, so
        // the second one finishes too.
        assertTrue(launch(PlaybackTest.MOVIE + 1, "sdb", "eng").isFinishing());
        assertTrue(launch(PlaybackTest.MOVIE, "sdb", "fin").isFinishing());
    }
}
