package com.velvivio.moviereading.host;

import android.media.AudioRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone of the host: Robolectric's AudioRecord hears a sound as it plays in the room,
 * 16-bit mono at 44.1 kHz in real time from the first read on, then silence. Each AudioRecord
 * (a new sync) starts where the sound has got to at its first read and hears every sample from
 * there in order, however late its reads come: late reads return at once until it has caught up.
 */
public final class Microphone {
    public static final int RATE = 44100;

    private static volatile long start;
    private static volatile AudioRecord recorder;

    private Microphone() {
    }

    public static void play(short[] sound) {
        start = 0;
        recorder = null;
        Map<AudioRecord, Recording> recordings = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(audioRecord -> recordings.computeIfAbsent(recorder = audioRecord, r -> new Recording(sound)));
    }

    /** The AudioRecord that read last. */
    public static AudioRecord recorder() {
        return recorder;
    }

    /**
     * When the sound began to play: the first read, 0 before it.
     */
    public static long startMillis() {
        return start;
    }

    public static void stop() {
        ShadowAudioRecord.clearSource();
    }

    /** What one AudioRecord hears of the sound. */
    private static final class Recording implements ShadowAudioRecord.AudioRecordSource {
        private final short[] sound;
        private long position = -1;

        Recording(short[] sound) {
            this.sound = sound;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            long now = System.currentTimeMillis();
            if (start == 0) {
                start = now;
            }
            // What played before the recording began is lost, as a recorder's buffer starts empty.
            if (position < 0) {
                position = (now - start) * RATE / 1000;
            }
            for (int i = 0; i < size; i++) {
                long n = position + i;
                data[offset + i] = n < sound.length ? sound[(int) n] : 0;
            }
            position += size;
            try {
                Thread.sleep(Math.max(0, start + position * 1000 / RATE - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }
}
