/*
 * Owns a native timeline, created when the server is constructed and guarded by a single lock. It
 * starts and stops the AudioSyncThread, which feeds microphone audio to a native process that
 * updates this timeline. Registered Handlers receive start, end and changed messages, with what
 * values 0, 1 and 2. Every timeline query passes the current wall-clock milliseconds or reads
 * state under the lock. Pausing stops the sync thread before pausing the timeline, and resuming
 * starts the thread before resuming it.
 */
package com.velvivio.audio;

import android.os.Handler;

import com.velvivio.wavenc.swig.timeline;
import com.velvivio.wavenc.swig.wavenc;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSyncServer {
    public static final int MSG_AUDIO_SYNC_START = 0;
    public static final int MSG_AUDIO_SYNC_END = 1;
    public static final int MSG_AUDIO_SYNC_CHANGED = 2;

    static {
        // Runs once when the class is initialized, before the instance field initializer below
        // calls into wavenc.
        System.loadLibrary("libsamplerate");
        System.loadLibrary("soundtouch");
        System.loadLibrary("wavenc");
    }

    private AudioSyncThread audioSyncThread;

    private final Lock timelineLock = new ReentrantLock();
    /**
     * Allocated per instance, stamped with the construction time in milliseconds, and freed in
     * finalize.
     */
    private timeline timeline =
            wavenc.timeline_alloc(System.currentTimeMillis());

    private final CopyOnWriteArrayList<Handler> handlerList = new CopyOnWriteArrayList<Handler>();

    /**
     * Until this is set, startSync and the start, resume and startMovie calls routed through it do
     * nothing.
     */
    private String referenceFilePath;

    public timeline getTimeline() {
        return timeline;
    }

    /**
     * Exposed so the sync thread can hold the same lock around process_run, which writes the
     * timeline.
     */
    public Lock getTimelineLock() {
        return timelineLock;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the native timeline; afterwards the field is null, so no getter may be used on a
        // finalized instance.
        wavenc.timeline_free(timeline);
        timeline = null;
    }

    public void setReferenceFilePath(String referenceFilePath) {
        this.referenceFilePath = referenceFilePath;
    }

    public void addHandler(Handler handler) {
        handlerList.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlerList.remove(handler);
    }

    public long getMovieTime() {
        long movieTime;
        timelineLock.lock();
        try {
            // Asks the timeline for the film time at this moment, after its transform is applied.
            movieTime = wavenc.timeline_movie_time_after_transform(timeline,
                    System.currentTimeMillis());
        }
        finally {
            timelineLock.unlock();
        }

        return movieTime;
    }

    public float getMovieRatio() {
        float movieRatio;
        timelineLock.lock();
        try {
            movieRatio = wavenc.timeline_get_movie_ratio(timeline);
        }
        finally {
            timelineLock.unlock();
        }

        return movieRatio;
    }

    /**
     * Runs only while paused, and unlike resumeMovieTime it starts the sync thread without
     * resuming the timeline.
     */
    public void startMovie() {
        if(!isMoviePaused()) {
            return;
        }

        startSync();
    }

    public void pauseMovieTime() {
        if(isMoviePaused()) {
            return;
        }

        // stopSync blocks until the thread has ended, so the timeline is paused only after the
        // sync session is over.
        stopSync();

        timelineLock.lock();
        try {
            wavenc.timeline_pause_movie_time(timeline, 
                    System.currentTimeMillis());
        }
        finally {
            timelineLock.unlock();
        }
    }

    public void resumeMovieTime() {
        if(!isMoviePaused()) {
            return;
        }

        // The sync thread is started before the timeline resumes; both steps are skipped unless
        // the film is paused.
        startSync();

        timelineLock.lock();
        try {
            wavenc.timeline_resume_movie_time(timeline,
                    System.currentTimeMillis());
        }
        finally {
            timelineLock.unlock();
        }
    }

    void postAudioSyncStartMessage() {
        // Called from the sync thread; handlerList is copied on write, so the screens may add
        // and remove handlers meanwhile.
        for(Handler handler: handlerList) {
            // arg1 and arg2 are always 0; receivers tell the message apart by its what value
            // alone.
            handler.sendMessage(handler.obtainMessage(MSG_AUDIO_SYNC_START, 
                    0, 0));
        }
    }

    void postAudioSyncEndMessage() {
        for(Handler handler: handlerList) {
            handler.sendMessage(handler.obtainMessage(MSG_AUDIO_SYNC_END, 0, 0));
        }
    }

    /**
     * Public, and called from the sync thread whenever the process reports a sync change.
     */
    public void postAudioSyncChangedMessage() {
        for(Handler handler: handlerList) {
            handler.sendMessage(handler.obtainMessage(MSG_AUDIO_SYNC_CHANGED,
                    0, 0));
        }
    }

    public boolean isMoviePaused() {
        boolean ret;

        timelineLock.lock();
        try {
            ret = wavenc.timeline_is_movie_paused(timeline);
        }
        finally {
            timelineLock.unlock();
        }

        return ret;
    }

    public boolean isAudioSyncThreadAlive() {
        return (audioSyncThread != null) && audioSyncThread.isAlive();
    }

    public void startSync() {
        if(referenceFilePath == null) {
            return;
        }

        // A running session is stopped first, so at most one thread started here is alive at a
        // time.
        if(isAudioSyncThreadAlive()) {
            stopSync();
        }

        audioSyncThread = new AudioSyncThread(this, referenceFilePath);
        audioSyncThread.start();
    }

    public void stopSync() {
        if(!isAudioSyncThreadAlive()) {
            return;
        }

        // Each round clears the thread's flag and waits up to 100 ms. Rounds repeat until the
        // thread is dead, so this returns only after it has ended. An interrupt during a join is
        // ignored and the wait continues.
        do {
            audioSyncThread.shutdown();
            try {
                audioSyncThread.join(100);
            }
            catch (InterruptedException e) {
                
            }
        } while(audioSyncThread.isAlive());

        audioSyncThread = null;
    }
}
