/*
 * Java handle to a native refhash record: a header of numeric fields (signature, version, length,
 * duration, a numerator/denominator pair, counts) plus three pointers to unsigned int data. Each
 * getter and setter reads or writes the native field through `wavencJNI` at the address held in
 * `swigCPtr`. Pointer fields come back as new non-owning wrappers, or null when the address is 0.
 * An owned record is freed once, by `delete` or `finalize`.
 */
package com.velvivio.wavenc.swig;

public class refhash {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected refhash(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(refhash obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * After the first call `swigCPtr` is 0, so repeated calls and the finalizer do nothing. A
   * refhash obtained from `process.getRefhash` is non-owning, and deleting it only clears this
   * wrapper.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_refhash(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Address-only assignment, as with the other pointer fields: the unsigned ints are not copied,
   * and null stores 0.
   */
  public void setBase(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.refhash_base_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getBase() {
    long cPtr = wavencJNI.refhash_base_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  /**
   * Unsigned-looking header values travel as Java `long`, so the full 32-bit range fits without a
   * sign flip on the Java side.
   */
  public void setSignature(long value) {
    wavencJNI.refhash_signature_set(swigCPtr, this, value);
  }

  public long getSignature() {
    return wavencJNI.refhash_signature_get(swigCPtr, this);
  }

  public void setVersion(long value) {
    wavencJNI.refhash_version_set(swigCPtr, this, value);
  }

  public long getVersion() {
    return wavencJNI.refhash_version_get(swigCPtr, this);
  }

  public void setLength(long value) {
    wavencJNI.refhash_length_set(swigCPtr, this, value);
  }

  public long getLength() {
    return wavencJNI.refhash_length_get(swigCPtr, this);
  }

  public void setDuration(long value) {
    wavencJNI.refhash_duration_set(swigCPtr, this, value);
  }

  public long getDuration() {
    return wavencJNI.refhash_duration_get(swigCPtr, this);
  }

  /**
   * The numerator and denominator are stored as two independent fields; nothing here checks that
   * the denominator is nonzero.
   */
  public void setNumerator(long value) {
    wavencJNI.refhash_numerator_set(swigCPtr, this, value);
  }

  public long getNumerator() {
    return wavencJNI.refhash_numerator_get(swigCPtr, this);
  }

  public void setDenominator(long value) {
    wavencJNI.refhash_denominator_set(swigCPtr, this, value);
  }

  public long getDenominator() {
    return wavencJNI.refhash_denominator_get(swigCPtr, this);
  }

  public void setMax_value_count(long value) {
    wavencJNI.refhash_max_value_count_set(swigCPtr, this, value);
  }

  public long getMax_value_count() {
    return wavencJNI.refhash_max_value_count_get(swigCPtr, this);
  }

  /**
   * `entry_count` is just a stored number; setting it does not resize or validate the array behind
   * `first_entry`.
   */
  public void setEntry_count(long value) {
    wavencJNI.refhash_entry_count_set(swigCPtr, this, value);
  }

  public long getEntry_count() {
    return wavencJNI.refhash_entry_count_get(swigCPtr, this);
  }

  public void setFirst_entry(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.refhash_first_entry_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getFirst_entry() {
    long cPtr = wavencJNI.refhash_first_entry_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  /**
   * `first_block` is a separate address from `base` and `first_entry`; this wrapper does not check
   * whether they point into the same buffer.
   */
  public void setFirst_block(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.refhash_first_block_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getFirst_block() {
    long cPtr = wavencJNI.refhash_first_block_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  /**
   * Allocates a new native refhash owned by this wrapper; call `delete` to release it when done.
   */
  public refhash() {
    this(wavencJNI.new_refhash(), true);
  }

}
