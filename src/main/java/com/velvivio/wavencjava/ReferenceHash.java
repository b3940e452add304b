/*
 * Reads one hash block from a shared IntBuffer: an eight-int header checked for signature and
 * version, a key index sorted ascending, and lists of reference times. The constructor parses the
 * header through loadIndex(), and get() binary-searches the index and copies the matching time
 * list into a caller's array. get() moves the shared buffer's position, so blocks sharing one
 * buffer should be queried one at a time.
 */
package com.velvivio.wavencjava;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class ReferenceHash {
    private static final int SIGNATURE = 0xda7aba5e;
    private static final int VERSION = 1;

    private final int origin;
    private final IntBuffer buffer;

    private int signature;
    private int version;

    private int length;
    private int duration;
    private int numerator;
    private int denominator;
    private int maxSize;

    private int keyCount;
    private int indexOffset;
    private int valueOffset;

    public ReferenceHash(IntBuffer intBuffer, int origin) throws InvalidSignatureException, InvalidVersionException {
        this.buffer = intBuffer;
        this.origin = origin;

        loadIndex();
    }

    public int getOrigin() {
        return origin;
    }

    public int getSignature() {
        return signature;
    }

    public int getVersion() {
        return version;
    }

    public int getLength() {
        return length;
    }

    public int getDuration() {
        return duration;
    }

    private int getNumerator() {
        return numerator;
    }

    private int getDenominator() {
        return denominator;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Double division, so a zero denominator yields an infinity or NaN rather than an exception.
     */
    public double rate() {
        return (double) getNumerator() / getDenominator();
    }

    /**
     * Comparisons are signed, so the index must be sorted by signed int value; a miss, a list
     * position outside the buffer, or a count above times.length or the remaining ints all return
     * 0.
     */
    public int get(int hash, int[] times) {
        int i = 0;
        int j = keyCount;
        while (i < j) {
            int k = i + ((j - i) >> 1);
            // Each index entry is two ints, key then list byte offset, so entry k sits at int
            // (indexOffset/4)+2k.
            int key = buffer.get((indexOffset >> 2) + k * 2);
            if (hash < key) {
                j = k;
            } else if (hash > key) {
                i = k + 1;
            } else {
                int listOffset = buffer.get((indexOffset >> 2) + k * 2 + 1);
                // listOffset is a byte offset relative to the value area; >> 2 converts it to an
                // int index.
                int position = (valueOffset + listOffset) >> 2;
                if (position < 0 || position >= ((Buffer) buffer).limit()) {
                    return 0;
                }
                ((Buffer) buffer).position(position);

                int timeCount = buffer.get();
                if (timeCount < 0 || timeCount > times.length || timeCount > ((Buffer) buffer).remaining()) {
                    return 0;
                }
                buffer.get(times, 0, timeCount);

                return timeCount;
            }
        }

        return 0;
    }

    private void loadIndex() throws InvalidSignatureException, InvalidVersionException {
        int offset = origin;

        signature = buffer.get(offset++);
        if (signature != SIGNATURE) {
            throw new InvalidSignatureException();
        }

        version = buffer.get(offset++);
        if (version != VERSION) {
            throw new InvalidVersionException();
        }

        length = buffer.get(offset++);
        duration = buffer.get(offset++);
        numerator = buffer.get(offset++);
        denominator = buffer.get(offset++);
        maxSize = buffer.get(offset++);

        keyCount = buffer.get(offset++);

        // Byte offsets: with origin 0 and keyCount 3, the index starts at byte 32 after the eight
        // header ints and the values at 32+24 = 56.
        indexOffset = (offset << 2);
        valueOffset = indexOffset + (keyCount * 2 << 2);
    }

    public class InvalidSignatureException extends Exception {
    }

    public class InvalidVersionException extends Exception {
    }
}
