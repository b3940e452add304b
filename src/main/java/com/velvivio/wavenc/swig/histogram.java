/*
 * Java handle to a native histogram record that holds two int arrays plus the current and previous
 * peak slots, all read and written through `wavencJNI` using the address in `swigCPtr`. Lifetime
 * follows the same owned/non-owned rules as the other wrappers: only an owned record is freed by
 * `delete`.
 */
package com.velvivio.wavenc.swig;

public class histogram {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected histogram(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(histogram obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_histogram(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Stores the given array's address without copying it, or 0 for null; the array's length is not
   * known on the Java side.
   */
  public void setSlots(SWIGTYPE_p_int value) {
    wavencJNI.histogram_slots_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getSlots() {
    long cPtr = wavencJNI.histogram_slots_get(swigCPtr, this);
    // Returns a new non-owning wrapper each call, or null when the stored address is 0.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setTimes(SWIGTYPE_p_int value) {
    wavencJNI.histogram_times_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getTimes() {
    long cPtr = wavencJNI.histogram_times_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setPeak_slot(int value) {
    wavencJNI.histogram_peak_slot_set(swigCPtr, this, value);
  }

  public int getPeak_slot() {
    return wavencJNI.histogram_peak_slot_get(swigCPtr, this);
  }

  public void setLast_peak_slot(int value) {
    wavencJNI.histogram_last_peak_slot_set(swigCPtr, this, value);
  }

  public int getLast_peak_slot() {
    return wavencJNI.histogram_last_peak_slot_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native histogram owned by this wrapper.
   */
  public histogram() {
    this(wavencJNI.new_histogram(), true);
  }

}
