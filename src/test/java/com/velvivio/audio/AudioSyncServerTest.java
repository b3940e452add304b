/*
 * Tests AudioSyncServer end to end under Robolectric. setUp writes an index of generated film
 * sound to a temporary file, points the server at it, and records each message the server posts to
 * a main-looper handler. Each test then queues a sound on the Microphone stub and starts the sync.
 * The matching cases expect START, CHANGED, END and a film time and ratio derived from how long
 * the microphone has played. The failing cases (silence, unrelated sound, missing index, a
 * microphone that throws) expect START then END and a negative movie time.
 */
package com.velvivio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvivio.moviereading.host.Host;
import com.velvivio.moviereading.host.Microphone;
import com.velvivio.stubs.IndexBuilder;
import com.velvivio.stubs.server.SampleSound;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The audio sync as the screens use it: the microphone plays the film's sound (generated) in
 * real time, and AudioSyncServer finds the film time and speed against the film's index.hsh.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncServerTest {
    private static final int MOVIE = 2;
    private static final int MOVIE_SECONDS = 60;
    /**
     * Offset in seconds into the film where the heard sound begins; it is used as a sample count
     * (X * soundRate) and as milliseconds (X * 1000).
     */
    private static final int X = 30;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * handleMessage runs on the main looper, so the tests read this list through Host.waitFor
     * rather than right after a call.
     */
    private final List<Integer> messages = new ArrayList<>();
    private AudioSyncServer server;

    @Before
    public void setUp() throws Exception {
        File index = folder.newFile("index.hsh");
        // The index is built from sound generated at 11025 Hz, while the tests play sound at
        // Microphone.RATE, so the match has to hold across the two rates.
        IndexBuilder.write(SampleSound.pcm(MOVIE, MOVIE_SECONDS, 11025), index);
        server = new AudioSyncServer();
        server.setReferenceFilePath(index.getPath());
        server.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
    }

    @After
    public void tearDown() {
        // Stopping both after each test keeps a running sync thread or a still-playing sound out
        // of the next test.
        server.stopSync();
        Microphone.stop();
    }

    @Test
    public void findsTheFilmFromSecondX() {
        // Same rate as the microphone, so one second of film lasts one second heard, and the
        // expected ratio is 1.
        assertSyncs(Microphone.RATE, 1f);
    }

    @Test
    public void findsTheFilmRunAt25Over24() {
        // Made at 24/25 of the microphone's rate, the sound plays 25/24 times too fast.
        assertSyncs(Microphone.RATE * 24 / 25, 25f / 24);
    }

    @Test
    public void silenceEndsWithoutMatch() {
        // An empty sound leaves the microphone hearing only silence. The recorder must still be
        // released afterwards, which shows as STATE_UNINITIALIZED.
        listen(new short[0]);
        assertEndsWithoutMatch();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, Microphone.recorder().getState());
    }

    @Test
    public void unrelatedSoundEndsWithoutMatch() throws Exception {
        // Another film made the same way matches the film here and there by chance.
        File index = folder.newFile("chirps.hsh");
        // Seed 1 builds the index and seed 2 the heard sound, so both are of the same kind but are
        // not the same film.
        IndexBuilder.write(chirpsAndNoise(1, MOVIE_SECONDS, 11025), index);
        server.setReferenceFilePath(index.getPath());
        listen(chirpsAndNoise(2, 32, Microphone.RATE));
        assertEndsWithoutMatch();
    }

    @Test
    public void missingIndexEndsAtOnce() {
        server.setReferenceFilePath(new File(folder.getRoot(), "none.hsh").getPath());
        listen(new short[0]);
        // Only the second message is checked; the wait requires two messages within 5 s, far less
        // than the 45 s a listening sync may take.
        assertTrue(Host.waitFor(() -> messages.size() == 2, 5000));
        assertEquals(AudioSyncServer.MSG_AUDIO_SYNC_END, (int) messages.get(1));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneEndsTheSyncAndIsReleased() {
        // listen is not used, so nothing is queued to play; the shadowed startRecording fails on
        // its own.
        server.startSync();
        assertEndsWithoutMatch();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, BusyMicrophone.audioRecord.getState());
    }

    private void assertEndsWithoutMatch() {
        // The thread may end before its END message is handled on the main looper. The second wait
        // gives the message 1 s to arrive, and the list is then compared exactly.
        assertTrue(Host.waitFor(() -> !server.isAudioSyncThreadAlive(), 45000));
        Host.waitFor(() -> messages.size() == 2, 1000);
        assertEquals(Arrays.asList(AudioSyncServer.MSG_AUDIO_SYNC_START, AudioSyncServer.MSG_AUDIO_SYNC_END), messages);
        // A negative movie time means no film position was ever found.
        assertTrue(server.getMovieTime() < 0);
    }

    /** A microphone that another app holds: recording fails a moment after it is asked to start. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        static AudioRecord audioRecord;

        @RealObject
        private AudioRecord realAudioRecord;

        @Implementation
        protected void startRecording() {
            // The real AudioRecord is kept so that the test can check afterwards that the server
            // released it.
            audioRecord = realAudioRecord;
            try {
                // The 200 ms pause makes the failure come a moment after the start rather than at
                // once.
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        }
    }

    private void assertSyncs(int soundRate, float ratio) {
        short[] sound = SampleSound.pcm(MOVIE, MOVIE_SECONDS, soundRate);
        // Drops the first X seconds, so the microphone begins hearing the film at second X.
        listen(Arrays.copyOfRange(sound, X * soundRate, sound.length));
        // Checked right after startSync, before any match, so the time is still negative.
        assertTrue(server.getMovieTime() < 0);
        assertTrue(Host.waitFor(() -> messages.contains(AudioSyncServer.MSG_AUDIO_SYNC_CHANGED), 20000));
        long movieTime = server.getMovieTime();
        long heard = System.currentTimeMillis() - Microphone.startMillis();
        // Film time is X seconds plus the heard time scaled by the ratio. For example, with ratio
        // 25/24 and 12000 ms heard, the expected time is 30000 + 12500 = 42500 ms, within 500 ms.
        assertEquals(X * 1000 + heard * ratio, movieTime, 500);
        assertEquals(ratio, server.getMovieRatio(), 1e-6f);
        // The END message must follow within 5 s, and exactly the three messages must have
        // arrived, in order.
        assertTrue(Host.waitFor(() -> messages.contains(AudioSyncServer.MSG_AUDIO_SYNC_END), 5000));
        assertEquals(Arrays.asList(AudioSyncServer.MSG_AUDIO_SYNC_START, AudioSyncServer.MSG_AUDIO_SYNC_CHANGED,
                AudioSyncServer.MSG_AUDIO_SYNC_END), messages);
    }

    /**
     * A film's sound as the seed makes it: chirps, noise bursts and vibrato tones of 100 to 500 ms.
     */
    private static short[] chirpsAndNoise(long seed, int seconds, int rate) {
        Random random = new Random(seed);
        short[] pcm = new short[seconds * rate];
        for (int start = 0, length; start < pcm.length; start += length) {
            // Segments last 100 to 499 ms. At 11025 Hz, 100 ms is 11025 * 100 / 1000 = 1102
            // samples. The last segment is cut to what remains.
            length = Math.min(rate * (100 + random.nextInt(400)) / 1000, pcm.length - start);
            // Kind 0 is a chirp, 1 is noise, and 2 is a vibrato tone.
            int kind = random.nextInt(3);
            double from = 300 + random.nextInt(3500);
            double to = 300 + random.nextInt(3500);
            double amplitude = 4000 + random.nextInt(8000);
            double phase = 0;
            for (int i = 0; i < length; i++) {
                double value;
                if (kind == 1) {
                    value = random.nextGaussian() / 2;
                } else {
                    // A chirp sweeps from one frequency to the other, a vibrato tone wavers around the first.
                    phase += 2 * Math.PI * (kind == 0 ? from + (to - from) * i / length
                            : from * (1 + 0.03 * Math.sin(2 * Math.PI * 6 * i / rate))) / rate;
                    // The phase is summed sample by sample, so a changing frequency still gives a
                    // wave without jumps.
                    value = Math.sin(phase);
                }
                // Ramps in and out over rate / 200 samples (5 ms) at both ends of each segment. At
                // 11025 Hz that is 55.125 samples, so sample 10 is scaled by about 0.18.
                double envelope = Math.min(1.0, Math.min(i, length - 1 - i) / (rate / 200.0));
                pcm[start + i] = (short) Math.round(amplitude * envelope * value);
            }
        }
        return pcm;
    }

    /** The microphone hears the sound (then silence) as played in the room, at 44.1 kHz. */
    private void listen(short[] sound) {
        // The sound is queued before the sync starts, so it plays from the moment the microphone
        // is opened.
        Microphone.play(sound);
        server.startSync();
    }
}
