/*
 * Fingerprints a stream of 16-bit PCM audio and scores it against reference hash blocks. Samples
 * collect into blocks; each full block slides a 512-sample window, and process() skips quiet
 * windows, runs an FFT, keeps the two strongest of 99 two-bin bands and stores them with the clock
 * in a 17-entry window. processHashes() pairs the oldest entry with later ones into hashes, and
 * processKey() looks each hash up and votes, per WaveSearch, for the offset between reference and
 * stream time in a histogram whose peak getReferenceOffset() converts back to ticks.
 */
package com.velvivio.wavencjava;

import java.util.ArrayList;

public class WaveEncoder {
    /**
     * Slots on each side of the histogram peak that processHashes() averages into the histogram's
     * swl.
     */
    private static final int SWL_RADIUS = 16;
    private static final int TIME_RESOLUTION = 100;
    private static final int FFT_WINDOW_SIZE = 512;
    public static final int OVERLAP = 256;
    private static final int POWER_COUNT = 99;
    private static final int SCALE_COUNT = POWER_COUNT + 1;
    private static final double DEFAULT_AUDIO_THRESHOLD = -90.0;
    /**
     * 262144 slots of 5 ticks, one tick being 10 ms, cover 1,310,720 ticks, about 3.6 hours of
     * offset.
     */
    public static final int HISTOGRAM_SLOT_COUNT = 0x40000;
    private static final int BOOST_TIME_THRESHOLD = 1;
    private static final double BOOST_FACTOR = 1.05;
    private static final int TICKS_PER_SLOT = 5;
    /**
     * 30000 ticks, five minutes, added to every offset so a stream up to five minutes ahead of the
     * reference still lands in slot zero or above.
     */
    private static final int LEADING_TIME_TICKS = TIME_RESOLUTION * 60 * 5;
    private static final int DURATION_LIMIT = TIME_RESOLUTION * 60 * 60 * 3;
    private static final int BOOST_INTERVAL_RADIUS = 1;
    private static final int PEAK_COUNT = 2;
    private static final double ENCODING_AUDIO_THRESHOLD = DEFAULT_AUDIO_THRESHOLD;
    private static final int FFT_OUTPUT_SIZE = 1 + FFT_WINDOW_SIZE / 2;
    private static final int BOOST_SHIFT = 1;
    private static final int HASH_WINDOW_ITEM_COUNT = SWL_RADIUS + 1;
    /**
     * Once the peak exceeds 16384, processKey() halves every slot before voting.
     */
    private static final int HISTOGRAM_THRESHOLD = 1 << 14;

    private final int frameRate;
    private final int overlapSize;
    private final int blockSize;

    private double audioLimit;

    private double currentTime;
    private int clock;
    private int sampleIndex;
    private int hashWindowIndex;

    private double swl;

    private final double[] windowFunction;
    private final double[] fftWindow;
    private final double[][] fftInput;
    private final double[] fftData;

    private int[] times;

    private final int[] frequencyList;
    private final int[] frequencyListCopy;
    private final int[] lastFrequencyList;

    private final int[] hashWindowTimes;
    private final int[][] hashWindowFrequencies;

    private final int[] scaleIndex;
    private final double[] power;

    private final int[] peakIntensity;
    private final int[] peakFrequency;

    private final double[] samples;

    private final FFT fft;

    /**
     * overlap must be below 512: blockSize is the number of new samples per window, and zero would
     * make the modulo in the push methods throw; at 44100 Hz with overlap 256 each block adds 256
     * samples, about 5.8 ms.
     */
    public WaveEncoder(int frameRate, int overlap) {
        this.frameRate = frameRate;
        this.overlapSize = overlap;
        this.blockSize = FFT_WINDOW_SIZE - this.overlapSize;

        this.audioLimit = ENCODING_AUDIO_THRESHOLD;
        this.currentTime = 0.0;
        this.clock = 0;
        this.sampleIndex = 0;
        this.hashWindowIndex = 0;
        this.swl = 0.0;

        this.windowFunction = new double[FFT_WINDOW_SIZE];
        for (int i = 0; i < FFT_WINDOW_SIZE; i++) {
            // sin² window tapering both ends of the frame to zero before the FFT.
            this.windowFunction[i] = Math.pow(Math.sin(Math.PI * i / FFT_WINDOW_SIZE), 2.0);
        }

        this.fftWindow = new double[FFT_WINDOW_SIZE];
        this.fftInput = new double[FFT_WINDOW_SIZE][2];
        this.fftData = new double[FFT_OUTPUT_SIZE];

        this.frequencyList = new int[PEAK_COUNT];
        this.frequencyListCopy = new int[PEAK_COUNT];
        this.lastFrequencyList = new int[PEAK_COUNT];

        this.hashWindowTimes = new int[HASH_WINDOW_ITEM_COUNT];
        this.hashWindowFrequencies = new int[HASH_WINDOW_ITEM_COUNT][PEAK_COUNT];

        this.scaleIndex = new int[SCALE_COUNT];
        this.power = new double[POWER_COUNT];

        this.peakIntensity = new int[POWER_COUNT];
        this.peakFrequency = new int[POWER_COUNT];

        this.samples = new double[this.blockSize];

        this.fft = new FFT();

        this.times = null;
    }

