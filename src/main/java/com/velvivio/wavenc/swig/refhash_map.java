/*
 * Wraps a native record of an int fd, a long file size and an untyped base pointer, all read and
 * written through wavencJNI with the held pointer. Instances from the public constructor own their
 * record; those from wavenc.refhash_mmap do not.
 */
package com.velvivio.wavenc.swig;

public class refhash_map {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected refhash_map(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(refhash_map obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees only when owned, clearing the flag first and zeroing the pointer so that repeat calls do
   * nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_refhash_map(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setFd(int value) {
    wavencJNI.refhash_map_fd_set(swigCPtr, this, value);
  }
  
  public int getFd() {
    return wavencJNI.refhash_map_fd_get(swigCPtr, this);
  }
  
  public void setFile_size(long value) {
    wavencJNI.refhash_map_file_size_set(swigCPtr, this, value);
  }
  
  public long getFile_size() {
    return wavencJNI.refhash_map_file_size_get(swigCPtr, this);
  }
  
  public void setBase(SWIGTYPE_p_void value) {
    wavencJNI.refhash_map_base_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }
  
  /**
   * Zero becomes null; otherwise the result is a non-owning wrapper, so dropping it never frees
   * the base memory.
   */
  public SWIGTYPE_p_void getBase() {
    long cPtr = wavencJNI.refhash_map_base_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  
  public refhash_map() {
    this(wavencJNI.new_refhash_map(), true);
  }
  
}
