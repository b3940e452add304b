/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on its own thread and hands the filled
 * buffers to a single consumer. It uses two queues: one holds filled buffers and the other is a
 * pool of empty buffers for reuse. The consumer calls takeAudioBufferAndRecycle, which returns its
 * previous buffer to the pool and then waits a bounded time for the next filled one. The capture
 * loop runs until shutdown clears the flag or a put is interrupted, and then it stops and releases
 * the recorder itself.
 */
package com.velvivio.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class AudioCaptureThread extends Thread {
    static final int NATIVE_AUDIO_FREQUENCY = 44100;
    /**
     * Target rate for the consumer's resampling, a quarter of the native rate: 44100 / 11025 = 4.
     */
    static final int WAVENC_AUDIO_FREQUENCY = 11025;

    private static final int NATIVE_AUDIO_CHANNEL_CONFIG =
            AudioFormat.CHANNEL_IN_MONO;
    private static final int NATIVE_AUDIO_ENCODING =
            AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Lower bound on each buffer's sample capacity: 44100 / 2 = 22050 samples, half a second of
     * mono audio.
     */
    private static final int NATIVE_AUDIO_BUFFER_SIZE =
            NATIVE_AUDIO_FREQUENCY / 2;
    /**
     * Preallocated pool; run allocates more buffers when the pool is empty, so this is not a cap.
     */
    private static final int INITIAL_AVAILABLE_BUFFER_COUNT = 50;
    private static final long AUDIO_BUFFER_WAIT_MS = 100;

    
    private final AudioRecord audioRecord;
    private final int audioBufferPayloadSize;

    private final LinkedBlockingQueue<short[]> audioBufferQueue =
            new LinkedBlockingQueue<short[]>();
    /**
     * Empty buffers returned by the consumer, reused by run before any new allocation.
     */
    private final LinkedBlockingQueue<short[]> audioBufferQueueAvailable =
            new LinkedBlockingQueue<short[]>();

    /**
     * Volatile because shutdown writes it from another thread while run reads it.
     */
    private volatile boolean running;

    AudioCaptureThread() {
        // Takes the larger of the platform minimum and 22050. A negative error code from
        // getMinBufferSize therefore still gives 22050. The same value is used as the sample
        // capacity of each buffer and as the recorder's buffer size.
        audioBufferPayloadSize = Math.max(
                AudioRecord.getMinBufferSize(NATIVE_AUDIO_FREQUENCY,
                NATIVE_AUDIO_CHANNEL_CONFIG,
                NATIVE_AUDIO_ENCODING), NATIVE_AUDIO_BUFFER_SIZE);

        for (int i = 0; i < INITIAL_AVAILABLE_BUFFER_COUNT; ++i) {
            audioBufferQueueAvailable.add(createAudioBuffer());
        }

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                NATIVE_AUDIO_FREQUENCY,
                NATIVE_AUDIO_CHANNEL_CONFIG,
                NATIVE_AUDIO_ENCODING,
                audioBufferPayloadSize);
    }

    @Override
    public void run() {
        try {
            // If the recorder failed to initialize, startRecording throws. The thread then
            // releases the recorder and ends without setting running, so isAlive turns false for
            // the consumer.
            audioRecord.startRecording();
        }
        catch(IllegalStateException e) {
            audioRecord.release();
            return;
        }
        running = true;
        while(running) {
            // A non-blocking poll, so capture never waits for the consumer to return buffers.
            short[] buffer = audioBufferQueueAvailable.poll();
            if( buffer == null ) {
                buffer = createAudioBuffer();
            }
            // Element 0 holds the sample count, samples follow from index 1
            buffer[0] = (short) audioRecord.read(buffer, 1,
                    audioBufferPayloadSize);
            try {
                audioBufferQueue.put(buffer);
            }
            catch (InterruptedException e) {
                break;
            }
        }
        // Reached on both exits from the loop, so the recorder is always stopped and released on
        // this thread.
        audioRecord.stop();
        audioRecord.release();
    }

    private short[] createAudioBuffer() {
        // One extra element for the sample count stored at index 0.
        return new short[audioBufferPayloadSize + 1];
    }

    int getAudioBufferPayloadSize() {
        return audioBufferPayloadSize;
    }
    
    /**
     * Lets the consumer drain buffers still queued after this thread has ended.
     */
    int getAudioBufferQueueSize() {
        // AudioRecord writes to this Queue
        return audioBufferQueue.size();
    }

    /**
     * @param returnBuffer Used to return/recycle a buffer for use within the
     *                     AudioRecord thread. When <code>null</code> it has no
     *                     effect.
     */
    short[] takeAudioBufferAndRecycle(short[] returnBuffer)
            throws InterruptedException {
        // The returned buffer goes to the pool before the wait, so it is available even when this
        // call returns null.
        if( returnBuffer != null ) {
            audioBufferQueueAvailable.put(returnBuffer);
        }

        // AudioRecord writes to audioBufferQueue. The wait is bounded, so a consumer whose
        // producer has ended or is being shut down is not held for ever: null when none came.
        return audioBufferQueue.poll(AUDIO_BUFFER_WAIT_MS, TimeUnit.MILLISECONDS);
    }

    void shutdown() {
        // Only clears the flag; a caller that needs the thread to leave a blocking put must also
        // interrupt it.
        running = false;
    }   
}
