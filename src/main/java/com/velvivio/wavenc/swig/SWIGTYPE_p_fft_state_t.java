package com.velvivio.wavenc.swig;

/**
 * Opaque handle to the native FFT state of an encoder; it never frees anything.
 */
public class SWIGTYPE_p_fft_state_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_fft_state_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_fft_state_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_fft_state_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
