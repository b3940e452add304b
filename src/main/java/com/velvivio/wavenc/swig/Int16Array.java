package com.velvivio.wavenc.swig;

/**
 * Native array of 16-bit samples, handed to the process by address through cast().
 */
public class Int16Array {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Int16Array(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Int16Array obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the pointer is zeroed afterwards, so the
   * memory is freed at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_Int16Array(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates nelements native samples owned by this wrapper; the index of setitem is not
   * checked.
   */
  public Int16Array(int nelements) {
    this(wavencJNI.new_Int16Array(nelements), true);
  }

  public void setitem(int index, short value) {
    wavencJNI.Int16Array_setitem(swigCPtr, this, index, value);
  }

  /**
   * The returned pointer is borrowed and becomes invalid after delete.
   */
  public SWIGTYPE_p_short cast() {
    long cPtr = wavencJNI.Int16Array_cast(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
  }

}
