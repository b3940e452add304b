package com.velvivio.wavenc.swig;

/**
 * Borrowed pointer to an array of native search pointers; nothing is freed here.
 */
public class SWIGTYPE_p_p_search {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_search(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_search() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_search obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
