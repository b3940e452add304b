/*
 * Runs one sync session. It starts an AudioCaptureThread and converts each captured buffer to
 * float. It then resamples from 44100 Hz to 11025 Hz with libsamplerate and converts back to
 * 16-bit. The result goes to two SoundTouch instances, whose rate changes come from the wavenc
 * process, and their output is pushed to that process per transform index. After each buffer the
 * process runs under the server's timeline lock. The session ends on shutdown, when the process
 * stops running, or when capture has ended and its queue is drained. Native states and arrays are
 * allocated before the loop and freed after it, between the start and end messages.
 */
package com.velvivio.audio;

import com.velvivio.libsamplerate.swig.FloatArray;
import com.velvivio.libsamplerate.swig.SRC_DATA;
import com.velvivio.libsamplerate.swig.SWIGTYPE_p_SRC_STATE_tag;
import com.velvivio.libsamplerate.swig.SampleRate;
import com.velvivio.libsamplerate.swig.SampleRateConstants;
import com.velvivio.libsamplerate.swig.ShortArray;
import com.velvivio.soundtouch.swig.SoundTouchWrapper;
import com.velvivio.soundtouch.swig.soundtouch_wrapper;
import com.velvivio.wavenc.swig.Int16Array;
import com.velvivio.wavenc.swig.process;
import com.velvivio.wavenc.swig.wavenc;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

public class AudioSyncThread extends Thread {
    private static final boolean AUDIO_CAPTURE_ENABLED = false;

    /**
     * Number of SoundTouch instances; each index is also the transform number passed to the
     * process.
     */
    private static final int TRANSFORM_COUNT = 2;
    /**
     * Capacity of the SoundTouch and wavenc output arrays, and the most samples taken per
     * receiveSamples call.
     */
    private static final int SOUNDTOUCH_SAMPLE_BUFFER_SIZE = 4096;
    // Samples are drained from SoundTouch only while more than this many
    // are pending.
    private static final int SOUNDTOUCH_SAMPLE_MIN_PENDING_SIZE = 1024;

    private final AudioSyncServer audioSyncServer;
    private String referenceFilePath;

    private AudioCaptureThread audioCaptureThread;
    /**
     * Volatile because shutdown and the server's stopSync write it from another thread.
     */
    private volatile boolean running;

    AudioSyncThread(AudioSyncServer audioSyncServer, String referenceFilePath) {
        this.audioSyncServer = audioSyncServer;
        this.referenceFilePath = referenceFilePath;
    }

