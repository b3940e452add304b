package com.velvivio.wavenc.swig;

/**
 * Borrowed pointer to native complex values; it has no delete, so it never frees memory.
 */
public class SWIGTYPE_p_complex_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_complex_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_complex_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_complex_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
