package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velvivio.audio.AudioSyncServer;
import com.velvivio.moviereading.host.Microphone;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.Timecode;
import com.velvivio.umaclient.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Rules of the playback screens: which subtitle a film time shows, how a film time is written,
 * and how the subtitle size follows the font size setting and the D-pad.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    private long movieTime;
    private final List<String> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlaybackTest.saveMovie();
        Microphone.play(new short[0]);
    }

    @After
    public void tearDown() {
        Microphone.stop();
    }

    /** What the subtitle server posts on its next tick at the film time: text, "-" to clear. */
    private List<String> at(long time) {
        movieTime = time;
        posted.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return new ArrayList<>(posted);
    }

    @Test
    public void subtitleServerPostsTheSubtitleCoveringTheFilmTime() {
        AudioSyncServer sync = new AudioSyncServer() {
            @Override
            public long getMovieTime() {
                return movieTime;
            }
        };
        SubtitleServer server = new SubtitleServer(sync);
        server.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == SubtitleServer.MSG_SET_SUBTITLE) {
                    posted.add((String) message.obj);
                } else if (message.what == SubtitleServer.MSG_CLEAR_SUBTITLE) {
                    posted.add("-");
                }
            }
        });
        // Sorted by type: mp3, mp4, then the subtitles eng and ita.
        LocalSupport[] supports = LocalSupport.loadAll(PlaybackTest.MOVIE);
        movieTime = -1;
        server.start(LocalMovie.load(PlaybackTest.MOVIE), supports[2]);
        shadowOf(Looper.getMainLooper()).idle();
        // Subtitle k covers k * 1000 to k * 1000 + 960 ms, both ends.
        assertEquals(Arrays.asList("-"), at(-1));
        assertEquals(Arrays.asList("eng 1"), at(1000));
        assertEquals(Arrays.asList(), at(1960));
        assertEquals(Arrays.asList("-"), at(1961));
        assertEquals(Arrays.asList("eng 0"), at(0));
        assertEquals(Arrays.asList("eng 19"), at(19500));
        assertEquals(Arrays.asList("-"), at(20000));
        assertEquals(Arrays.asList("eng 7"), at(7000));
        server.setLocalSupport(supports[3]);
        assertEquals(Arrays.asList("ita 7"), at(7000));
        server.stop();
        assertEquals(Arrays.asList(), at(8000));
    }

    @Test
    public void timecodeWritesHoursMinutesSecondsAndNoneBeforeSync() {
        assertEquals("--:--:--", Timecode.msToString(-1));
        assertEquals("00:00:00", Timecode.msToString(999));
        assertEquals("01:02:03", Timecode.msToString(3723999));
    }

    private static ActivityController<SubtitleActivity> subtitles(String fontSize) {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("pref_font_size", fontSize).commit();
        return Robolectric.buildActivity(SubtitleActivity.class, PlaybackTest.intent(SubtitleActivity.class, "sdb", "eng")).setup();
    }

    @Test
    public void subtitleSizeFollowsTheFontSizeSettingAndTheDpad() {
        float[] sizes = new float[3];
        String[] fontSizes = {"large", "medium", "small"};
        ActivityController<SubtitleActivity> controller = null;
        for (int i = 0; i < 3; i++) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            controller = subtitles(fontSizes[i]);
            sizes[i] = ((TextView) controller.get().findViewById(R.id.subtitle_text)).getTextSize();
        }
        // The widest subtitle fills more of the screen's width the larger the setting.
        assertTrue(sizes[0] > sizes[1] && sizes[1] > sizes[2]);

        // D-pad right and left change the size in steps up to 80, centre goes back; the
        // placeholder shows where the subtitles appear until a second after the last press.
        SubtitleActivity activity = controller.get();
        TextView subtitle = activity.findViewById(R.id.subtitle_text);
        float small = sizes[2];
        assertTrue(small < 75);
        assertEquals(small + 5, press(activity, KeyEvent.KEYCODE_DPAD_RIGHT), 0);
        assertEquals(80, press(activity, KeyEvent.KEYCODE_DPAD_RIGHT), 0);
        assertEquals(75, press(activity, KeyEvent.KEYCODE_DPAD_LEFT), 0);
        assertEquals("[MovieReading]", subtitle.getText().toString());
        assertEquals(small, press(activity, KeyEvent.KEYCODE_DPAD_CENTER), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("", subtitle.getText().toString());

        // D-pad up and down move the subtitles by a step and back.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(activity).getString("bottom_margin", null));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("bottom_margin", null));
        controller.pause().stop().destroy();
    }

    private static float press(SubtitleActivity activity, int keyCode) {
        assertTrue(activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        return ((TextView) activity.findViewById(R.id.subtitle_text)).getTextSize();
    }
}
