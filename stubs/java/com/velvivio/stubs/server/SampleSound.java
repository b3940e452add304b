/*
 * Part of the stand-in for the content server: the sound track of each sample movie. It is made,
 * not recorded: a seeded run of notes, each two tones, so the server can index it and a test can
 * play the same sound to the microphone. Only StrictMath is used, so every machine makes the same
 * samples.
 */
package com.velvivio.stubs.server;

import java.util.Random;

public class SampleSound {
    /**
     * Band width and lowest band of the app's encoder at 11025 Hz (2 bins of a 512-point
     * transform, from bin 10), so that each tone falls in the middle of one band.
     */
    private static final double BAND_HZ = 2 * 11025.0 / 512;
    private static final double LOWEST_BAND_HZ = 10 * 11025.0 / 512;

    /**
     * The first seconds of the sound of a movie as 16-bit mono samples at the given rate.
     */
    public static short[] pcm(int movieId, int seconds, int sampleRate) {
        Random random = new Random(movieId);
        short[] pcm = new short[seconds * sampleRate];
        int fade = sampleRate / 200;
        int start = 0;
        while (start < pcm.length) {
            int length = Math.min(sampleRate * (100 + random.nextInt(200)) / 1000, pcm.length - start);
            int band1 = 3 + random.nextInt(90);
            int band2 = (band1 + 5 + random.nextInt(80)) % 96;
            double frequency1 = LOWEST_BAND_HZ + (band1 + 0.5) * BAND_HZ;
            double frequency2 = LOWEST_BAND_HZ + (band2 + 0.5) * BAND_HZ;
            double amplitude1 = 6000 + random.nextInt(6000);
            double amplitude2 = 3000 + random.nextInt(3000);
            for (int i = 0; i < length; i++) {
                double envelope = Math.min(1.0, Math.min(i, length - 1 - i) / (double) fade);
                double t = (double) i / sampleRate;
                double value = amplitude1 * StrictMath.sin(2 * Math.PI * frequency1 * t)
                        + amplitude2 * StrictMath.sin(2 * Math.PI * frequency2 * t);
                pcm[start + i] = (short) Math.round(envelope * value);
            }
            start += length;
        }
        return pcm;
    }
}
