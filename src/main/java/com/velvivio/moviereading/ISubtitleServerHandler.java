/*
 * Movie playback callbacks, plus subtitle text being set or cleared.
 */
package com.velvivio.moviereading;

interface ISubtitleServerHandler extends IMovieServerHandler {
    void onSubtitleClear();
    void onSubtitleSet(String text);
}
