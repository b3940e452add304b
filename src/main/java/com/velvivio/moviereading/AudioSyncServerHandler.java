/*
 * Delivers AudioSyncServer messages to an IAudioSyncServerHandler on this Handler's looper,
 * mapping the start, end and changed codes to the matching callbacks. The target is held weakly,
 * so a queued message does not keep an activity alive. Messages that arrive after the target is
 * collected are dropped.
 */
package com.velvivio.moviereading;

import android.os.Handler;
import android.os.Message;

import com.velvivio.audio.AudioSyncServer;

import java.lang.ref.WeakReference;

class AudioSyncServerHandler extends Handler {
    private final WeakReference<IAudioSyncServerHandler> audioSyncServerHandlerWeakReference;

    AudioSyncServerHandler(IAudioSyncServerHandler audioSyncServerHandler) {
        super();

        this.audioSyncServerHandlerWeakReference = new WeakReference<>(audioSyncServerHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        final IAudioSyncServerHandler audioSyncServerHandler = this.audioSyncServerHandlerWeakReference.get();
        if (audioSyncServerHandler == null) {
            return;
        }

        // Any other message code is ignored.
        switch (msg.what) {
            case AudioSyncServer.MSG_AUDIO_SYNC_START: // sync started
                audioSyncServerHandler.onAudioSyncStart();
                break;
            case AudioSyncServer.MSG_AUDIO_SYNC_END: // sync ended
                audioSyncServerHandler.onAudioSyncEnd();
                break;
            case AudioSyncServer.MSG_AUDIO_SYNC_CHANGED: // sync changed
                audioSyncServerHandler.onAudioSyncChanged();
        }
    }
}
