/*
 * Opaque holder for the address of a native callback function passed to
 * SampleRate.src_callback_new; it owns and frees nothing.
 */
package com.velvivio.libsamplerate.swig;

public class SWIGTYPE_p_f_p_void_p_p_float__long {
	  private transient long swigCPtr;

	  protected SWIGTYPE_p_f_p_void_p_p_float__long(long cPtr, boolean cMemoryOwn) {
	    swigCPtr = cPtr;
	  }

	  protected SWIGTYPE_p_f_p_void_p_p_float__long() {
	    swigCPtr = 0;
	  }

	  protected static long getCPtr(SWIGTYPE_p_f_p_void_p_p_float__long obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
}
