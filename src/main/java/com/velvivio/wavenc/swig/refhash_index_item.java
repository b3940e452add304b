/*
 * Wraps a native record holding an int key and an int offset. Each accessor passes the stored
 * native pointer, and this wrapper, to wavencJNI.
 */
package com.velvivio.wavenc.swig;

public class refhash_index_item {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  /**
   * cMemoryOwn decides whether delete frees the native record; the public constructor passes true.
   */
  protected refhash_index_item(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(refhash_index_item obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The ownership flag is cleared before the native free and the pointer is then zeroed, so a
   * second call or the finalizer does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_refhash_index_item(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setKey(int value) {
    wavencJNI.refhash_index_item_key_set(swigCPtr, this, value);
  }
  
  public int getKey() {
    return wavencJNI.refhash_index_item_key_get(swigCPtr, this);
  }
  
  public void setOffset(int value) {
    wavencJNI.refhash_index_item_offset_set(swigCPtr, this, value);
  }
  
  public int getOffset() {
    return wavencJNI.refhash_index_item_offset_get(swigCPtr, this);
  }
  
  public refhash_index_item() {
    this(wavencJNI.new_refhash_index_item(), true);
  }
  
}
