/*
 * Plays a local movie's video in step with an AudioSyncServer. onCreate picks the support matching
 * the type and code extras, builds the AudioSyncServer and a MovieServer on it, registers this
 * activity's handlers with both, starts them and sets the video path. Server callbacks then drive
 * the player: start and resume seek to the synced movie time before playing, a sync change also
 * sets the speed to the movie ratio, and each periodic event redraws the timecode. Taps and the
 * menu key open a popup menu for back, position, pause and sync.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvivio.audio.AudioSyncServer;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.Timecode;
import com.velvivio.umaclient.R;

import java.io.File;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class VideoActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, IMovieServerHandler, IAudioSyncServerHandler, PopupMenu.OnMenuItemClickListener
{
    private static final int SEEK_THRESHOLD = 1000;
    /**
     * Delay in ms (5 s) before a timed popup menu closes itself.
     */
    private static final long MENU_TIMEOUT = 5000L;
    private AudioSyncServer audioSyncServer;
    private PopupMenu popupMenu;
    /**
     * Created on the first timed menu open and reused, so removeCallbacks can find the pending
     * instance.
     */
    private Runnable menuTimeoutRunnable;
    private LocalMovie localMovie;
    private File videoFile;
    private int orientation;
    /**
     * Current video position, written by every moveTo method and read by the click listeners and
     * the fullscreen menu item.
     */
    private Location location;
    private LinearLayout layoutLeft;
    private LinearLayout layoutMiddle;
    private LinearLayout layoutRight;
    private LinearLayout layoutTop;
    private LinearLayout layoutCenter;
    private LinearLayout layoutBottom;
    private TextView timecodeText;
    private VideoView videoView;
    private GestureDetector gestureDetector;
    private MovieServer movieServer;
    private Handler audioSyncServerHandler;
    private Handler movieServerHandler;
    /**
     * Set only when the VideoView reports the video prepared, and null before that.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Boolean intent extra; when true the app usage count is not incremented.
     */
    private static final String FIELD_TEST = "test";

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        MovieReadingApplication.disableNavigationUI(getWindow());
        // the Epson Moverio additionally gets the window flag 0x80000000
        final int flags = MovieReadingApplication.isEpsonMoverio() ?
            0x80000000 | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON :
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setFlags(flags, flags);
        setContentView(R.layout.video_activity);
        // -1 is getIntExtra's default, so it marks a missing movie id.
        final int localMovieId = getIntent().getIntExtra("LOCAL_MOVIE_ID", -1);
        if (localMovieId == -1)
        {
            throw new AssertionError("localMovieId == -1");
        }
        localMovie = LocalMovie.load(localMovieId);
        final LocalSupport[] localSupportArray = LocalSupport.loadAll(Objects.requireNonNull(localMovie).getMovieId());
        final String type = getIntent().getStringExtra("type");
        final String code = getIntent().getStringExtra("code");
        LocalSupport selectedSupport = null;
        // A null type or code extra never matches, because equals returns false for null; with
        // several matches the last one wins.
        for (final LocalSupport localSupport : localSupportArray)
        {
            if (localSupport.getType().equals(type) && localSupport.getCode().equals(code))
            {
                selectedSupport = localSupport;
            }
        }
        if (selectedSupport == null)
        {
            // With no matching support the activity ends before any UI or server is created;
            // onDestroy therefore must not assume they exist.
            finish();
            return;
        }
        loadUI();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        if (!getIntentTestMode())
        {
            MovieReadingApplication.incrementAppUsageCount();
        }
        audioSyncServer = new AudioSyncServer();
        audioSyncServer.setReferenceFilePath(localMovie.getIndexFile().getAbsolutePath());
        // The handler fields are kept so onDestroy can remove the same instances.
        audioSyncServer.addHandler(audioSyncServerHandler = new AudioSyncServerHandler(this));
        movieServer = new MovieServer(audioSyncServer);
        movieServer.addHandler(movieServerHandler = new MovieServerHandler(this));
        movieServer.start(localMovie, selectedSupport);
        audioSyncServer.startSync();
        // Must be set before startVideoFile below, which reads it.
        this.videoFile = selectedSupport.getContentsFile();
        orientation = getResources().getConfiguration().orientation;
        // Portrait centres the video and landscape puts it bottom right; any other orientation
        // keeps the bottom-right placement loadUI already made.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            moveToCenter();
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            moveToBottomRight();
        }
        startVideoFile();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on first display and again on each return after onStop.
        videoView.start();
    }

    @Override
    protected void onStop()
    {
        // Only the sync stops here; it starts again from the menu when the screen comes back.
        audioSyncServer.stopSync();
        videoView.stopPlayback();
        // Pending menu timeouts are removed, so closePopupMenu does not run on a stopped screen.
        clearMenuTimeoutRunnable();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        if (audioSyncServer != null)
        {
            // The servers are released here and set to null; onMoviePeriodicEvent checks for null
            // to ignore late events after destroy.
            audioSyncServer.stopSync();
            audioSyncServer.removeHandler(audioSyncServerHandler);
            audioSyncServer = null;
            movieServer.stop();
            movieServer.removeHandler(movieServerHandler);
            movieServer = null;
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Same rule as onCreate, so rotating to landscape resets any corner chosen by the user to
        // bottom right.
        orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            moveToCenter();
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            moveToBottomRight();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_MENU:
                openPopupMenuWithOptionalTimeout();
                return true;
            // Search and D-pad keys are consumed without action so their default handling does not
            // run.
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Back never finishes directly; the prompt decides.
        MovieReadingApplication.createFinishPrompt(this, this, R.string.dialog_prompt_return_to_previous, R.string.button_yes, R.string.button_no).show();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onTouchEvent(final MotionEvent motionEvent)
    {
        // Touches go to the gesture detector first; only events it leaves unconsumed reach the
        // default handling.
        return gestureDetector.onTouchEvent(motionEvent) || super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_item_back:
                onBackPressed();
                break;
            case R.id.menu_item_fullscreen:
                // Toggles between centre and bottom right; from any other corner it goes to the
                // centre.
                if (location == Location.CENTER)
                {
                    moveToBottomRight();
                }
                else
                {
                    moveToCenter();
                }
                break;
            case R.id.menu_item_pause_or_resume:
                if (audioSyncServer.isMoviePaused())
                {
                    movieServer.resumeMovie();
                }
                else
                {
                    movieServer.pauseMovie();
                }
                break;
            case R.id.menu_item_sync:
                // Sync restarts only while playing, matching openPopupMenu, which disables this
                // item when paused.
                if (!audioSyncServer.isMoviePaused())
                {
                    audioSyncServer.startSync();
                }
                break;
        }
        // Re-applies immersive mode after every item.
        configureFullScreen();
        return true;
    }

    @Override
    public void onPanelClosed(final int featureId, final Menu menu)
    {
        super.onPanelClosed(featureId, menu);
        // Closing the menu by any means cancels its pending timeout.
        clearMenuTimeoutRunnable();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
    }

    // ui
    private void loadUI()
    {
        layoutLeft = findViewById(R.id.layout_left);
        layoutMiddle = findViewById(R.id.layout_middle);
        layoutRight = findViewById(R.id.layout_right);
        layoutTop = findViewById(R.id.layout_top);
        layoutCenter = findViewById(R.id.layout_center);
        layoutBottom = findViewById(R.id.layout_bottom);
        final View viewTopLeft = findViewById(R.id.view_top_left);
        final View viewTopRight = findViewById(R.id.view_top_right);
        final View viewBottomLeft = findViewById(R.id.view_bottom_left);
        final View viewBottomRight = findViewById(R.id.view_bottom_right);
        final View viewTop = findViewById(R.id.view_top);
        final View viewBottom = findViewById(R.id.view_bottom);
        videoView = findViewById(R.id.video_view);
        // mediaPlayer stays null until this fires; seekToTime and onAudioSyncChanged call it
        // directly.
        videoView.setOnPreparedListener(mediaPlayer -> { Log.i("MovieReading", "loadUI: mediaPlayer = " + mediaPlayer); VideoActivity.this.mediaPlayer = mediaPlayer; });
        timecodeText = findViewById(R.id.timecode_text);
        timecodeText.setText("");
        viewTopLeft.setOnClickListener(view -> moveToTopLeft());
        viewTopRight.setOnClickListener(view -> moveToTopRight());
        viewBottomLeft.setOnClickListener(view -> moveToBottomLeft());
        viewBottomRight.setOnClickListener(view -> moveToBottomRight());
        // Moves from a bottom corner to the top corner on the same side; from the top row or the
        // centre it does nothing.
        viewTop.setOnClickListener(view ->
        {
            switch (location)
            {
                case BOTTOM_LEFT:
                    moveToTopLeft();
                    break;
                case BOTTOM_RIGHT:
                    moveToTopRight();
                    break;
            }
        });
        // Mirror of the top strip: top corners move down on the same side, other positions are
        // left as they are.
        viewBottom.setOnClickListener(view ->
        {
            switch (location)
            {
                case TOP_LEFT:
                    moveToBottomLeft();
                    break;
                case TOP_RIGHT:
                    moveToBottomRight();
                    break;
            }
        });
        // Anchored to the timecode text, so the menu opens next to it.
        popupMenu = new PopupMenu(this, timecodeText);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.menu_video);
        gestureDetector = new GestureDetector(VideoActivity.this, new GestureAdapter()
        {
            @Override
            public boolean onSingleTapUp(final MotionEvent e)
            {
                openPopupMenuWithOptionalTimeout();
                return true;
            }

            @Override
            public void onLongPress(final MotionEvent e)
            {
                // A long press stops audio sync; the menu's sync item starts it again.
                audioSyncServer.stopSync();
            }
        });
        // Gives location a value before any click listener switches on it, since switching on a
        // null enum throws NullPointerException.
        moveToBottomRight();
    }

    enum Location
    {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER,
    }

    /**
     * Every position keeps layoutMiddle and layoutCenter visible. The centre hides all four outer
     * containers, and each corner shows the two outer containers on the sides opposite it and
     * hides the other two.
     */
    private void moveToCenter()
    {
        layoutLeft.setVisibility(View.GONE);
        layoutMiddle.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.GONE);
        layoutTop.setVisibility(View.GONE);
        layoutCenter.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        location = Location.CENTER;
    }

    private void moveToTopLeft()
    {
        layoutLeft.setVisibility(View.GONE);
        layoutMiddle.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.VISIBLE);
        layoutTop.setVisibility(View.GONE);
        layoutCenter.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        location = Location.TOP_LEFT;
    }

    private void moveToTopRight()
    {
        layoutLeft.setVisibility(View.VISIBLE);
        layoutMiddle.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.GONE);
        layoutTop.setVisibility(View.GONE);
        layoutCenter.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        location = Location.TOP_RIGHT;
    }

    private void moveToBottomLeft()
    {
        layoutLeft.setVisibility(View.GONE);
        layoutMiddle.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.VISIBLE);
        layoutTop.setVisibility(View.VISIBLE);
        layoutCenter.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        location = Location.BOTTOM_LEFT;
    }

    private void moveToBottomRight()
    {
        layoutLeft.setVisibility(View.VISIBLE);
        layoutMiddle.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.GONE);
        layoutTop.setVisibility(View.VISIBLE);
        layoutCenter.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        location = Location.BOTTOM_RIGHT;
    }

    @Override
    public void onMoviePeriodicEvent()
    {
        if (audioSyncServer == null)
        {
            return;
        }
        // The timecode is red while the sync thread runs and grey otherwise.
        if (audioSyncServer.isAudioSyncThreadAlive())
        {
            timecodeText.setTextColor(Color.parseColor("#FF0000"));
        }
        else
        {
            timecodeText.setTextColor(Color.parseColor("#666666"));
        }
        final StringBuilder builder = new StringBuilder();
        final long movieTime = audioSyncServer.getMovieTime();
        double movieRatio = audioSyncServer.getMovieRatio();
        // Any ratio other than exactly 1.0 means the speed is being corrected, so the time is
        // marked with bullets.
        if (movieRatio != 1.0)
        {
            builder.append(String.format("\u2022 %s \u2022", Timecode.msToString(movieTime)));
        }
        else
        {
            builder.append(Timecode.msToString(movieTime));
        }
        if (audioSyncServer.isMoviePaused())
        {
            builder.append(' ').append(getString(R.string.txt_paused));
        }
        timecodeText.setText(builder.toString());
    }

    @Override
    public void onMovieStarted()
    {
        // The long movie time is cast to int, which holds up to 2,147,483,647 ms, about 596 hours.
        seekToTime((int)audioSyncServer.getMovieTime());
        videoView.start();
    }

    @Override
    public void onMoviePaused()
    {
        videoView.pause();
    }

    @Override
    public void onMovieResumed()
    {
        seekToTime((int)audioSyncServer.getMovieTime());
        videoView.start();
    }

    private void postMenuTimeoutRunnable()
    {
        // The runnable is made once and reused so clearMenuTimeoutRunnable can remove it by
        // identity.
        if (menuTimeoutRunnable == null)
        {
            menuTimeoutRunnable = this::closePopupMenu;
        }
        // Removing the pending post first restarts the 5 s window when the menu is reopened.
        clearMenuTimeoutRunnable();
        // Posted on the movie server handler, so it runs on that handler's looper.
        movieServerHandler.postDelayed(menuTimeoutRunnable, MENU_TIMEOUT);
    }

    private void clearMenuTimeoutRunnable()
    {
        // Null until the first timed menu open, when nothing can be pending yet.
        if (menuTimeoutRunnable != null)
        {
            movieServerHandler.removeCallbacks(menuTimeoutRunnable);
        }
    }

    private boolean getIntentTestMode()
    {
        return getIntent().getBooleanExtra(FIELD_TEST, false);
    }

    private void openPopupMenu()
    {
        final Menu menu = popupMenu.getMenu();
        menu.findItem(R.id.menu_item_back).setEnabled(true);
        menu.findItem(R.id.menu_item_pause_or_resume).setEnabled(true);
        // Sync is offered only while playing; the pause item shows resume or pause with the
        // matching icon.
        menu.findItem(R.id.menu_item_sync).setEnabled(!audioSyncServer.isMoviePaused());
        if (audioSyncServer.isMoviePaused())
        {
            menu.findItem(R.id.menu_item_pause_or_resume).setTitle(R.string.menu_item_resume);
            menu.findItem(R.id.menu_item_pause_or_resume).setIcon(R.drawable.menu_resume);
        }
        else
        {
            menu.findItem(R.id.menu_item_pause_or_resume).setTitle(R.string.menu_item_pause);
            menu.findItem(R.id.menu_item_pause_or_resume).setIcon(R.drawable.menu_pause);
        }
        popupMenu.show();
        configureFullScreen();
    }

    private void closePopupMenu()
    {
        popupMenu.dismiss();
        configureFullScreen();
    }

    private void openPopupMenuWithTimeout()
    {
        postMenuTimeoutRunnable();
        openPopupMenu();
    }

    private void openPopupMenuWithOptionalTimeout()
    {
        // On the Epson Moverio the menu stays open with no timeout.
        if (MovieReadingApplication.isEpsonMoverio())
        {
            openPopupMenu();
        }
        else
        {
            openPopupMenuWithTimeout();
        }
    }

    private void startVideoFile()
    {
        // The absolute path is turned into a file URI string for the VideoView.
        videoView.setVideoPath("file://" + videoFile.getAbsolutePath());
    }

    protected void configureFullScreen()
    {
        // Hides the navigation bar in sticky immersive mode; called after opening and closing the
        // menu and after item clicks.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onAudioSyncStart()
    {
    }

    @Override
    public void onAudioSyncChanged()
    {
        final long movieTime = audioSyncServer.getMovieTime();
        // No speed change or seek once the synced time reaches the video's end, e.g. time
        // 5,400,000 ms with duration 5,400,000 ms.
        if (movieTime >= videoView.getDuration())
        {
            return;
        }
        // PlaybackParams exists from API 23; on older versions only the seek happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final PlaybackParams params = new PlaybackParams();
            params.setSpeed(audioSyncServer.getMovieRatio());
            mediaPlayer.setPlaybackParams(params);
        }
        seekToTime((int)movieTime);
    }

    private void seekToTime(final int movieTime)
    {
        // SEEK_CLOSEST (API 26+) seeks to the frame closest to the time rather than to a sync
        // frame; older versions use the single-argument seekTo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mediaPlayer.seekTo(movieTime, MediaPlayer.SEEK_CLOSEST);
        }
        else
        {
            mediaPlayer.seekTo(movieTime);
        }
    }

    @Override
    public void onAudioSyncEnd()
    {
    }
}
