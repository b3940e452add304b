/*
 * Bare native short address; getCPtr gives 0 for null, and nothing here frees memory.
 */
package com.velvivio.soundtouch.swig;

public class SWIGTYPE_p_short {
	  private transient long swigCPtr;

	  protected SWIGTYPE_p_short(long cPtr, boolean cMemoryOwn) {
	    swigCPtr = cPtr;
	  }

	  protected SWIGTYPE_p_short() {
	    swigCPtr = 0;
	  }

	  protected static long getCPtr(SWIGTYPE_p_short obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

}
