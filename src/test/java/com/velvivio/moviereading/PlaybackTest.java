/*
 * Saves a movie the way the app stores it, feeds Microphone the PCM of that movie's sample sound
 * from second X, and checks that the subtitle, audio and video screens follow the film time the
 * audio sync finds. saveMovie writes the sound index with IndexBuilder, two subtitle databases,
 * and two media files registered with ShadowMediaPlayer; the other test classes reuse saveMovie
 * and intent. playFilm records the speed that heardMillis uses to compute the film time heard now.
 * shownSecond parses the timecode view so the screen's time can be compared with that value.
 * choose and pauseAndResume are the shared steps for menus and pausing.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvivio.moviereading.host.Host;
import com.velvivio.moviereading.host.Microphone;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.stubs.IndexBuilder;
import com.velvivio.stubs.server.SampleSound;
import com.velvivio.umaclient.R;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * With the microphone hearing the film from second X, each playback screen follows
 * the film time found by the audio sync; pause stops the film time and resume goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The movie id used by every playback test and by the other test classes.
     */
    static final int MOVIE = 5;
    /**
     * Length of the saved film: 20 subtitles, 20 s of index, and 20000 ms media files.
     */
    static final int SECONDS = 20;
    /**
     * The microphone starts at film second 6, so the sync must find a time of 6 s or later.
     */
    private static final int X = 6;
    /** The film run 25/24 too fast, as when 24 frame film is shown at 25. */
    private static final float FAST = 25f / 24;
    /**
     * Finds hh:mm:ss anywhere in the timecode text, which can also hold words such as the paused
     * text.
     */
    private static final Pattern TIMECODE = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d)");

    /**
     * Speed of the film played last; it is 1 until playFilm sets it, and heardMillis uses it.
     */
    private float ratio = 1;

    @Before
    public void setUp() throws Exception {
        saveMovie();
        // The room is quiet until the film is played.
        Microphone.play(new short[0]);
    }

    @After
    public void tearDown() {
        Microphone.stop();
    }

    /**
     * A movie saved as the app saves it: the index of its sound; subtitles in eng and ita, where
     * subtitle k covers 0 to 960 ms of second k; audio and video (eng).
     */
    static void saveMovie() throws Exception {
        MovieReadingApplication.ensureDirectories();
        LocalMovie movie = LocalMovie.fromJSON(new JSONObject().put("movie_id", MOVIE).put("title", "Film")
                .put("imdb_code", "").put("date", "2024-01-01 10:00:00").put("test", false));
        movie.save();
        // The index is built from the same sample sound the microphone later plays, at the index
        // frame rate.
        IndexBuilder.write(SampleSound.pcm(MOVIE, SECONDS, IndexBuilder.FRAME_RATE), movie.getIndexFile());
        // Entries 0 and 1 become subtitle databases; entries 2 and 3 become empty media files.
        String[][] typesAndCodes = {{"sdb", "eng"}, {"sdb", "ita"}, {"mp3", "eng"}, {"mp4", "eng"}};
        for (int i = 0; i < typesAndCodes.length; i++) {
            LocalSupport support = LocalSupport.fromJSON(new JSONObject().put("movie_id", MOVIE).put("support_id", i)
                    .put("type", typesAndCodes[i][0]).put("code", typesAndCodes[i][1]).put("product_code", "P" + i));
            support.save();
            if (i >= 2) {
                FileUtils.touch(support.getContentsFile());
                // Each empty file is registered with ShadowMediaPlayer as 20000 ms long, so a
                // player can prepare it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(support.getContentsFile().getAbsolutePath()),
                        new ShadowMediaPlayer.MediaInfo(SECONDS * 1000, 0));
                continue;
            }
            // Subtitle times are in frames at 25 per second: subtitle k runs from frame 25k to 25k
            // + 24. For example, k = 7 gives frames 175 to 199, which is 7000 to 7960 ms.
            try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(support.getContentsFile(), null)) {
                database.execSQL("CREATE TABLE subtitles(tc_in INTEGER, tc_out INTEGER, text TEXT)");
                // Rows are inserted from k = 19 down to 0, last subtitle first.
                for (int k = SECONDS - 1; k >= 0; k--) {
                    database.execSQL("INSERT INTO subtitles VALUES (?, ?, ?)", new Object[] {k * 25, k * 25 + 24, typesAndCodes[i][1] + " " + k});
                }
            }
        }
    }

    static Intent intent(Class<? extends Activity> screen, String type, String code) {
        // The extras use the keys the playback screens read: LOCAL_MOVIE_ID, type and code.
        return new Intent(Intent.ACTION_MAIN).setClassName("com.velvivio.umaclient", screen.getName())
                .putExtra("LOCAL_MOVIE_ID", MOVIE).putExtra("type", type).putExtra("code", code);
    }

    private static File contents(String type) {
        // Returns the contents file of the first support with that type, and fails the test if the
        // movie has none.
        for (LocalSupport support : LocalSupport.loadAll(MOVIE)) {
            if (support.getType().equals(type)) {
                return support.getContentsFile();
            }
        }
        throw new AssertionError(type);
    }

    /** The microphone hears the film from second X, run at the given speed. */
    private void playFilm(float ratio) {
        playFilm(ratio, SECONDS);
    }

    private void playFilm(float ratio, int seconds) {
        this.ratio = ratio;
        // The sound is generated at Microphone.RATE / ratio samples per film second and played at
        // Microphone.RATE. Each film second therefore lasts 1 / ratio real seconds; at ratio 25/24
        // the film runs 25/24 times fast.
        int rate = Math.round(Microphone.RATE / ratio);
        short[] sound = SampleSound.pcm(MOVIE, seconds, rate);
        // Drops the first X * rate samples, so the microphone starts at film second 6.
        Microphone.play(Arrays.copyOfRange(sound, X * rate, sound.length));
    }

    /** The film time the microphone hears now. */
    private double heardMillis() {
        // The film time heard now is 6000 ms plus the real time since the microphone started,
        // scaled by the speed. For example, 2000 ms after the start at 25/24 it is 6000 + 2083 =
        // 8083 ms.
        return X * 1000 + (System.currentTimeMillis() - Microphone.startMillis()) * ratio;
    }

    /** The film second the timecode shows, -1 when none. */
    private static int shownSecond(TextView timecode) {
        Matcher m = TIMECODE.matcher(timecode.getText());
        // Converts the timecode to seconds, so 00:00:07 gives 7; --:--:-- does not match and gives
        // -1.
        return m.find() ? Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)) : -1;
    }

    /** Opens the screen's popup menu with the menu key and chooses the item. */
    private static void choose(Activity activity, int itemId) {
        // The menu key opens a PopupMenu; the latest one Robolectric made is taken to be this
        // screen's.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(itemId).isEnabled());
        // The item's click listener is called directly, as a tap on the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Pauses, sees the time stand still with the paused text, resumes and sees it go on. */
    private static void pauseAndResume(Runnable pause, Runnable resume, TextView timecode, String pausedText, Runnable whilePaused) {
        pause.run();
        // The paused text must appear in the timecode view within 5 s.
        assertTrue(Host.waitFor(() -> timecode.getText().toString().contains(pausedText), 5000));
        String paused = timecode.getText().toString();
        whilePaused.run();
        // Waits 1200 ms on a condition that is never true, giving a running clock over a second to
        // change the text.
        Host.waitFor(() -> false, 1200);
        assertEquals(paused, timecode.getText().toString());
        int second = shownSecond(timecode);
        resume.run();
        // After the resume, the shown second must pass the one frozen at the pause.
        assertTrue(Host.waitFor(() -> shownSecond(timecode) > second, 5000));
    }

    @Test
    public void subtitlesFollowTheFilmInTheChosenLanguage() {
        ActivityController<SubtitleActivity> controller =
                Robolectric.buildActivity(SubtitleActivity.class, intent(SubtitleActivity.class, "sdb", "eng")).setup();
        SubtitleActivity activity = controller.get();
        TextView subtitle = activity.findViewById(R.id.subtitle_text);
        TextView timecode = activity.findViewById(R.id.timecode_text);
        View waitMessage = activity.findViewById(R.id.wait_message_text);
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // Listening: no film time yet, red timecode and the wait message.
        assertTrue(Host.waitFor(() -> timecode.getText().toString().equals("--:--:--"), 5000));
        assertEquals(Color.RED, timecode.getCurrentTextColor());
        assertEquals(View.VISIBLE, waitMessage.getVisibility());
        assertEquals("", subtitle.getText().toString());

        playFilm(1);
        // The subtitle shown must be the one for the second on the timecode, for example eng 9 at
        // 00:00:09; the first match may take up to 15 s.
        assertTrue(Host.waitFor(() -> subtitle.getText().toString().equals("eng " + shownSecond(timecode)), 15000));
        // The timecode must be within 1.5 s of the film time heard.
        assertEquals(heardMillis() / 1000, shownSecond(timecode), 1.5);
        // A 50 ms vibration marks the match while haptic feedback is on.
        assertEquals(50, vibrator.getMilliseconds());
        // The match ends the listening.
        assertTrue(Host.waitFor(() -> waitMessage.getVisibility() != View.VISIBLE, 15000));
        // The timecode turns grey after the match, where red means listening.
        assertEquals(0xFF666666, timecode.getCurrentTextColor());

        // Haptic feedback off; the other language through its selection screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_haptic_feedback", false).commit();
        // Clears the recorded vibration, so the later check sees only what happens with haptic
        // feedback off.
        ShadowVibrator.reset();
        choose(activity, R.id.menu_item_language);
        // The language screen is started for a result, so its intent comes from the for-result
        // queue.
        Intent selection = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The subtitle screen goes to the background while the selection screen is in front.
        controller.pause().stop();
        SubtitleLanguageSelectionActivity languages =
                Robolectric.buildActivity(SubtitleLanguageSelectionActivity.class, selection).setup().get();
        assertEquals(2, languages.getListAdapter().getCount());
        // Finds the ita row in whatever order the adapter lists the two subtitle supports.
        int ita = ((LocalSupport) languages.getListAdapter().getItem(0)).getCode().equals("ita") ? 0 : 1;
        languages.getListView().performItemClick(null, ita, ita);
        controller.restart();
        // The result is delivered between restart and resume, the order in which Android calls
        // onActivityResult before onResume.
        shadowOf(activity).receiveResult(selection, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        controller.resume();
        assertTrue(Host.waitFor(() -> subtitle.getText().toString().equals("ita " + shownSecond(timecode)), 15000));
        // No vibration marks the new match, because the setting is now off.
        assertEquals(0, vibrator.getMilliseconds());

        // One menu item both pauses and resumes; nothing extra is checked while paused.
        pauseAndResume(() -> choose(activity, R.id.menu_item_pause_or_resume), () -> choose(activity, R.id.menu_item_pause_or_resume),
                timecode, activity.getString(R.string.txt_paused), () -> { });
        // Listening again after the resume.
        assertEquals(View.VISIBLE, waitMessage.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void subtitleMarkupStaysFormattedAfterTheDpadPlaceholder() throws Exception {
        // Adds a fin support with one subtitle covering frames 0 to 500, the whole film, with
        // italic markup in it.
        LocalSupport finnish = LocalSupport.fromJSON(new JSONObject().put("movie_id", MOVIE).put("support_id", 9)
                .put("type", "sdb").put("code", "fin").put("product_code", "P9"));
        finnish.save();
        try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(finnish.getContentsFile(), null)) {
            database.execSQL("CREATE TABLE subtitles(tc_in INTEGER, tc_out INTEGER, text TEXT)");
            database.execSQL("INSERT INTO subtitles VALUES (0, ?, ?)", new Object[] {SECONDS * 25, "Ensimm\u00e4inen vahti <i>p\u00e4\u00e4ttyy</i>."});
        }
        ActivityController<SubtitleActivity> controller =
                Robolectric.buildActivity(SubtitleActivity.class, intent(SubtitleActivity.class, "sdb", "fin")).setup();
        SubtitleActivity activity = controller.get();
        TextView subtitle = activity.findViewById(R.id.subtitle_text);
        playFilm(1);
        // Any text at all means the subtitle is showing.
        assertTrue(Host.waitFor(() -> subtitle.getText().length() > 0, 15000));
        // A size change shows the placeholder for a second, then the subtitle as before.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Waits past the second during which the placeholder stays.
        Host.waitFor(() -> false, 1200);
        // The <i> tags are gone from the text and are shown as a span instead.
        assertEquals("Ensimm\u00e4inen vahti p\u00e4\u00e4ttyy.", subtitle.getText().toString());
        Spanned shown = (Spanned) subtitle.getText();
        StyleSpan italic = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.ITALIC, italic.getStyle());
        // Index 18 is the first letter after "Ensimmäinen vahti ", which is where the tag opened.
        assertEquals(18, shown.getSpanStart(italic));
        controller.pause().stop().destroy();
    }

    @Test
    public void audioPlaysAtTheFilmTimeAndSpeed() {
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener keeps the MediaPlayer the screen creates, so the test can read its position
        // and speed.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        ActivityController<AudioActivity> controller =
                Robolectric.buildActivity(AudioActivity.class, intent(AudioActivity.class, "mp3", "eng")).setup();
        AudioActivity activity = controller.get();
        TextView timecode = activity.findViewById(R.id.timecode_text);
        // Before a match, the timecode view shows the please-wait text.
        assertTrue(Host.waitFor(() -> timecode.getText().toString().equals(activity.getString(R.string.txt_please_wait)), 5000));

        playFilm(FAST);
        // A speed other than 1 means the screen has matched and set the film's speed.
        assertTrue(Host.waitFor(() -> player[0].getPlaybackParams().getSpeed() != 1, 15000));
        // The player's position must be within 500 ms of the film time heard.
        assertEquals(heardMillis(), player[0].getCurrentPosition(), 500);
        assertEquals(FAST, player[0].getPlaybackParams().getSpeed(), 1e-4);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // The audio screen uses separate pause and resume buttons, and its timecode shows the
        // pause text; the player must be paused in the meantime.
        pauseAndResume(() -> activity.findViewById(R.id.button_pause).performClick(),
                () -> activity.findViewById(R.id.button_resume).performClick(), timecode, activity.getString(R.string.txt_pause),
                () -> assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player[0]).getState()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // Back asks before it returns.
        activity.findViewById(R.id.button_back).performClick();
        assertFalse(activity.isFinishing());
        // The positive button confirms leaving; the screen must then finish within 2 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(activity::isFinishing, 2000));
        controller.pause().stop().destroy();
    }

    @Test
    public void audioComesBackPlayingAndSyncsAgain() throws Exception {
        // A film long enough for two matches (each can take up to about 10 s) and the time away.
        int seconds = 2 * SECONDS;
        // Rewrites the index for 40 s of sound and registers the mp3 as 40000 ms long.
        IndexBuilder.write(SampleSound.pcm(MOVIE, seconds, IndexBuilder.FRAME_RATE), LocalMovie.load(MOVIE).getIndexFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(contents("mp3").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player[0] = mediaPlayer;
            // ASSERT makes any call that is invalid in the player's current state fail the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        ActivityController<AudioActivity> controller =
                Robolectric.buildActivity(AudioActivity.class, intent(AudioActivity.class, "mp3", "eng")).setup();
        AudioActivity activity = controller.get();
        playFilm(FAST, seconds);
        assertTrue(Host.waitFor(() -> player[0].getPlaybackParams().getSpeed() != 1, 15000));

        // Away (home key) for a second of film, and back: the audio plays on, behind the film.
        controller.pause().stop();
        // One real second passes while the screen is stopped, and the film heard goes on.
        Thread.sleep(1000);
        controller.restart().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // The player was not moved during the time away, so it trails the film heard by more than
        // 800 ms.
        assertTrue(heardMillis() - player[0].getCurrentPosition() > 800);
        // The synchronize button starts a new match, which must bring the player within 500 ms of
        // the film and keep the fast speed.
        activity.findViewById(R.id.button_synchronize).performClick();
        assertTrue(Host.waitFor(() -> Math.abs(heardMillis() - player[0].getCurrentPosition()) < 500, 15000));
        assertEquals(FAST, player[0].getPlaybackParams().getSpeed(), 1e-4);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoPlaysAtTheFilmTimeAndMovesWithTaps() throws Exception {
        ActivityController<VideoActivity> controller =
                Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "mp4", "eng")).create();
        VideoActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView videoShadow = shadowOf(video);
        assertEquals("file://" + contents("mp4").getAbsolutePath(), videoShadow.getVideoPath());
        // The view has prepared its player for the file.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(contents("mp4").getAbsolutePath());
        player.prepare();
        videoShadow.getOnPreparedListener().onPrepared(player);
        // The view's shadow then reports the player's duration.
        videoShadow.setDuration(player.getDuration());
        // Runs the rest of the lifecycle that setup would have run after create.
        controller.start().postCreate(null).resume().visible();
        assertEquals(ShadowVideoView.START, videoShadow.getCurrentVideoState());

        playFilm(FAST);
        assertTrue(Host.waitFor(() -> player.getPlaybackParams().getSpeed() != 1, 15000));
        assertEquals(heardMillis(), player.getCurrentPosition(), 500);
        assertEquals(FAST, player.getPlaybackParams().getSpeed(), 1e-4);

        // Portrait: the video fills the centre; the menu puts it in the corner, taps move it.
        View root = activity.findViewById(android.R.id.content);
        // Half of the content size gives the positions the menu and the taps below are expected to
        // produce.
        int halfWidth = root.getWidth() / 2;
        int halfHeight = root.getHeight() / 2;
        // Before the menu, the video spans the full width.
        assertEquals(root.getWidth(), video.getWidth());
        choose(activity, R.id.menu_item_fullscreen);
        // Fullscreen from the menu puts the video's corner at the centre of the content.
        assertVideoAt(video, root, halfWidth, halfHeight);
        activity.findViewById(R.id.view_top_left).performClick();
        // The top-left target moves the video to 0, 0, and the bottom target then moves it to x 0
        // and y at half height.
        assertVideoAt(video, root, 0, 0);
        activity.findViewById(R.id.view_bottom).performClick();
        assertVideoAt(video, root, 0, halfHeight);

        TextView timecode = activity.findViewById(R.id.timecode_text);
        Runnable pauseOrResume = () -> choose(activity, R.id.menu_item_pause_or_resume);
        pauseAndResume(pauseOrResume, pauseOrResume, timecode, activity.getString(R.string.txt_paused),
                () -> assertEquals(ShadowVideoView.PAUSE, videoShadow.getCurrentVideoState()));
        assertEquals(ShadowVideoView.START, videoShadow.getCurrentVideoState());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoComesBackWithAWorkingMenu() {
        // Without its support the screen closes before it makes anything.
        Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "mp4", "none")).create().destroy();
        ActivityController<VideoActivity> controller =
                Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "mp4", "eng")).setup();
        VideoActivity activity = controller.get();
        TextView timecode = activity.findViewById(R.id.timecode_text);
        // Away (home key) and back: the video plays, and sync listens again from the menu.
        controller.pause().stop().restart().resume();
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) activity.findViewById(R.id.video_view)).getCurrentVideoState());
        // Back in front, the timecode turns grey, so the screen is not listening on its own.
        assertTrue(Host.waitFor(() -> timecode.getCurrentTextColor() == 0xFF666666, 5000));
        choose(activity, R.id.menu_item_sync);
        // The sync menu item turns the timecode red again, which means listening.
        assertTrue(Host.waitFor(() -> timecode.getCurrentTextColor() == Color.RED, 5000));
        controller.pause().stop().destroy();
    }

    private static void assertVideoAt(View video, View root, int x, int y) {
        // Gives the layout 100 ms after a move before positions are read.
        Host.waitFor(() -> false, 100);
        int[] at = new int[2];
        int[] origin = new int[2];
        video.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // Compares the video's position with the content root's in window coordinates, allowing 1
        // px either way.
        assertEquals(x, at[0] - origin[0], 1);
        assertEquals(y, at[1] - origin[1], 1);
    }
}
