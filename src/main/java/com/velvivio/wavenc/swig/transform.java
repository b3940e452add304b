/*
 * Wraps a native record of an int numerator and denominator, a float rate change, an array of
 * encoder pointers, a search and a pointer to long long. Plain fields are copied through
 * wavencJNI. Pointer fields come back as non-owning wrappers, or as null when the native pointer
 * is zero, so reading them never takes over their memory.
 */
package com.velvivio.wavenc.swig;

public class transform {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected transform(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(transform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Only an owning wrapper frees native memory; the flag drops first so a later finalize cannot
   * free it a second time.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_transform(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setNumerator(int value) {
    wavencJNI.transform_numerator_set(swigCPtr, this, value);
  }
  
  public int getNumerator() {
    return wavencJNI.transform_numerator_get(swigCPtr, this);
  }
  
  public void setDenominator(int value) {
    wavencJNI.transform_denominator_set(swigCPtr, this, value);
  }
  
  public int getDenominator() {
    return wavencJNI.transform_denominator_get(swigCPtr, this);
  }
  
  public void setRate_change(float value) {
    wavencJNI.transform_rate_change_set(swigCPtr, this, value);
  }
  
  public float getRate_change() {
    return wavencJNI.transform_rate_change_get(swigCPtr, this);
  }
  
  public void setEncoders(SWIGTYPE_p_p_encoder value) {
    // A null value is sent as a zero pointer.
    wavencJNI.transform_encoders_set(swigCPtr, this, SWIGTYPE_p_p_encoder.getCPtr(value));
  }
  
  public SWIGTYPE_p_p_encoder getEncoders() {
    long cPtr = wavencJNI.transform_encoders_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_encoder(cPtr, false);
  }
  
  public void setSearches(search value) {
    wavencJNI.transform_searches_set(swigCPtr, this, search.getCPtr(value), value);
  }
  
  public search getSearches() {
    long cPtr = wavencJNI.transform_searches_get(swigCPtr, this);
    // Each call wraps the native address in a new object, so two results compare unequal with ==
    // even when they refer to one record.
    return (cPtr == 0) ? null : new search(cPtr, false);
  }
  
  public void setMovie_reference_elapsed(SWIGTYPE_p_long_long value) {
    wavencJNI.transform_movie_reference_elapsed_set(swigCPtr, this, SWIGTYPE_p_long_long.getCPtr(value));
  }
  
  public SWIGTYPE_p_long_long getMovie_reference_elapsed() {
    long cPtr = wavencJNI.transform_movie_reference_elapsed_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long_long(cPtr, false);
  }
  
  public transform() {
    this(wavencJNI.new_transform(), true);
  }
  
}
