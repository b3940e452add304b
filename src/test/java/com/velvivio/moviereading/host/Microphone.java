package com.velvivio.moviereading.host;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone of the host: Robolectric's AudioRecord hears a sound as it plays in the room,
 * 16-bit mono at 44.1 kHz in real time from the first read on, then silence. A recording that
 * starts later (a new sync) hears the sound where it has got to by then.
 */
public final class Microphone {
    public static final int RATE = 44100;

    private static volatile long start;

    private Microphone() {
    }

    public static void play(short[] sound) {
        start = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                long now = System.currentTimeMillis();
                if (start == 0) {
                    start = now;
                }
                // What played while nobody recorded is lost: a later recording hears from its
                // first read on, as a recorder's buffer starts empty.
                long playedTo = (now - start) * RATE / 1000;
                if (playedTo - position > size) {
                    position = playedTo;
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
        });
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
}
