package com.velvivio.moviereading.host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's MediaPlayer, which also keeps the playback params it is given (Robolectric's own
 * drops them, so a player's speed could not be read back). Listed in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerSpeed extends ShadowMediaPlayer {
    private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1);

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }
}
