/*
 * Pairs one reference hash block with the histogram collecting its offset votes.
 */
package com.velvivio.wavencjava;

public class WaveSearch {
    public ReferenceHash referenceHash;
    public WaveHistogram histogram;
}
