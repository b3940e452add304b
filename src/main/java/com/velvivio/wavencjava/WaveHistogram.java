/*
 * Holds votes per time-offset slot, the stream clock of each slot's last vote, the running peak
 * slot and value, and swl.
 */
package com.velvivio.wavencjava;

public class WaveHistogram {
    public final int[] slots;
    public final int[] times;

    public int maxValue;
    public int maxSlot;
    public double swl;

    public WaveHistogram() {
        this.slots = new int[WaveEncoder.HISTOGRAM_SLOT_COUNT];
        this.times = new int[WaveEncoder.HISTOGRAM_SLOT_COUNT];
        this.maxValue = 0;
        this.maxSlot = 0;
        this.swl = 0.0;
    }
}
