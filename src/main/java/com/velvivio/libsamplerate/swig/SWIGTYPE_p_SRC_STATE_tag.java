/*
 * Opaque handle for a converter state address; it never frees memory, so the state lives until
 * SampleRate.src_delete.
 */
package com.velvivio.libsamplerate.swig;

public class SWIGTYPE_p_SRC_STATE_tag {
	  private transient long swigCPtr;

	  protected SWIGTYPE_p_SRC_STATE_tag(long cPtr, boolean cMemoryOwn) {
	    swigCPtr = cPtr;
	  }

	  protected SWIGTYPE_p_SRC_STATE_tag() {
	    swigCPtr = 0;
	  }

	  protected static long getCPtr(SWIGTYPE_p_SRC_STATE_tag obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

}
