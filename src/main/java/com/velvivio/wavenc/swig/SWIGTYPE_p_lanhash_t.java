package com.velvivio.wavenc.swig;

/**
 * Opaque handle to a native lanhash; it never frees anything.
 */
public class SWIGTYPE_p_lanhash_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_lanhash_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_lanhash_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_lanhash_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
