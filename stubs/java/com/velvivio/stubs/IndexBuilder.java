/*
 * Tool for the content-server stand-in and for tests: makes an index.hsh (the reference file the
 * audio sync matches against) from 16-bit mono PCM at 11025 Hz. The hashes come from the app's
 * own encoder (com.velvivio.wavencjava.WaveEncoder), which hands each (hash, time) it makes to
 * processKey; here they are kept instead of voted. The file is one ReferenceHash block.
 *
 * Run: java -cp target/classes com.velvivio.stubs.IndexBuilder sound.wav index.hsh
 * (sound.wav: 16-bit mono PCM WAV at 11025 Hz).
 */
package com.velvivio.stubs;

import com.velvivio.wavencjava.ReferenceHash;
import com.velvivio.wavencjava.WaveEncoder;
import com.velvivio.wavencjava.WaveHistogram;
import com.velvivio.wavencjava.WaveSearch;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class IndexBuilder extends WaveEncoder {
    public static final int FRAME_RATE = 11025;
    private static final int SIGNATURE = 0xda7aba5e;
    private static final int VERSION = 1;
    private static final int HEADER_INTS = 8;

    /**
     * Each pair is the hash in the high 32 bits and the time (10 ms ticks) in the low ones, so
     * sorting sorts by hash as ReferenceHash searches (signed ints), then by time.
     */
    private long[] pairs = new long[1 << 16];
    private int pairCount;

    private IndexBuilder() {
        super(FRAME_RATE, WaveEncoder.OVERLAP);
    }

    @Override
    protected void processKey(ReferenceHash referenceHash, WaveHistogram histogram, int time, int hash) {
        if (pairCount == pairs.length) {
            pairs = Arrays.copyOf(pairs, pairCount * 2);
        }
        pairs[pairCount++] = (long) hash << 32 | time;
    }

    public static void write(short[] pcm11025, File out) throws IOException {
        IndexBuilder builder = new IndexBuilder();
        // The encoder hands hashes to processKey once per search: one search, never voted.
        WaveSearch waveSearch = new WaveSearch();
        waveSearch.histogram = new WaveHistogram();
        ArrayList<WaveSearch> waveSearches = new ArrayList<>();
        waveSearches.add(waveSearch);
        builder.pushPcmData(waveSearches, pcm11025, 0, pcm11025.length);

        long[] pairs = Arrays.copyOf(builder.pairs, builder.pairCount);
        Arrays.sort(pairs);

        int keyCount = 0;
        int maxSize = 0;
        for (int i = 0, size = 0; i < pairs.length; i++) {
            size++;
            if (i + 1 == pairs.length || (int) (pairs[i + 1] >> 32) != (int) (pairs[i] >> 32)) {
                keyCount++;
                maxSize = Math.max(maxSize, size);
                size = 0;
            }
        }

        // Header, keyCount (hash, offset) pairs, then one count per key and one int per time.
        int length = (HEADER_INTS + keyCount * 2 + keyCount + pairs.length) * 4;
        ByteBuffer index = ByteBuffer.allocate(keyCount * 2 * 4).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer values = ByteBuffer.allocate((keyCount + pairs.length) * 4).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < pairs.length; ) {
            int hash = (int) (pairs[i] >> 32);
            int j = i;
            while (j < pairs.length && (int) (pairs[j] >> 32) == hash) {
                j++;
            }
            index.putInt(hash).putInt(values.position());
            values.putInt(j - i);
            for (; i < j; i++) {
                values.putInt((int) pairs[i]);
            }
        }

        try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(out)))) {
            stream.writeInt(SIGNATURE);
            stream.writeInt(VERSION);
            stream.writeInt(length);
            stream.writeInt(builder.getClock());
            stream.writeInt(1);
            stream.writeInt(1);
            stream.writeInt(maxSize);
            stream.writeInt(keyCount);
            stream.write(index.array());
            stream.write(values.array());
        }
    }

    /**
     * Samples of a 16-bit mono PCM WAV file at 11025 Hz.
     */
    static short[] readWav(File wav) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.remaining() < 12 || bytes.getInt(0) != 0x46464952 || bytes.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file: " + wav);
        }
        bytes.position(12);
        boolean formatOk = false;
        while (bytes.remaining() >= 8) {
            int chunkId = bytes.getInt();
            int chunkSize = bytes.getInt();
            if (chunkSize < 0 || chunkSize > bytes.remaining()) {
                chunkSize = bytes.remaining();
            }
            if (chunkId == 0x20746d66) { // "fmt "
                formatOk = bytes.getShort(bytes.position()) == 1 && bytes.getShort(bytes.position() + 2) == 1
                        && bytes.getInt(bytes.position() + 4) == FRAME_RATE
                        && bytes.getShort(bytes.position() + 14) == 16;
            } else if (chunkId == 0x61746164) { // "data"
                if (!formatOk) {
                    throw new IOException("not 16-bit mono PCM at " + FRAME_RATE + " Hz: " + wav);
                }
                short[] pcm = new short[chunkSize / 2];
                bytes.asShortBuffer().get(pcm);
                return pcm;
            }
            bytes.position(Math.min(bytes.limit(), bytes.position() + chunkSize + (chunkSize & 1)));
        }
        throw new IOException("no data in " + wav);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: IndexBuilder <sound.wav: 16-bit mono PCM at 11025 Hz> <index.hsh>");
            System.exit(2);
        }
        write(readWav(new File(args[0])), new File(args[1]));
    }
}
