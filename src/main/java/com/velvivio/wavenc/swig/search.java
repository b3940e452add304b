/*
 * Wraps a native record that pairs a refhash with a histogram. Getters return non-owning views of
 * those members, and setters pass the member's pointer together with its wrapper.
 */
package com.velvivio.wavenc.swig;

public class search {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected search(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(search obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_search(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setRefhash(refhash value) {
    // A null value becomes a zero pointer through refhash.getCPtr.
    wavencJNI.search_refhash_set(swigCPtr, this, refhash.getCPtr(value), value);
  }
  
  public refhash getRefhash() {
    long cPtr = wavencJNI.search_refhash_get(swigCPtr, this);
    // The returned view does not own the refhash, so deleting it leaves the member inside the
    // search record alone.
    return (cPtr == 0) ? null : new refhash(cPtr, false);
  }
  
  public void setHistogram(histogram value) {
    wavencJNI.search_histogram_set(swigCPtr, this, histogram.getCPtr(value), value);
  }
  
  public histogram getHistogram() {
    long cPtr = wavencJNI.search_histogram_get(swigCPtr, this);
    return (cPtr == 0) ? null : new histogram(cPtr, false);
  }
  
  public search() {
    this(wavencJNI.new_search(), true);
  }
  
}
