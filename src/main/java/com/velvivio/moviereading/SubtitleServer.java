/*
 * Turns the synced movie time into subtitle display events. setLocalSupport loads the subtitles
 * for the support, and start resets the tracking state. On each periodic event the current time is
 * looked up by binary search, and the matching text goes to every registered handler as
 * MSG_SET_SUBTITLE, while a gap sends MSG_CLEAR_SUBTITLE. subtitles must be filled by
 * setLocalSupport before the first periodic event, since the search reads its length.
 */
package com.velvivio.moviereading;

import android.os.Handler;

import com.velvivio.audio.AudioSyncServer;
import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.Subtitle;

public class SubtitleServer extends MovieServer
{
    /**
     * Searched by binary search, so entries must be in ascending time order without overlap.
     */
    private Subtitle[] subtitles;
    /**
     * Match from the previous tick, compared by reference so a set message goes out only when the
     * matched entry changes.
     */
    private Subtitle lastSubtitle;
    private Subtitle subtitle;

    /**
     * Message what codes handled by SubtitleServerHandler; any other code falls to its base
     * handler, so these must not equal a code the base handles.
     */
    public static final int MSG_SET_SUBTITLE = 4;
    public static final int MSG_CLEAR_SUBTITLE = 5;

    public SubtitleServer(final AudioSyncServer audioSyncServer)
    {
        super(audioSyncServer);
    }

    @Override
    public void setLocalSupport(final LocalSupport localSupport)
    {
        super.setLocalSupport(localSupport);
        subtitles = MovieReadingApplication.loadSubtitles(getLocalSupport());
    }

    @Override
    public void start(final LocalMovie localMovie, final LocalSupport localSupport)
    {
        super.start(localMovie, localSupport);
        // Clearing both means the first subtitle matched after a start is always sent, even if it
        // is the one shown before.
        subtitle = lastSubtitle = null;
    }

    @Override
    protected void handlePeriodicEvent()
    {
        lastSubtitle = subtitle;
        subtitle = findSubtitle(getAudioSyncServer().getMovieTime());
        if (subtitle == null)
        {
            // A clear goes out on every tick without a match, not only on the change; lastSubtitle
            // is then null on the next tick, so the next match is sent again.
            postClearSubtitleMessage();
        }
        else if (lastSubtitle != subtitle)
        {
            postSetSubtitleMessage(subtitle.text);
        }
    }

    private void postSetSubtitleMessage(final String text)
    {
        for (final Handler serverHandler : getHandlerList())
        {
            serverHandler.sendMessage(serverHandler.obtainMessage(MSG_SET_SUBTITLE, text));
        }
    }

    private void postClearSubtitleMessage()
    {
        for (final Handler serverHandler : getHandlerList())
        {
            serverHandler.sendMessage(serverHandler.obtainMessage(MSG_CLEAR_SUBTITLE));
        }
    }

    private Subtitle findSubtitle(final long movieTimeMs)
    {
        // Half-open range [start, end); middle adds half the width to start, which cannot overflow
        // int.
        int start = 0, end = subtitles.length;
        while (start < end)
        {
            final int middle = start + ((end - start) >> 1);
            final Subtitle middleSubtitle = subtitles[middle];

            // subtitle timecodes count in steps of 40 ms
            final double middleSubtitleStartMs = middleSubtitle.tcIn * 40.0;
            final double middleSubtitleEndMs = middleSubtitle.tcOut * 40.0;
            // Both bounds are inclusive: with tcIn 25 and tcOut 50 the entry covers 1000 to 2000
            // ms, so 2000 still returns it and 2001 moves the search right.
            if (movieTimeMs < middleSubtitleStartMs)
            {
                end = middle;
            }
            else if (movieTimeMs > middleSubtitleEndMs)
            {
                start = middle + 1;
            }
            else
            {
                return middleSubtitle;
            }
        }
        // Null when the time falls between or outside all entries, or the array is empty.
        return null;
    }
}
