/*
 * Drives movie playback timing and fans out events to registered handlers. start stores the movie,
 * support and start time, then runs a 250 ms timer on the handler; each tick calls
 * handlePeriodicEvent and sends a periodic message to every handler in the list. startMovie,
 * pauseMovie and resumeMovie forward to the audio sync server first and then send a matching
 * start, pause or resume message to the same handlers. stop only cancels the timer; the stored
 * movie and support stay set.
 */
package com.velvivio.moviereading;

import android.os.Handler;

import com.velvivio.audio.AudioSyncServer;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;

import java.util.ArrayList;

class MovieServer {

	static final int MSG_MOVIE_EXTRA = 4;
	public static final int MSG_MOVIE_START = 1;
	public static final int MSG_MOVIE_PAUSE = 2;
	public static final int MSG_MOVIE_RESUME = 3;
	public static final int MSG_MOVIE_PERIODIC_EVENT = 0;
	/**
	 * Milliseconds between periodic ticks.
	 */
	private static final int TIMER_INTERVAL = 250;
	
	private final Handler handler;
	private final Runnable timerRunnable;
	private final AudioSyncServer audioSyncServer;
	private LocalMovie localMovie;
	private final ArrayList<Handler> handlerList;
	private LocalSupport localSupport;
	private long supportStartTime;

	MovieServer(AudioSyncServer audioSyncServer) {
		this.audioSyncServer = audioSyncServer;
		// A no-argument Handler binds to the Looper of the thread that builds this server, so
		// timer ticks run on that thread.
		this.handler = new Handler();
		this.handlerList = new ArrayList<>();
		this.timerRunnable = new TimerRunnable();
	}
	
	public AudioSyncServer getAudioSyncServer() {
		return audioSyncServer;
	}

	public LocalMovie getLocalMovie() {
		return localMovie;
	}
	
	LocalSupport getLocalSupport() {
		return localSupport;
	}

	void setLocalSupport(LocalSupport localSupport) {
		this.localSupport = localSupport;
	}

	private long getSupportStartTime() {
		return supportStartTime;
	}

	ArrayList<Handler> getHandlerList() {
		return handlerList;
	}

	public void addHandler(Handler handler) {
		handlerList.add(handler);
	}

	public void removeHandler(Handler handler) {
		handlerList.remove(handler);
	}

	public void start(LocalMovie localMovie, LocalSupport localSupport) {
		this.localMovie = localMovie;
		setLocalSupport(localSupport);
		this.supportStartTime = System.currentTimeMillis();
		// The first tick runs synchronously, so handlers get a periodic message at once; that run
		// already posts the timer, and postTimer below clears and posts it again, leaving one
		// pending callback.
		this.timerRunnable.run();
		postTimer();
	}

	public void stop() {
		clearTimer();
	}
	
	public void startMovie() {
		audioSyncServer.startMovie();
		postMovieStartMessage();
	}
	
	public void pauseMovie() {
		audioSyncServer.pauseMovieTime();
		postMoviePauseMessage();
	}

	public void resumeMovie() {
		audioSyncServer.resumeMovieTime();
		postMovieResumeMessage();
	}
	
	private void periodicEvent() {
		handlePeriodicEvent();
		postPeriodicEventMessage();
	}
	
	/**
	 * Empty hook run on every tick before the periodic message goes out; it is package-private and
	 * non-final, so a subclass in this package can override it.
	 */
	void handlePeriodicEvent() {
	}

	private void postPeriodicEventMessage() {
		for (Handler handler : handlerList) {
			handler.sendMessage(handler.obtainMessage(MSG_MOVIE_PERIODIC_EVENT, 0, 0));
		}
	}
	
	private void postMovieStartMessage() {
		for (Handler handler : handlerList) {
			handler.sendMessage(handler.obtainMessage(MSG_MOVIE_START, 0, 0));
		}
	}

	private void postMoviePauseMessage() {
		for (Handler handler : handlerList) {
			handler.sendMessage(handler.obtainMessage(MSG_MOVIE_PAUSE, 0, 0));
		}
	}

	private void postMovieResumeMessage() {
		for (Handler handler : handlerList) {
			handler.sendMessage(handler.obtainMessage(MSG_MOVIE_RESUME, 0, 0));
		}
	}

	private void postTimer() {
		// Removing pending callbacks first keeps at most one tick queued.
		clearTimer();
		handler.postDelayed(timerRunnable, TIMER_INTERVAL);
	}

	private void clearTimer() {
		handler.removeCallbacks(timerRunnable);
	}

	private class TimerRunnable implements Runnable {
		@Override
		public void run() {
			// The next tick is scheduled before the event runs, so it fires 250 ms after this tick
			// starts.
			postTimer();
			periodicEvent();
		}
	}
	
}
