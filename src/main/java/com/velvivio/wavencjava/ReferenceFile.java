/*
 * Memory-maps a reference file read-only and splits it into consecutive ReferenceHash blocks, each
 * parsed in place from one shared IntBuffer. load() walks the file using each block's length field
 * in bytes, and unload() clears the list and closes the channel and file. getReferenceHashes()
 * returns the live list, so a later load() or unload() empties what a caller holds.
 */
package com.velvivio.wavencjava;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ReferenceFile {
    private final ArrayList<ReferenceHash> referenceHashes;
    private final File f;

    private RandomAccessFile hashFile;
    private FileChannel channel;
    private MappedByteBuffer map;

    public ReferenceFile(File f) {
        this.referenceHashes = new ArrayList<>();
        this.f = f;
    }

    public ArrayList<ReferenceHash> getReferenceHashes() {
        return referenceHashes;
    }

    /**
     * Any earlier content is released first; on an IOException, or a last block shorter than its
     * header, everything is released and the exception is rethrown. Signature and version exceptions propagate without unload().
     */
    public void load() throws ReferenceHash.InvalidSignatureException, ReferenceHash.InvalidVersionException, IOException {
        unload();
        hashFile = null;
        channel = null;

        try {
            hashFile = new RandomAccessFile(f, "r");
            channel = hashFile.getChannel();
            map = channel.map(FileChannel.MapMode.READ_ONLY, 0, hashFile.length());

            IntBuffer intBuffer = map.asIntBuffer();

            referenceHashes.clear();

            int i = 0;
            // i counts 4-byte ints, so a block whose length is 400 bytes moves i by 100; a
            // non-positive step is rejected so the loop cannot stall on one block.
            while (i < hashFile.length() >> 2) {
                ReferenceHash referenceHash = new ReferenceHash(intBuffer, i);
                int step = referenceHash.getLength() >> 2;
                if (step <= 0 || referenceHash.getMaxSize() < 0) {
                    throw new IOException("Invalid reference hash header");
                }
                referenceHashes.add(referenceHash);

                i += step;
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            unload();
            throw e;
        }
    }

    /**
     * Can be called repeatedly: each resource is closed only while non-null, and close failures
     * are ignored so the remaining cleanup still runs.
     */
    public void unload() {
        referenceHashes.clear();

        map = null;

        if (channel != null) {
            try {
                channel.close();
                channel = null;
            } catch (IOException e) {
                // do nothing
            }
        }

        if (hashFile != null) {
            try {
                hashFile.close();
                hashFile = null;
            } catch (IOException e) {
                // do nothing
            }
        }
    }
}
