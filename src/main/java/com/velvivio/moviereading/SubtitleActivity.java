/*
 * Shows timed subtitles for a locally stored movie in a full-screen view and lets the viewer
 * adjust, pause and resync them. onCreate loads the movie and its "sdb" subtitle supports, builds
 * the views, then wires an AudioSyncServer into a SubtitleServer and starts syncing. Callbacks
 * from those servers drive the subtitle text, the timecode line and the wait message. Keys, taps
 * and a popup menu change text size, bottom margin, language and pause state. Each adjustment goes
 * through finalizeChanges, which saves the margin, flashes a placeholder and re-lays out the
 * subtitle view.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epson.moverio.btcontrol.Bt3sCustomKey;
import com.epson.moverio.btcontrol.UIControl;
import com.velvivio.audio.AudioSyncServer;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.Subtitle;
import com.velvivio.moviereading.misc.Timecode;
import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SubtitleActivity extends Activity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
				   PopupMenu.OnMenuItemClickListener,
				   IMovieServerHandler,
				   IAudioSyncServerHandler,
				   ISubtitleServerHandler
{
	/**
	 * Manual text-size bounds and step in dip. Arrow keys move subtitleTextSize by 5 and clamp it
	 * to 20..80.
	 */
	private static final int SUBTITLE_TEXT_SIZE_MIN = 20;
	private static final int SUBTITLE_TEXT_SIZE_STEP = 5;
	private static final int SUBTITLE_TEXT_SIZE_MAX = 80;
	/**
	 * Step for bottomMargin, which is kept in dip and converted to pixels with the display
	 * density.
	 */
	private static final int MARGIN_STEP = 10;
	private static final long MENU_TIMEOUT = 5000;
	/**
	 * How long, in milliseconds, the placeholder stays visible after a size or position change.
	 */
	private static final long PLACEHOLDER_TIMEOUT = 1000;
	private static final int VIBRATION_LENGTH = 50;
	private static final int REQUEST_CODE_SELECT_LANGUAGE = 0;
	private static final String PLACEHOLDER_TEXT = "[MovieReading]";
	/**
	 * Search range for the automatic size fit: sizes 8 through 255 are tried.
	 */
	private static final int TEXT_DIP_MIN = 8;
	private static final int TEXT_DIP_MAX = 256;
	/**
	 * Pixel padding added to each measured line width while looking for the widest line.
	 */
	private static final float SUBTITLE_MARGIN = 16;
	/**
	 * Percent of the display width left unused for each font-size preference. Larger fonts reserve
	 * less, so the fitted text gets bigger.
	 */
	private static final int MARGIN_PERCENT_SMALL = 30;
	private static final int MARGIN_PERCENT_MEDIUM = 10;
	private static final int MARGIN_PERCENT_LARGE = 1;

	private static final String FIELD_TEST = "test";

	/**
	 * Set true when syncing starts or the movie starts or resumes. onMoviePeriodicEvent clears it
	 * and decides whether the wait message shows.
	 */
	private boolean displayWaitMessage;
	private LocalMovie localMovie;
	/**
	 * Only supports of type "sdb". Filled in onCreate and used for language matching and for width
	 * measurement.
	 */
	private LocalSupport[] supports;
	private LocalSupport localSupport;
	private Handler audioSyncServerHandler;
	private AudioSyncServer audioSyncServer;
	/**
	 * Besides passing subtitle-server events, this Handler runs the menu-timeout and placeholder
	 * timers.
	 */
	private Handler subtitleServerHandler;
	private SubtitleServer subtitleServer;
	/**
	 * Text of the active subtitle, or "" when none is shown. An empty value is what lets the
	 * placeholder appear.
	 */
	private String currentSubtitle;
	private boolean hapticFeedback;
	private boolean subtitlePlaceholderActive;
	private Runnable subtitlePlaceholderCleanupRunnable;
	private GestureDetector gestureDetector;
	private PopupMenu popupMenu;
	private Runnable menuTimeoutRunnable;
	/**
	 * Set only on BT350-compatible devices. They are used only behind the same check in onStart
	 * and onStop.
	 */
	private UIControl bt3sUiControl;
	private Bt3sCustomKey bt3sCustomKey;
	private BroadcastReceiver powerReceiver;
	/**
	 * Distance of the subtitle from the bottom in dip. Persisted as a string preference and
	 * applied only on Moverio.
	 */
	private int bottomMargin;
	private TextView subtitleText;
	private TextView timecodeText;
	private TextView waitMessageText;
	private int subtitleTextSize;
	private String fontSize;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boolean isEpsonMoverio;
		SharedPreferences preferences;
		int localMovieId;
		int flags;

		super.onCreate(savedInstanceState);

		MovieReadingApplication.disableNavigationUI(getWindow());

		isEpsonMoverio = MovieReadingApplication.isEpsonMoverio();

		flags = (isEpsonMoverio ?
			WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS : 0) |
			WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flags, flags);

		setContentView(R.layout.subtitle_activity);

		// The launching intent must carry LOCAL_MOVIE_ID, otherwise the activity fails right away.
		localMovieId = getIntent().getIntExtra("LOCAL_MOVIE_ID", -1);
		if (localMovieId == -1) throw new AssertionError("localMovieId == -1");

		localMovie = LocalMovie.load(localMovieId);
		List<LocalSupport> allSupports = LocalSupport.loadCollection(localMovie.getMovieId());

		List<LocalSupport> subtitleSupports = new ArrayList<>();
		// Keep only "sdb" supports. Later language matches and width measuring see only these.
		for (LocalSupport support : allSupports)
		{
			if (support.getType().equals("sdb"))
			{
				subtitleSupports.add(support);
			}
		}
		supports = subtitleSupports.toArray(new LocalSupport[0]);

		String type = getIntent().getStringExtra("type");
		String code = getIntent().getStringExtra("code");
		localSupport = null;
		// If several supports match, the last one wins. localSupport stays null when none match,
		// for example when the type extra is not "sdb".
		for (LocalSupport support : supports)
		{
			if (support.getType().equals(type) && support.getCode().equals(code))
			{
				localSupport = support;
			}
		}

		displayWaitMessage = true;
		// loadUI must run before detectSubtitleTextSize and updateSubtitleLayout, which use the
		// views it looks up.
		loadUI();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);

		if (MovieReadingApplication.isEpsonBT350Compatible())
		{
			bt3sCustomKey = new Bt3sCustomKey(this);
			bt3sUiControl = new UIControl(this);
		}

		// fontSize has to be read before detectSubtitleTextSize below, because
		// computeSubtitleTextSizeFromString switches on it.
		fontSize = preferences.getString(MovieReadingSettings.PREF_FONT_SIZE, MovieReadingSettings.DEFAULT_FONT_SIZE);
		hapticFeedback = preferences.getBoolean(MovieReadingSettings.PREF_HAPTIC_FEEDBACK, MovieReadingSettings.DEFAULT_HAPTIC_FEEDBACK);
		bottomMargin = getBottomMargin();

		// Launches with the "test" extra set to true do not count toward app usage.
		if (!getIntentTestMode())
		{
			MovieReadingApplication.incrementAppUsageCount();
		}

		// The audio sync server is built with the movie's index file as its reference. The
		// subtitle server is built on top of it, so its timing follows the sync server.
		audioSyncServer = new AudioSyncServer();
			audioSyncServer.setReferenceFilePath(localMovie.getIndexFile().getAbsolutePath());
		audioSyncServerHandler = new AudioSyncServerHandler(this);
			audioSyncServer.addHandler(audioSyncServerHandler);
		subtitleServerHandler = new SubtitleServerHandler(this);
		subtitleServer = new SubtitleServer(audioSyncServer);
			subtitleServer.addHandler(subtitleServerHandler);
			subtitleServer.start(localMovie, localSupport);

		audioSyncServer.startSync();
		currentSubtitle = "";
		subtitlePlaceholderActive = false;
		detectSubtitleTextSize();
		updateSubtitleLayout();

		// In theater mode, plugging in the charger ends the activity.
		powerReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (MovieReadingApplication.isTheaterMode()
					&& Intent.ACTION_POWER_CONNECTED.equals(Objects.requireNonNull(intent.getAction())))
				{
					SubtitleActivity.this.finish();
				}
			}
		};

		registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (MovieReadingApplication.isEpsonBT350Compatible())
		{
			// Locks hardware keys while the activity is visible. onStop undoes it under the same
			// device check.
			enableTheaterLockdown();
		}
	}

	@Override
	protected void onStop()
	{
		if (MovieReadingApplication.isEpsonBT350Compatible())
		{
			disableTheaterLockdown();
		}
		// Syncing stops whenever the activity leaves the screen. The pending menu timeout is
		// cancelled so it does not fire afterwards.
		audioSyncServer.stopSync();
		clearMenuTimeoutRunnable();

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(powerReceiver);

		audioSyncServer.stopSync();
		audioSyncServer.removeHandler(audioSyncServerHandler);
			// The servers are nulled after their handlers are removed. onMoviePeriodicEvent and
			// isAudioSyncThreadAlive check for null.
			audioSyncServer = null;
		subtitleServer.removeHandler(subtitleServerHandler);
			subtitleServer.stop();
			subtitleServer = null;
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A new screen size or orientation changes the available width, so the fitted text size is
		// recomputed.
		detectSubtitleTextSize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Every handled key consumes the event. UP reaches the shared return true through
			// break, while the others return directly.
			case KeyEvent.KEYCODE_DPAD_UP:
				this.moveSubtitleUp();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				this.moveSubtitleDown();
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				this.decreaseSubtitleTextSize();
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this.increaseSubtitleTextSize();
				return true;

			case KeyEvent.KEYCODE_DPAD_CENTER:
				this.resetSubtitle();
				return true;

			case KeyEvent.KEYCODE_MENU:
				this.openPopupMenuWithOptionalTimeout();
				return true;

			// The hardware back key opens the menu instead of leaving. Leaving goes through the
			// menu's back item and onBackPressed.
			case KeyEvent.KEYCODE_BACK:
				this.openPopupMenuWithOptionalTimeout();
				return true;

			case KeyEvent.KEYCODE_SEARCH:
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Asks before leaving. The callback hides the navigation UI again, which showing the
		// dialog can bring back.
		MovieReadingApplication.createFinishPromptEx(this, this, R.string.dialog_prompt_return_to_previous,
			R.string.button_yes, R.string.button_no, () -> MovieReadingApplication.disableNavigationUI(this.getWindow())
		).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null) return;

		// After a language is chosen the subtitle support is switched and syncing restarts.
		// Results without data are ignored.
		if (requestCode == REQUEST_CODE_SELECT_LANGUAGE && resultCode == RESULT_OK)
		{
			this.selectSubtitleLanguage(data.getStringExtra(SubtitleLanguageSelectionActivity.FIELD_CODE));
			audioSyncServer.startSync();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_item_sync:
				// Resync is ignored while the movie is paused. Otherwise the wait message is armed
				// and syncing restarts.
				if (!audioSyncServer.isMoviePaused())
				{
					displayWaitMessage = true;
					audioSyncServer.startSync();
				}
				break;

			case R.id.menu_item_language:
				this.selectLanguage();
				break;

			case R.id.menu_item_pause_or_resume:
				if (audioSyncServer.isMoviePaused())
				{
					subtitleServer.resumeMovie();
				}
				else
				{
					subtitleServer.pauseMovie();
				}
				break;

			case R.id.menu_item_back:
				this.onBackPressed();
				break;
		}

		// Re-hides the system bars after any menu choice, since the popup can make them reappear.
		configureFullScreen();

		return true;
	}

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// On Moverio any preference change turns haptic feedback off. Elsewhere only a change to
		// the haptic key is read back.
		if (MovieReadingApplication.isEpsonMoverio())
		{
			hapticFeedback = false;
		}
		else
		{
			if (key.equals(MovieReadingSettings.PREF_HAPTIC_FEEDBACK))
			{
				hapticFeedback = sharedPreferences.getBoolean(MovieReadingSettings.PREF_HAPTIC_FEEDBACK, MovieReadingSettings.DEFAULT_HAPTIC_FEEDBACK);
			}
		}
	}

	@Override public void onAudioSyncChanged() {}

	@Override public void onAudioSyncStart() { this.updateSubtitleLayout(); }

	@Override public void onAudioSyncEnd() { this.updateSubtitleLayout(); }

	@Override
	public void onMoviePeriodicEvent()
	{
		// The servers are nulled in onDestroy, so late periodic events end here.
		if (audioSyncServer == null) return;

		if (isAudioSyncThreadAlive())
		{
			// Red timecode while the audio sync thread runs, grey otherwise.
			timecodeText.setTextColor(Color.parseColor("#FF0000"));
		}
		else
		{
			timecodeText.setTextColor(Color.parseColor("#666666"));
		}

		StringBuilder sb = new StringBuilder();
		long moviePosition = audioSyncServer.getMovieTime();
		double movieRatio = audioSyncServer.getMovieRatio();

		// A ratio other than 1.0 adds bullets around the timecode. For example 01:02:03 would show
		// as "• 01:02:03 •".
		if (movieRatio != 1.0)
		{
			sb.append(String.format("• %s •", Timecode.msToString(moviePosition)));
		}
		else
		{
			sb.append(Timecode.msToString(moviePosition));
		}

		if (audioSyncServer.isMoviePaused())
		{
			sb.append(' ').append(getString(R.string.txt_paused));
		}

		if (MovieReadingApplication.isEpsonMoverio())
		{
			if (isAudioSyncThreadAlive())
			{
				timecodeText.setVisibility(View.VISIBLE);
			}
			else
			{
				timecodeText.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			timecodeText.setVisibility(View.VISIBLE);
		}

		timecodeText.setText(sb.toString());

		// The wait message can stay only on non-Moverio devices while the sync thread is alive.
		// Otherwise the flag is cleared on every tick.
		if (MovieReadingApplication.isEpsonMoverio() || !isAudioSyncThreadAlive())
		{
			displayWaitMessage = false;
		}

		waitMessageText.setVisibility(displayWaitMessage ? View.VISIBLE : View.INVISIBLE);
	}

	@Override public void onMoviePaused() {}

	@Override
	public void onMovieStarted()
	{
		displayWaitMessage = true;
	}

	@Override
	public void onMovieResumed()
	{
		displayWaitMessage = true;
	}

	@Override
	public void onSubtitleSet(String subtitle)
	{
		currentSubtitle = subtitle;
		this.updateSubtitleTextWithOptionalPlaceholder();
		// A 50 ms vibration on each new subtitle when haptic feedback is on. Clearing a subtitle
		// does not vibrate.
		if (hapticFeedback)
		{
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_LENGTH);
		}
	}

	@Override
	public void onSubtitleClear()
	{
		currentSubtitle = "";
		this.updateSubtitleTextWithOptionalPlaceholder();
	}

	private void loadUI()
	{
		subtitleText = findViewById(R.id.subtitle_text);
			// Two fixed lines keep the view's height steady as subtitles change.
			subtitleText.setLines(2);
			subtitleText.setText("");
		timecodeText = findViewById(R.id.timecode_text);
			timecodeText.setText("");
		waitMessageText = findViewById(R.id.wait_message_text);

		popupMenu = new PopupMenu(this, timecodeText);
			popupMenu.setOnMenuItemClickListener(this);
			popupMenu.inflate(R.menu.menu_subtitle);

		gestureDetector = new GestureDetector(this, new GestureAdapter()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e) { SubtitleActivity.this.openPopupMenuWithOptionalTimeout(); return true; }

			// A long press stops syncing. A single tap opens the menu.
			@Override
			public void onLongPress(MotionEvent e) { SubtitleActivity.this.audioSyncServer.stopSync(); }
		});
	}

	private boolean isAudioSyncThreadAlive()
	{
		return audioSyncServer != null && audioSyncServer.isAudioSyncThreadAlive();
	}

	private void selectSubtitleLanguage(String language)
	{
		localSupport = null;
		// Matches by code only, within the "sdb" supports. If nothing matches, the server keeps
		// its current support, but localSupport is left null.
		for (LocalSupport support : supports)
		{
			if (support.getCode().equals(language))
			{
				localSupport = support;
			}
		}

		if (localSupport != null)
		{
			subtitleServer.setLocalSupport(localSupport);
		}
	}

	private void updateSubtitleTextWithOptionalPlaceholder()
	{
		// The placeholder replaces only an empty subtitle. It shows while the post-change timer
		// runs or always in the Moverio test setup.
		boolean placeholderIsActive = subtitlePlaceholderActive || MovieReadingApplication.isEpsonMoverioTest();
		if (placeholderIsActive && currentSubtitle.length() == 0)
		{
			subtitleText.setText(PLACEHOLDER_TEXT);
		}
		else
		{
			// Newlines become <br> because Html.fromHtml collapses plain line breaks;
			// FROM_HTML_MODE_COMPACT is the flags value passed to the API 24 and later overload.
			String text = currentSubtitle.replace("\n", "<br>");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				subtitleText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
			}
			else
			{
				//noinspection deprecation
				subtitleText.setText(Html.fromHtml(text));
			}
		}
	}

	/**
	 * Shared tail of every size or position change. Only the bottom margin is saved, while the
	 * text size lasts for this session alone.
	 */
	private void finalizeChanges()
	{
		this.savePreferences();
		this.enableSubtitlePlaceholder();
		this.updateSubtitleLayout();
	}

	private void resetSubtitle()
	{
		// Reset puts the margin back to 0 and refits the text size to the widest line instead of
		// using a fixed default.
		this.bottomMargin = 0;
		this.detectSubtitleTextSize();
		this.finalizeChanges();
	}

	private void decreaseSubtitleTextSize()
	{
		// Clamped step down. For example 22 - 5 = 17 becomes 20, and 25 becomes 20.
		int size = this.subtitleTextSize - SUBTITLE_TEXT_SIZE_STEP;
		if (size >= SUBTITLE_TEXT_SIZE_MIN) subtitleTextSize = size;
		else subtitleTextSize = SUBTITLE_TEXT_SIZE_MIN;

		this.finalizeChanges();
	}

	private void increaseSubtitleTextSize()
	{
		// Clamped step up. For example 78 + 5 = 83 becomes 80.
		int size = this.subtitleTextSize + SUBTITLE_TEXT_SIZE_STEP;
		if (size <= SUBTITLE_TEXT_SIZE_MAX) subtitleTextSize = size;
		else subtitleTextSize = SUBTITLE_TEXT_SIZE_MAX;

		this.finalizeChanges();
	}

	private void moveSubtitleDown()
	{
		// The margin only drops when at least one step is left, so it never goes negative. A
		// margin of 5 stays at 5.
		if (this.bottomMargin >= MARGIN_STEP) this.bottomMargin -= MARGIN_STEP;

		this.finalizeChanges();
	}

	private void moveSubtitleUp()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts the dip margin to pixels before comparing with the screen. With density 2, a
		// margin of 100 is 200 px. Moving up stops once that reaches the screen height minus the
		// text height.
		int bottomMarginPx = (int)(this.bottomMargin * metrics.density);
		if (bottomMarginPx < metrics.heightPixels - subtitleText.getHeight())
			this.bottomMargin += MARGIN_STEP;

		this.finalizeChanges();
	}

	private void savePreferences()
	{
		PreferenceManager.getDefaultSharedPreferences(this)
			.edit()
			.putString(MovieReadingSettings.PREF_BOTTOM_MARGIN, Integer.toString(bottomMargin))
			.apply();
	}

	private int getBottomMargin()
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string, so it is parsed here. A non-numeric stored value
		// would throw.
		return Integer.parseInt(defaultSharedPreferences.getString(MovieReadingSettings.PREF_BOTTOM_MARGIN, MovieReadingSettings.DEFAULT_BOTTOM_MARGIN));
	}

	private void selectLanguage()
	{
		Intent intent = new Intent(this, SubtitleLanguageSelectionActivity.class);
			intent.putExtra("LOCAL_MOVIE_ID", localMovie.getMovieId());

		startActivityForResult(intent, REQUEST_CODE_SELECT_LANGUAGE);
	}

	private void updateSubtitleLayout()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

		// On Moverio the text sits above the timecode while syncing runs, otherwise at the bottom.
		// Elsewhere it is centred vertically.
		if (MovieReadingApplication.isEpsonMoverio())
		{
			if (isAudioSyncThreadAlive())
			{
				params.addRule(RelativeLayout.ABOVE, R.id.timecode_text);
			}
			else
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		}
		else
		{
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The bottom margin is applied only on Moverio, where the text is anchored to the bottom.
		if (MovieReadingApplication.isEpsonMoverio())
		{
			params.bottomMargin = (int)(this.bottomMargin * metrics.density);
		}

		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleTextSize);
		subtitleText.setLayoutParams(params);
	}

	private void detectSubtitleTextSize()
	{
		// The widest line across all subtitle tracks decides the size, so every subtitle fits on
		// one line at that size.
		String lineOfMaximumLength = this.getWidestSubtitleString();
		int textSize = this.computeSubtitleTextSizeFromString(lineOfMaximumLength);

		subtitleTextSize = textSize;
		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

	private String getWidestSubtitleString()
	{
		/* iterate through all subtitles of all supports and get the line that is the widest */
		String widestLine = "";
		TextPaint textPaint = subtitleText.getPaint();
		// The same padding is added to every width, so it does not change which line wins. Ties
		// keep the first line found, and the result is "" when there are no subtitles.
		float max = textPaint.measureText(widestLine) + SUBTITLE_MARGIN;
		for (LocalSupport support : supports)
		{
			// Loads and measures every subtitle of every "sdb" support with the current paint,
			// which can take time for long tracks.
			for (Subtitle subtitle : MovieReadingApplication.loadSubtitles(support))
			{
				for (String line : subtitle.text.split("\n"))
				{
					float lineWidth = subtitleText.getPaint().measureText(line) + SUBTITLE_MARGIN;
					if (lineWidth > max)
					{
						widestLine = line;
						max = lineWidth;
					}
				}
			}
		}

		return widestLine;
	}

	private int computeSubtitleTextSizeFromString(String maxLengthLine)
	{
		int percent;

		CharSequence initialText = subtitleText.getText();
		switch (fontSize)
		{
			case MovieReadingSettings.FONT_SIZE_SMALL:
				percent = MARGIN_PERCENT_SMALL;
				break;

			case MovieReadingSettings.FONT_SIZE_LARGE:
				percent = MARGIN_PERCENT_LARGE;
				break;

			case MovieReadingSettings.FONT_SIZE_MEDIUM:
				percent = MARGIN_PERCENT_MEDIUM;
				break;

			default:
				percent = 0;
				break;
		}

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Usable width is the display width minus the reserved percent. A 1280 px display with 10%
		// gives 1280 - 128 = 1152 px.
		int maxSubtitleWidth = displayMetrics.widthPixels - (percent * displayMetrics.widthPixels) / 100;

		// Grows the size one dip at a time and returns the last size that still fit. If size 8 is
		// already too wide it returns 7. If even 255 fits, including an empty line, it returns 0.
		for (int i = TEXT_DIP_MIN; i < TEXT_DIP_MAX; i++)
		{
			subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
			if (subtitleText.getPaint().measureText(maxLengthLine) >= maxSubtitleWidth)
			{
				// Puts back the text read before the loop. The view is left at the last tried size
				// until detectSubtitleTextSize sets the result.
				subtitleText.setText(initialText);
				return i - 1;
			}
		}

		subtitleText.setText(initialText);

		return 0;
	}

	protected void configureFullScreen()
	{
		getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	private void postMenuTimeoutRunnable()
	{
		if (menuTimeoutRunnable == null)
		{
			menuTimeoutRunnable = this::closePopupMenu;
		}

		// Cancels any pending timeout before posting, so only one close is ever queued, 5 s after
		// the latest open.
		this.clearMenuTimeoutRunnable();
		subtitleServerHandler.postDelayed(menuTimeoutRunnable, MENU_TIMEOUT);
	}

	private void clearMenuTimeoutRunnable()
	{
		if (menuTimeoutRunnable != null) subtitleServerHandler.removeCallbacks(menuTimeoutRunnable);
	}

	private void enableSubtitlePlaceholder()
	{
		if (subtitlePlaceholderCleanupRunnable == null)
		{
			// Runs after the placeholder timeout and shows the current subtitle again.
			subtitlePlaceholderCleanupRunnable = () -> {
				subtitlePlaceholderActive = false;
				this.updateSubtitleTextWithOptionalPlaceholder();
			};
		}

		// Each call restarts the 1 s timer, so repeated key presses keep the placeholder visible
		// until 1 s after the last one.
		subtitlePlaceholderActive = true;
		if (currentSubtitle.length() == 0)
		{
			subtitleText.setText(PLACEHOLDER_TEXT);
		}
		this.disableSubtitlePlaceholder();
		subtitleServerHandler.postDelayed(subtitlePlaceholderCleanupRunnable, PLACEHOLDER_TIMEOUT);
	}

	private void disableSubtitlePlaceholder()
	{
		if (subtitlePlaceholderCleanupRunnable != null) subtitleServerHandler.removeCallbacks(subtitlePlaceholderCleanupRunnable);
	}

	private boolean getIntentTestMode()
	{
		return getIntent().getBooleanExtra(FIELD_TEST, false);
	}

	private void openPopupMenuWithTimeout()
	{
		this.postMenuTimeoutRunnable();
		this.openPopupMenu();
	}

	private void openPopupMenuWithOptionalTimeout()
	{
		// On Moverio the menu stays open until dismissed. Elsewhere it closes by itself after the
		// timeout.
		if (MovieReadingApplication.isEpsonMoverio())
		{
			this.openPopupMenu();
		}
		else
		{
			this.openPopupMenuWithTimeout();
		}
	}

	private void openPopupMenu()
	{
		Menu menu = popupMenu.getMenu();
		// Subtitle tracks are counted fresh from all stored supports. The language item is enabled
		// only when there is more than one.
		LocalSupport[] allSupports = LocalSupport.loadAll(localMovie.getMovieId());

		int subtitleTrackCount = 0;
		for (LocalSupport support : allSupports)
		{
			if (support.getType().equals("sdb"))
			{
				subtitleTrackCount += 1;
			}
		}

		menu.findItem(R.id.menu_item_back).setEnabled(true);
		menu.findItem(R.id.menu_item_language).setEnabled(subtitleTrackCount > 1);
		menu.findItem(R.id.menu_item_pause_or_resume).setEnabled(true);
		// Resync is disabled while paused, matching the check in onMenuItemClick. The pause item's
		// title and icon follow the current state.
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
		this.configureFullScreen();
	}

	private void closePopupMenu()
	{
		popupMenu.dismiss();
		this.configureFullScreen();
	}

	private void enableTheaterLockdown()
	{
		// Disables the trackpad and every listed key except back, so back can still open the menu.
		bt3sUiControl.setTrackpadEnable(false);
		bt3sCustomKey.resetToDefault();

		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_HOME, false);
		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_BACK, true);
		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_APP_SWITCH, false);

		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_VOLUME_UP, false);
		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_VOLUME_DOWN, false);

		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_FUNCTION, false);

		bt3sCustomKey.setKeyEnable(KeyEvent.KEYCODE_POWER, false);
	}

	private void disableTheaterLockdown()
	{
		// Turns the trackpad back on and returns all keys to their defaults, undoing the lockdown.
		bt3sUiControl.setTrackpadEnable(true);
		bt3sCustomKey.resetToDefault();
	}
}
