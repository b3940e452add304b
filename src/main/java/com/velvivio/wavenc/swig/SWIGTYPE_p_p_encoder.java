package com.velvivio.wavenc.swig;

/**
 * Borrowed pointer to an array of native encoder pointers; nothing is freed here.
 */
public class SWIGTYPE_p_p_encoder {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_encoder(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_encoder() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_encoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
