/*
 * Turns the movie server's messages into callbacks on a listener, one callback per message code.
 * The listener is held weakly, so messages that arrive after it has been collected are dropped.
 * Codes without a case, including the extra code, are ignored.
 */
package com.velvivio.moviereading;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MovieServerHandler extends Handler {

	private final WeakReference<IMovieServerHandler> movieServerHandlerWeakReference;
	
	MovieServerHandler(IMovieServerHandler movieServerHandler) {
		this.movieServerHandlerWeakReference = new WeakReference<>(movieServerHandler);
	}
	
	WeakReference<IMovieServerHandler> getMovieServerHandlerWeakReference() {
		return movieServerHandlerWeakReference;
	}
	
	@Override
	public void handleMessage(Message msg) {
		IMovieServerHandler movieServerHandler = movieServerHandlerWeakReference.get();
		if (movieServerHandler == null) {
			return;
		}
		switch (msg.what) {
			case MovieServer.MSG_MOVIE_PERIODIC_EVENT:
				movieServerHandler.onMoviePeriodicEvent();
				break;
			case MovieServer.MSG_MOVIE_START:
				movieServerHandler.onMovieStarted();
				break;
			case MovieServer.MSG_MOVIE_PAUSE:
				movieServerHandler.onMoviePaused();
				break;
			case MovieServer.MSG_MOVIE_RESUME:
				movieServerHandler.onMovieResumed();
				break;
		}
	}

}
