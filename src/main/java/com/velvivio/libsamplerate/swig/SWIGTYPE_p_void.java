/*
 * Holds an untyped native address passed as callback data to src_callback_new; the cMemoryOwn flag
 * is ignored.
 */
package com.velvivio.libsamplerate.swig;

public class SWIGTYPE_p_void {
	  private transient long swigCPtr;

	  protected SWIGTYPE_p_void(long cPtr, boolean cMemoryOwn) {
	    swigCPtr = cPtr;
	  }

	  protected SWIGTYPE_p_void() {
	    swigCPtr = 0;
	  }

	  protected static long getCPtr(SWIGTYPE_p_void obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

}