    public int getReferenceOffset(WaveHistogram histogram) {
        return histogram.maxSlot * TICKS_PER_SLOT - LEADING_TIME_TICKS;
    }

    public int getClock() {
        return clock;
    }

    /**
     * clock*1000 stays within int range up to 2,147,483 ticks, about six hours.
     */
    public int getClockMillis() {
        return (clock * 1000) / TIME_RESOLUTION;
    }

    public double getSwl() {
        return swl;
    }

    public double getAudioLimit() {
        return audioLimit;
    }

    public void setAudioLimit(double audioLimit) {
        this.audioLimit = audioLimit;
    }

    /**
     * Feeds zero samples: time and the window advance as for real audio, but no analysis or
     * hashing runs for these blocks.
     */
    public void pushSilence(int silenceSize) {
        for (int i = 0; i < silenceSize; i++) {
            samples[sampleIndex] = 0.0;
            sampleIndex = (sampleIndex + 1) % blockSize;

            if (sampleIndex == 0) {
                currentTime += (double) blockSize / frameRate;
                clock = (int) (currentTime * TIME_RESOLUTION);

                // Keeps the newest overlapSize samples at the front of the window and appends the
                // finished block after them, so consecutive windows share overlapSize samples.
                System.arraycopy(fftWindow, blockSize, fftWindow, 0, overlapSize);
                System.arraycopy(samples, 0, fftWindow, overlapSize, blockSize);
            }
        }
    }

    public void pushPcmData(ArrayList<WaveSearch> waveSearches, short[] pcmData, int startIndex, int length) {
        for (int i = 0; i < length; i++) {
            // Divides by 32767, mapping samples to about -1..1, with -32768 falling just below -1.
            samples[sampleIndex] = (double) pcmData[startIndex + i] / Short.MAX_VALUE;
            sampleIndex = (sampleIndex + 1) % blockSize;

            if (sampleIndex == 0) {
                currentTime += (double) blockSize / frameRate;
                clock = (int) (currentTime * TIME_RESOLUTION);

                System.arraycopy(fftWindow, blockSize, fftWindow, 0, overlapSize);
                System.arraycopy(samples, 0, fftWindow, overlapSize, blockSize);

                process(waveSearches);
            }
        }
    }

