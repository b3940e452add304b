/*
 * Callbacks for movie playback: start, pause, resume and periodic ticks.
 */
package com.velvivio.moviereading;

interface IMovieServerHandler {
    void onMoviePeriodicEvent();
    void onMovieStarted();
    void onMoviePaused();
    void onMovieResumed();
}
