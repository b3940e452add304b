package com.velvivio.wavenc.swig;

/**
 * Borrowed pointer to native unsigned int pointers; neither level is freed here.
 */
public class SWIGTYPE_p_p_unsigned_int {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_unsigned_int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_unsigned_int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_unsigned_int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
