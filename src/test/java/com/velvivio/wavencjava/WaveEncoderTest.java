/*
 * Tests the reference-index search. A sample sound is written to an index with IndexBuilder and
 * loaded as a ReferenceFile. A slice of the same sound is then pushed through WaveEncoder, whose
 * histogram must point back at where the slice lies. A file that IndexBuilder did not write must
 * fail to load.
 */
package com.velvivio.wavencjava;

import static org.junit.Assert.assertEquals;

import com.velvivio.stubs.IndexBuilder;
import com.velvivio.stubs.server.SampleSound;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WaveEncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsTheOffsetOfTheSoundInTheIndex() throws Exception {
        short[] sound = SampleSound.pcm(2, 60, 11025);
        File index = folder.newFile("index.hsh");
        IndexBuilder.write(sound, index);
        ReferenceFile referenceFile = new ReferenceFile(index);
        referenceFile.load();
        assertEquals(1, referenceFile.getReferenceHashes().size());

        WaveSearch search = new WaveSearch();
        search.referenceHash = referenceFile.getReferenceHashes().get(0);
        search.histogram = new WaveHistogram();
        ArrayList<WaveSearch> searches = new ArrayList<>();
        searches.add(search);
        WaveEncoder encoder = new WaveEncoder(11025, WaveEncoder.OVERLAP);
        // At 11025 samples a second, 30 * 11025 samples is 30 s into the sound, which is 3000
        // ticks of 10 ms: the offset asserted below.
        encoder.pushPcmData(searches, sound, 30 * 11025, 10 * 11025);
        referenceFile.unload();

        // 10 ms ticks, within one 5-tick slot.
        assertEquals(3000, encoder.getReferenceOffset(search.histogram), 5);
    }

    @Test(expected = ReferenceHash.InvalidSignatureException.class)
    public void rejectsAFileThatIsNoIndex() throws Exception {
        File index = folder.newFile("index.hsh");
        // A 64-byte file not written by IndexBuilder, so load must throw
        // InvalidSignatureException.
        Files.write(index.toPath(), new byte[64]);
        new ReferenceFile(index).load();
    }
}