    @Override
    public void run() {
        running = true;
        audioSyncServer.postAudioSyncStartMessage();

        // One-element array through which src_new reports its error code.
        int[] error = new int[] { 0 };
        // A single-channel resampler state, kept across all buffers of the session.
        SWIGTYPE_p_SRC_STATE_tag resampleState =
                SampleRate.src_new(SampleRateConstants.SRC_SINC_BEST_QUALITY,
                1, error);
        SRC_DATA resampleData = new SRC_DATA();

        // The process works at 11025 Hz against the reference file and writes the server's shared
        // timeline.
        process process = wavenc.process_alloc(AudioCaptureThread.WAVENC_AUDIO_FREQUENCY,
                referenceFilePath, audioSyncServer.getTimeline());
        wavenc.process_init(process, System.currentTimeMillis());

        soundtouch_wrapper[] soundTouches =
                new soundtouch_wrapper[TRANSFORM_COUNT];

        for( int transformNum = 0; transformNum < TRANSFORM_COUNT;
                ++transformNum ) {
            soundTouches[transformNum] = SoundTouchWrapper.soundtouch_alloc();
            // Each SoundTouch instance takes its rate change from the process, one per transform
            // index.
            SoundTouchWrapper.setRateChange(soundTouches[transformNum],
                    wavenc.process_get_rate_change(process, transformNum));
        }

        audioCaptureThread = new AudioCaptureThread();
        audioCaptureThread.start();

        // At least 22050, so every record and resample array holds a full capture buffer.
        // Resampled output is about a quarter of the input, for example 22050 in gives about 5512
        // out.
        final int audioRecordReadSize =
                audioCaptureThread.getAudioBufferPayloadSize();

        Int16Array samplesTransformer =
                new Int16Array(SOUNDTOUCH_SAMPLE_BUFFER_SIZE);
        com.velvivio.soundtouch.swig.Int16Array samplesSoundTouch =
                new com.velvivio.soundtouch.swig.Int16Array(audioRecordReadSize);
        com.velvivio.soundtouch.swig.Int16Array samplesSoundTouchOut =
                new com.velvivio.soundtouch.swig.Int16Array(SOUNDTOUCH_SAMPLE_BUFFER_SIZE);

        ShortArray samplesRecordShort =
                new ShortArray(audioRecordReadSize);
        FloatArray samplesRecordFloat =
                new FloatArray(audioRecordReadSize);

        ShortArray samplesResampledShort =
                new ShortArray(audioRecordReadSize);
        FloatArray samplesResampledFloat =
                new FloatArray(audioRecordReadSize);

        short[] audioBufferAvailable = null;
        while(running) {
            short[] audioBufferNextAvailable = null;

            // While capture is alive, wait for the next buffer with a bounded wait. Once capture
            // has ended, keep draining the queued buffers and stop only when the queue is empty.
            if(audioCaptureThread.isAlive()) {
                try {
                    audioBufferNextAvailable = 
                            audioCaptureThread.takeAudioBufferAndRecycle(
                            audioBufferAvailable);
                }
                catch (InterruptedException e) {
                    // Goes back to the loop test, so a shutdown made during the wait is seen.
                    continue;
                }
            }
            else {
                if(audioCaptureThread.getAudioBufferQueueSize() > 0) {
                    try {
                        audioBufferNextAvailable = 
                                audioCaptureThread.takeAudioBufferAndRecycle(
                                audioBufferAvailable);
                    }
                    catch (InterruptedException e) {
                        continue;
                    }
                }
                else {
                    running = false;
                    continue;
                }
            }

            // The previous buffer was already handed back by this call, so holding null here means
            // nothing is returned twice.
            audioBufferAvailable = audioBufferNextAvailable;
            // None came within the wait: the loop checks again whether to go on.
            if (audioBufferAvailable == null) {
                continue;
            }

            // Element 0 holds the count from AudioRecord.read; a negative count copies nothing.
            for(int audioSample = 0; audioSample < audioBufferAvailable[0];
                    ++audioSample) {
                samplesRecordShort.setitem(audioSample,
                        audioBufferAvailable[audioSample + 1]);
            }

            SampleRate.src_short_to_float_array(samplesRecordShort.cast(),
                    samplesRecordFloat.cast(), audioBufferAvailable[0]);

            // The float cast avoids integer division: 11025 / 44100 would be 0 in integers, but
            // here it is 0.25.
            resampleData.setSrc_ratio(AudioCaptureThread.WAVENC_AUDIO_FREQUENCY /
                    (float) AudioCaptureThread.NATIVE_AUDIO_FREQUENCY);
            resampleData.setInput_frames(audioBufferAvailable[0]);
            resampleData.setData_in(samplesRecordFloat.cast());
            resampleData.setOutput_frames(audioRecordReadSize);
            resampleData.setData_out(samplesResampledFloat.cast());
            // Kept at 0 so the resampler treats consecutive buffers as one continuous stream and
            // keeps its filter state.
            resampleData.setEnd_of_input(0);

            SampleRate.src_process(resampleState, resampleData);

            // Frames actually written, which can be fewer than the roughly one quarter of the
            // input.
            int resampledSampleCount = resampleData.getOutput_frames_gen();

            SampleRate.src_float_to_short_array(samplesResampledFloat.cast(),
                    samplesResampledShort.cast(), resampledSampleCount);

            for(int transformNum = 0; transformNum < TRANSFORM_COUNT;
                    ++transformNum) {
                for(int sampleNum = 0; sampleNum < resampledSampleCount;
                        ++sampleNum) {
                    // The same resampled block goes to every transform. It is copied into the
                    // SoundTouch binding's own array type, which is a separate class from the
                    // wavenc Int16Array.
                    samplesSoundTouch.setitem(sampleNum,
                            samplesResampledShort.getitem(sampleNum));
                }

                SoundTouchWrapper.putSamples(soundTouches[transformNum],
                        samplesSoundTouch.cast(), resampledSampleCount);

                // Drains in chunks while more than 1024 samples are pending. For example, 5000
                // pending gives 4096 received and 904 left, which ends the loop. Up to 1024
                // samples can stay in SoundTouch between buffers.
                while(SoundTouchWrapper.numSamples(soundTouches[transformNum]) >
                        SOUNDTOUCH_SAMPLE_MIN_PENDING_SIZE) {
                    long samplesTransformerReceivedCount =
                            SoundTouchWrapper.receiveSamples(
                            soundTouches[transformNum],
                            samplesSoundTouchOut.cast(),
                            SOUNDTOUCH_SAMPLE_BUFFER_SIZE);

                    for(int sampleNum = 0;
                            sampleNum < samplesTransformerReceivedCount;
                            ++sampleNum) {
                        // Copies into the wavenc binding's array type before pushing to the
                        // process.
                        samplesTransformer.setitem(sampleNum,
                                samplesSoundTouchOut.getitem(sampleNum));
                    }

                    wavenc.process_push_pcm_data_for_transform(process,
                            transformNum, samplesTransformer.cast(),
                            samplesTransformerReceivedCount);
                }
            }

            // The process sets the film time on the timeline that the screens read.
            audioSyncServer.getTimelineLock().lock();
            try {
                wavenc.process_run(process, System.currentTimeMillis());
            }
            finally {
                audioSyncServer.getTimelineLock().unlock();
            }

            // Events are checked and then cleared on each round, so each reported change is posted
            // once.
            if(wavenc.process_is_sync_changed(process)) {
                audioSyncServer.postAudioSyncChangedMessage();
            }
            wavenc.process_clear_events(process);

            // The process can end the session on its own; the loop then exits at its next test.
            if(!wavenc.process_is_running(process)) {
                running = false;
            }
        }

        for( int transformNum = 0; transformNum < TRANSFORM_COUNT;
                ++transformNum ) {
            // Native state is freed before the capture thread is stopped; the capture thread uses
            // none of it.
            SoundTouchWrapper.soundtouch_free(soundTouches[transformNum]);
        }
        wavenc.process_free(process);

        stopAudioThread();

        samplesTransformer.delete();
        samplesSoundTouch.delete();
        samplesSoundTouchOut.delete();
        samplesRecordShort.delete();
        samplesRecordFloat.delete();
        samplesResampledShort.delete();
        samplesResampledFloat.delete();

        // The resampler state is freed last among the native objects, and only then is the end
        // message posted.
        SampleRate.src_delete(resampleState);

        audioSyncServer.postAudioSyncEndMessage();
    }

    void shutdown() {
        running = false;
    }

    private void recordAudioSamples(FileChannel channel, short[] samples,
            int sampleCount) {
        // Each 16-bit sample takes 2 bytes, in little-endian order. The ShortBuffer view writes
        // into this byte buffer, whose position stays at 0, so write sends all sampleCount * 2
        // bytes.
        ByteBuffer byteBuffer =
                ByteBuffer.allocate(sampleCount * 2).order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sampleBuffer = byteBuffer.asShortBuffer();
        sampleBuffer.put(samples, 0, sampleCount);
        try {
            channel.write(byteBuffer);
        }
        catch (IOException e1) {
            
        }
    }

    private void stopAudioThread() {
        if(audioCaptureThread == null) {
            return;
        }

        // Clears the capture flag, then interrupts to wake the capture thread if it is blocked
        // handing over a buffer.
        audioCaptureThread.shutdown();

        // Wake the capture thread if it is blocked handing over a buffer.
        audioCaptureThread.interrupt();

        try {
            // Waits without a time bound, but an interrupt of this thread ends the wait early and
            // cleanup continues.
            audioCaptureThread.join();
        }
        catch (InterruptedException e1) {
            
        }
    }
}
