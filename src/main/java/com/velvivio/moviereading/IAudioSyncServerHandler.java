/*
 * Callbacks reporting that audio sync started, changed or ended.
 */
package com.velvivio.moviereading;

interface IAudioSyncServerHandler {
    void onAudioSyncChanged();
    void onAudioSyncEnd();
    void onAudioSyncStart();
}