    private void process(ArrayList<WaveSearch> waveSearches) {
        double total = 0.0;
        for (int i = 0; i < FFT_WINDOW_SIZE; i++) {
            total += Math.pow(fftWindow[i], 2.0);
        }
        double volume = total / FFT_WINDOW_SIZE;

        // swl is 10·log10 of the window's RMS; an RMS of 1e-9 gives -90, and an all-zero window
        // gives negative infinity, which fails both checks.
        swl = 10.0 * Math.log10(Math.sqrt(volume));
        if (swl < ENCODING_AUDIO_THRESHOLD) {
            return;
        }

        if (swl < audioLimit) {
            return;
        }

        // Only real parts are written; the imaginary parts stay 0 from allocation.
        for (int i = 0; i < FFT_WINDOW_SIZE; i++) {
            fftInput[i][0] = fftWindow[i] * windowFunction[i];
        }

        // The FFT returns storage it overwrites on its next call, so magnitudes are copied out at
        // once; bins 0 to 256 span DC to half the frame rate.
        double[][] fftResult = fft.fft(fftInput, FFT_WINDOW_SIZE);

        for (int i = 0; i < FFT_OUTPUT_SIZE; i++) {
            fftData[i] = Math.hypot(fftResult[i][0], fftResult[i][1]);
        }

        for (int i = 0; i < SCALE_COUNT; i++) {
            // Band i spans bins 10+2i and 11+2i, so the 99 bands cover bins 10 to 207, and
            // power[i] is the RMS of those two magnitudes.
            scaleIndex[i] = 10 + i * 2;
        }

        for (int i = 0; i < POWER_COUNT; i++) {
            double value = 0.0;

            for (int j = scaleIndex[i]; j < scaleIndex[i + 1]; j++) {
                value += Math.pow(fftData[j], 2.0);
            }

            power[i] = Math.sqrt(value / (scaleIndex[i + 1] - scaleIndex[i]));
        }

        for (int i = 0; i < POWER_COUNT; i++) {
            peakIntensity[i] = (int) (power[i] * 100);
            peakFrequency[i] = i;
        }

        // Leaves the two strongest bands at positions 0 and 1, strongest first, ties going to the
        // lower band.
        for (int i = 0; i < POWER_COUNT; i++) {
            for (int j = 0; j < PEAK_COUNT; j++) {
                if (peakIntensity[i] > peakIntensity[j] || peakIntensity[i] == peakIntensity[j] && peakFrequency[i] < peakFrequency[j]) {
                    int temp = peakIntensity[i];
                    peakIntensity[i] = peakIntensity[j];
                    peakIntensity[j] = temp;

                    temp = peakFrequency[i];
                    peakFrequency[i] = peakFrequency[j];
                    peakFrequency[j] = temp;
                }
            }
        }

        System.arraycopy(peakFrequency, 0, frequencyListCopy, 0, PEAK_COUNT);
        System.arraycopy(peakFrequency, 0, frequencyList, 0, PEAK_COUNT);

        boolean hasNewFrequency = false;
        // A band that was also among the previous frame's two is marked -1 so it forms no hash;
        // frequencyListCopy keeps the unmarked bands for the next frame's comparison.
        for (int i = 0; i < PEAK_COUNT; i++) {
            for (int j = 0; j < PEAK_COUNT; j++) {
                if (frequencyList[j] == lastFrequencyList[i]) {
                    frequencyList[j] = -1;
                } else {
                    hasNewFrequency = true;
                }
            }
        }

        System.arraycopy(frequencyListCopy, 0, lastFrequencyList, 0, PEAK_COUNT);
        if (hasNewFrequency) {
            // hashWindowIndex climbs from 0 to 16 and then stays at 16, so once the window is full
            // each new entry lands in the last row.
            hashWindowTimes[hashWindowIndex] = clock;
            System.arraycopy(frequencyList, 0, hashWindowFrequencies[hashWindowIndex], 0, PEAK_COUNT);

            processHashes(waveSearches);
        }
    }

