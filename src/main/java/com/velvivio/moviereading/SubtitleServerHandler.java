/*
 * Delivers SubtitleServer's set and clear messages to an ISubtitleServerHandler held through the
 * base class's weak reference, passing every other message code to MovieServerHandler.
 */
package com.velvivio.moviereading;

import android.os.Message;

public class SubtitleServerHandler extends MovieServerHandler
{
    public SubtitleServerHandler(final ISubtitleServerHandler subtitleServerHandler)
    {
        super(subtitleServerHandler);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void handleMessage(final Message message)
    {
        // instanceof is false both when the referent was cleared and when it is not an
        // ISubtitleServerHandler; in the latter case even base messages are dropped.
        if (!(getMovieServerHandlerWeakReference().get() instanceof ISubtitleServerHandler))
        {
            return;
        }
        final ISubtitleServerHandler serverHandler = (ISubtitleServerHandler)getMovieServerHandlerWeakReference().get();
        // The reference is read a second time, so it can have been cleared in between.
        if (serverHandler == null)
        {
            return;
        }
        switch (message.what)
        {
            case SubtitleServer.MSG_SET_SUBTITLE:
                serverHandler.onSubtitleSet((String)message.obj);
                break;
            case SubtitleServer.MSG_CLEAR_SUBTITLE:
                serverHandler.onSubtitleClear();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
