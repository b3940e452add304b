/*
 * Wraps a native record of three long movie times and a float ratio, and each accessor forwards
 * the held pointer to wavencJNI. Instances from the public constructor own their record. Those
 * returned by wavenc.timeline_alloc do not, so their delete only zeroes the pointer.
 */
package com.velvivio.wavenc.swig;

public class timeline {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected timeline(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(timeline obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native free and the pointer is zeroed, so every later accessor
   * passes a zero pointer to native code.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_timeline(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setMovie_start_time(long value) {
    wavencJNI.timeline_movie_start_time_set(swigCPtr, this, value);
  }
  
  public long getMovie_start_time() {
    return wavencJNI.timeline_movie_start_time_get(swigCPtr, this);
  }
  
  public void setMovie_seek_time(long value) {
    wavencJNI.timeline_movie_seek_time_set(swigCPtr, this, value);
  }
  
  public long getMovie_seek_time() {
    return wavencJNI.timeline_movie_seek_time_get(swigCPtr, this);
  }
  
  public void setMovie_pause_time(long value) {
    wavencJNI.timeline_movie_pause_time_set(swigCPtr, this, value);
  }
  
  public long getMovie_pause_time() {
    return wavencJNI.timeline_movie_pause_time_get(swigCPtr, this);
  }
  
  public void setMovie_ratio(float value) {
    wavencJNI.timeline_movie_ratio_set(swigCPtr, this, value);
  }
  
  public float getMovie_ratio() {
    return wavencJNI.timeline_movie_ratio_get(swigCPtr, this);
  }
  
  /**
   * Owns the new record, so delete or the finalizer releases it.
   */
  public timeline() {
    this(wavencJNI.new_timeline(), true);
  }
  
}