    private void processHashes(ArrayList<WaveSearch> waveSearches) {
        // Partners of the oldest entry: the 1st, 2nd, 4th, 8th and 16th entries after it.
        final int[] frameDeltas = { 1, 2, 4, 8, HASH_WINDOW_ITEM_COUNT - 1 };

        if (hashWindowIndex == HASH_WINDOW_ITEM_COUNT - 1) {
            for (int frequency1 : hashWindowFrequencies[0]) {
                if (frequency1 != -1) {
                    for (int frameDelta : frameDeltas) {
                        for (int frequency2 : hashWindowFrequencies[frameDelta]) {
                            if (frequency2 != -1) {
                                if (frequency1 != frequency2) {
                                    int timeDelta = hashWindowTimes[frameDelta] - hashWindowTimes[0];
                                    if (timeDelta < 0x10000) {
                                        // Bands below 99 fit in eight bits and timeDelta in
                                        // sixteen: bands 3 and 40 twelve ticks apart give
                                        // (3<<8|40)<<16|12 = 52953100.
                                        int hash = (frequency1 << 8 | frequency2) << 16 | timeDelta;
                                        int time = hashWindowTimes[0];

                                        for (WaveSearch waveSearch : waveSearches) {
                                            processKey(waveSearch.referenceHash, waveSearch.histogram, time, hash);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            System.arraycopy(hashWindowTimes, 1, hashWindowTimes, 0, HASH_WINDOW_ITEM_COUNT - 1);

            // Reuses the oldest row's array as the new last row, which the next frame overwrites,
            // so no row is allocated.
            int[] temp = hashWindowFrequencies[0];
            System.arraycopy(hashWindowFrequencies, 1, hashWindowFrequencies, 0, HASH_WINDOW_ITEM_COUNT - 1);
            hashWindowFrequencies[HASH_WINDOW_ITEM_COUNT - 1] = temp;
        } else {
            hashWindowIndex++;
        }

        for (WaveSearch waveSearch : waveSearches) {
            WaveHistogram histogram = waveSearch.histogram;

            int start = Math.max(0, histogram.maxSlot - SWL_RADIUS);
            int end = Math.min(histogram.maxSlot + SWL_RADIUS, HISTOGRAM_SLOT_COUNT - 1);

            double value = 0.0;
            for (int i = start; i <= end; i++) {
                if (i != histogram.maxSlot) {
                    // hypot(s, s) is |s|·√2; the peak slot is left out of the sum but counted in
                    // the divisor, so a peak at slot 5 averages over slots 0 to 21, 22 in all.
                    value += Math.hypot(histogram.slots[i], histogram.slots[i]);
                }
            }

            value = Math.sqrt(value / (end - start + 1));

            // Compares the neighbourhood level with the peak in decibels; with no votes yet swl is
            // set to 0.
            if (histogram.maxValue > 0) {
                histogram.swl = 10.0 * Math.log10(value / histogram.maxValue);
            } else {
                histogram.swl = 0.0;
            }
        }
    }

    protected void processKey(ReferenceHash referenceHash, WaveHistogram histogram, int time, int hash) {
        int slot;

        // Halves every slot and the peak once the peak passes 16384, so earlier votes weigh less
        // than later ones.
        if (histogram.maxValue > HISTOGRAM_THRESHOLD) {
            histogram.maxValue >>= BOOST_SHIFT;
            for (int i = 0; i < HISTOGRAM_SLOT_COUNT; i++) {
                histogram.slots[i] >>= BOOST_SHIFT;
            }
        }

        // One times array serves every search; it is reallocated whenever the current block's
        // maxSize differs from its length.
        if (times == null || times.length != referenceHash.getMaxSize()) {
            times = new int[referenceHash.getMaxSize()];
        }

        int length = referenceHash.get(hash, times);

        for (int i = 0; i < length; ++i) {
            int referenceTime = times[i];
            // Reference time 1200 and stream time 500 give 30700, slot round(6140) = 6140, and
            // getReferenceOffset() turns slot 6140 back into 6140·5 − 30000 = 700 ticks.
            int timeDelta = referenceTime + LEADING_TIME_TICKS - time;
            if (timeDelta >= 0) {
                slot = (int) Math.round((double) timeDelta / TICKS_PER_SLOT);

                if (slot < HISTOGRAM_SLOT_COUNT) {
                    if (histogram.slots[slot] >= 0) {
                        histogram.slots[slot]++;
                        histogram.times[slot] = time;

                        for (int j = -BOOST_INTERVAL_RADIUS; j <= BOOST_INTERVAL_RADIUS; ++j) {
                            if (j != 0) {
                                int currentSlot = slot + j;

                                if (currentSlot >= 0 && currentSlot < HISTOGRAM_SLOT_COUNT) {
                                    // A neighbour slot voted for within the last 100 ticks, one
                                    // second, raises both slots by 5% and refreshes the
                                    // neighbour's time; a times value of 0 counts as never voted.
                                    if (histogram.times[currentSlot] != 0) {
                                        if (time - histogram.times[currentSlot] < BOOST_TIME_THRESHOLD * TIME_RESOLUTION) {
                                            // int *= double truncates, so a count of 10 stays 10
                                            // while 20 becomes 21.
                                            histogram.slots[slot] *= BOOST_FACTOR;
                                            histogram.slots[currentSlot] *= BOOST_FACTOR;
                                            histogram.times[currentSlot] = time;
                                        }
                                    }
                                }
                            }
                        }

                        // Only the slot just voted is compared with the peak, so a neighbour
                        // raised by the boost becomes the peak only when it is voted for itself.
                        if (histogram.slots[slot] > histogram.maxValue) {
                            histogram.maxSlot = slot;
                            histogram.maxValue = histogram.slots[slot];
                        }
                    }
                }
            }
        }
    }
}
