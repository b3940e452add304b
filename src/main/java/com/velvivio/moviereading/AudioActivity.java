/*
 * Plays a downloaded audio support of a local movie, full screen, in step with the movie. It reads
 * the movie id and the support type and code from the intent, starts an AudioSyncServer against
 * the movie's index file, wraps it in a MovieServer, and plays the support's contents file with a
 * MediaPlayer. Sync and movie events arrive through the two Handler wrappers and drive the player.
 * Sync changes set the playback speed to the movie ratio and seek to the movie time, and movie
 * pause, resume and start events pause or seek it. Buttons, the options menu and a long press
 * start or stop sync and pause or resume the movie. onDestroy removes both handlers before
 * stopping the servers.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvivio.audio.AudioSyncServer;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.Timecode;
import com.velvivio.umaclient.R;

import java.io.IOException;
import java.util.Objects;

public class AudioActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, IMovieServerHandler, IAudioSyncServerHandler {
    /**
     * Milliseconds the sync button stays disabled after a press, so repeated taps do not restart
     * sync back to back.
     */
    private static final long BUTTON_LOCK_TIMEOUT = 3000L;
    /**
     * Milliseconds after which an options menu opened by the menu key closes itself, unless it is
     * closed first.
     */
    private static final long MENU_TIMEOUT = 5000L;
    private static final String FIELD_TEST = "test";
    private GestureDetector gestureDetector;
    private MovieServer movieServer;
    private Handler movieServerHandler;
    private AudioSyncServer audioSyncServer;
    private Handler audioSyncServerHandler;
    private Handler handler;
    private Runnable menuTimeoutRunnable;
    private BroadcastReceiver powerReceiver;
    private TextView timecodeText;
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int flags;
        // Both variants keep the screen on and run full screen. The Moverio variant also draws the
        // system bar backgrounds.
        if (MovieReadingApplication.isEpsonMoverio()) {
            flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        getWindow().setFlags(flags, flags);
        setContentView(R.layout.audio_activity);

        int localMovieId = getIntent().getIntExtra("LOCAL_MOVIE_ID", -1);
        // The activity cannot run without a movie, so a missing extra fails immediately.
        if (localMovieId == -1) {
            throw new AssertionError("localMovieId == -1");
        }

        LocalMovie movie = LocalMovie.load(localMovieId);
        LocalSupport[] supports = LocalSupport.loadAll(movie.getMovieId());

        // retrieve the LocalSupport object targeted by the intent
        LocalSupport selectedSupport = null;
        String targetType = getIntent().getStringExtra("type");
        String targetCode = getIntent().getStringExtra("code");
        // When several supports match both type and code, the last one in the loaded array wins.
        for (LocalSupport support : supports) {
            if (support.getType().equals(targetType) && support.getCode().equals(targetCode)) {
                selectedSupport = support;
            }
        }

        loadUI();

        // Paired with the unregister call in onDestroy. The listener body does nothing.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Launches flagged as tests are not counted toward app usage.
        if (!getIntentTestMode()) {
            MovieReadingApplication.incrementAppUsageCount();
        }

        // The sync server is built and given its handler first, because the MovieServer takes it
        // in its constructor.
        audioSyncServer = new AudioSyncServer();
        audioSyncServer.setReferenceFilePath(movie.getIndexFile().getAbsolutePath());
        audioSyncServerHandler = new AudioSyncServerHandler(this);
        audioSyncServer.addHandler(audioSyncServerHandler);

        movieServerHandler = new MovieServerHandler(this);
        movieServer = new MovieServer(audioSyncServer);
        movieServer.addHandler(movieServerHandler);
        movieServer.start(movie, selectedSupport);

        // Created here and used only by click callbacks and the menu timeout, which cannot run
        // before onCreate returns.
        handler = new Handler();

        // start audio synchronization
        audioSyncServer.startSync();

        // initialize mediaPlayer
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(1, 1);

        // A failure to set the source or prepare is swallowed, so the activity stays open.
        try {
            mediaPlayer.setDataSource(selectedSupport.getContentsFile().getAbsolutePath());
        } catch (IllegalArgumentException | IOException | IllegalStateException ignored) {
        }

        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
        }

        // in theater mode, leave when power is connected
        powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Power events are ignored unless the app is in theater mode.
                if (MovieReadingApplication.isTheaterMode()) {
                    final String action = Objects.requireNonNull(intent.getAction());
                    if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                        finish();
                    }
                }
            }
        };

        // Registered for the activity's lifetime and unregistered first thing in onDestroy.
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback begins at the start of the file, and after a return where onStop paused it; the
        // position is moved to the movie time once the movie reports it started or sync hears it.
        mediaPlayer.start();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops sync, pauses audio and drops any pending menu auto-close.
        audioSyncServer.stopSync();

        mediaPlayer.pause();

        clearMenuTimeoutRunnable();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregister power receiver
        unregisterReceiver(powerReceiver);

        // stop sync
        audioSyncServer.removeHandler(audioSyncServerHandler);
        // The handler is removed before stopping, so no sync callback reaches the activity during
        // teardown. The field is then nulled, which onMoviePeriodicEvent checks for.
        audioSyncServer.stopSync();
        audioSyncServer = null;

        // stop movie
        movieServer.removeHandler(movieServerHandler);
        // The same order applies to the movie server: detach the handler, stop, then drop the
        // reference.
        movieServer.stop();
        movieServer = null;

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu opens the options menu with auto-close, back goes through the confirmation prompt,
        // and search is swallowed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                openOptionsMenuWithTimeout();
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        MovieReadingApplication.createFinishPrompt(this, this, R.string.dialog_prompt_return_to_previous, R.string.button_yes, R.string.button_no).show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The gesture detector sees each touch first, so a long press anywhere stops sync.
        return gestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_back:
                onBackPressed();
                break;
            case R.id.menu_item_sync:
                audioSyncServer.startSync();
                break;
            case R.id.menu_item_pause_or_resume:
                // Toggles based on the sync server's paused state, not on anything the activity
                // stores.
                if (audioSyncServer.isMoviePaused()) {
                    movieServer.resumeMovie();
                } else {
                    movieServer.pauseMovie();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        clearMenuTimeoutRunnable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_subtitle, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_item_back).setEnabled(true);
        menu.findItem(R.id.menu_item_language).setEnabled(true);
        menu.findItem(R.id.menu_item_pause_or_resume).setEnabled(true);
        // Sync is disabled while paused, matching the sync button, which ignores taps in that
        // state.
        menu.findItem(R.id.menu_item_sync).setEnabled(!audioSyncServer.isMoviePaused());

        // The toggle item's title and icon show the action a tap would take.
        if (audioSyncServer.isMoviePaused()) {
            menu.findItem(R.id.menu_item_pause_or_resume).setTitle(R.string.menu_item_resume);
            menu.findItem(R.id.menu_item_pause_or_resume).setIcon(R.drawable.menu_resume);
        } else {
            menu.findItem(R.id.menu_item_pause_or_resume).setTitle(R.string.menu_item_pause);
            menu.findItem(R.id.menu_item_pause_or_resume).setIcon(R.drawable.menu_pause);
        }

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        clearMenuTimeoutRunnable();
    }

    private void loadUI() {
        timecodeText = findViewById(R.id.timecode_text);
        timecodeText.setText("");

        final View syncButton = findViewById(R.id.button_synchronize);
        syncButton.setOnClickListener(v->{
            // Ignored while paused, since the movie time is not advancing.
            if (audioSyncServer.isMoviePaused()) {
                return;
            }

            audioSyncServer.startSync();

            syncButton.setEnabled(false);

            // Re-enables the button after BUTTON_LOCK_TIMEOUT, for example 3 seconds after the
            // tap.
            handler.postDelayed(() -> syncButton.setEnabled(true), BUTTON_LOCK_TIMEOUT);
        });

        final View pauseButton = findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(v -> {
            // Pause and resume each act only when the current state allows it, so a double tap
            // issues one request.
            if (audioSyncServer.isMoviePaused()) {
                return;
            }

            movieServer.pauseMovie();
        });


        final View resumeButton = findViewById(R.id.button_resume);
        resumeButton.setOnClickListener(v -> {
            if (!audioSyncServer.isMoviePaused()) {
                return;
            }

            movieServer.resumeMovie();
        });

        final View backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(v -> onBackPressed());

        gestureDetector = new GestureDetector(this, new GestureAdapter() {
            @Override
            public void onLongPress(MotionEvent e) {
                audioSyncServer.stopSync();
            }
        });
    }

    @Override
    public void onMoviePeriodicEvent() {
        // May still be invoked after onDestroy has nulled the server.
        if (audioSyncServer == null) {
            return;
        }

        // Red while the sync thread is running, gray otherwise.
        if (audioSyncServer.isAudioSyncThreadAlive()) {
            timecodeText.setTextColor(Color.parseColor("#FF0000")); // red
        } else {
            timecodeText.setTextColor(Color.parseColor("#666666")); // gray
        }

        long movieTime = audioSyncServer.getMovieTime();
        float movieRatio = audioSyncServer.getMovieRatio();
        // Paused takes priority over the time. A negative movie time means sync has not yet
        // produced one.
        if (audioSyncServer.isMoviePaused()) {
            timecodeText.setText(getString(R.string.txt_pause));
        } else if (movieTime >= 0) {
            // Bullets mark a speed other than exactly 1.0, for example a ratio of 0.98.
            if (movieRatio != 1.0) {
                timecodeText.setText(String.format("• %s •", Timecode.msToString(movieTime)));
            } else {
                timecodeText.setText(String.format("%s", Timecode.msToString(movieTime)));
            }
        } else {
            // waiting for audio sync to provide a movie time
            timecodeText.setText(getString(R.string.txt_please_wait));
        }
    }

    @Override
    public void onMovieStarted() {
        // Moves playback to the movie position reported by sync when the movie starts.
        seekToTime((int)audioSyncServer.getMovieTime());
    }

    @Override
    public void onMoviePaused() {
        mediaPlayer.pause();
    }

    @Override
    public void onMovieResumed() {
        // Seeks before starting, so the resumed audio begins at the current movie time rather than
        // where it paused.
        seekToTime((int)audioSyncServer.getMovieTime());
        mediaPlayer.start();
    }


    /**
     * The closeOptionsMenu runnable is created once and reused, so removeCallbacks can find it.
     * Clearing before posting keeps at most one auto-close pending.
     */
    private void postMenuTimeoutRunnable() {
        if (menuTimeoutRunnable == null) {
            menuTimeoutRunnable = this::closeOptionsMenu;
        }

        clearMenuTimeoutRunnable();
        handler.postDelayed(menuTimeoutRunnable, MENU_TIMEOUT);
    }

    private void clearMenuTimeoutRunnable() {
        if (menuTimeoutRunnable != null) {
            handler.removeCallbacks(menuTimeoutRunnable);
        }
    }

    private boolean getIntentTestMode() {
        return this.getIntent().getBooleanExtra(FIELD_TEST, false);
    }

    /**
     * Required by the listener interface; no preference change is acted on.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    private void openOptionsMenuWithTimeout() {
        postMenuTimeoutRunnable();
        openOptionsMenu();
    }

    @Override
    public void onAudioSyncStart() {
    }

    @Override
    public void onAudioSyncEnd() {
    }

    @Override
    public void onAudioSyncChanged() {
        long movieTime = audioSyncServer.getMovieTime();
        // Movie times at or past the end of the audio file are ignored, for example 7,200,000 ms
        // against a 6,000,000 ms file.
        if (movieTime >= mediaPlayer.getDuration()) {
            return;
        }

        // Speed is matched to the movie only on API 23 and later. Older devices keep normal speed
        // but still seek.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(audioSyncServer.getMovieRatio());
            mediaPlayer.setPlaybackParams(playbackParams);
        }

        seekToTime((int)movieTime);
    }

    private void seekToTime(int msec) {
        // On API 26 and later, SEEK_CLOSEST lands on the exact millisecond. The older seekTo(int)
        // may settle on a nearby sync point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(msec);
        }
    }


}
