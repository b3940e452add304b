package com.velvivio.moviereading.misc;

import java.util.Locale;

/**
 * Film time as text for the playback screens.
 */
public class Timecode
{
    /* msToString(): */
    public static String msToString(long ms)
    {
        // A negative film time means the sync has not placed the film yet.
        if (ms < 0)
            return "--:--:--";

        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
