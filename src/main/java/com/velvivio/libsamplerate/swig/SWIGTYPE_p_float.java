/*
 * Holds a raw float pointer, such as one from FloatArray.cast, without owning or freeing the
 * memory behind it.
 */
package com.velvivio.libsamplerate.swig;

public class SWIGTYPE_p_float {
	  private transient long swigCPtr;

	  protected SWIGTYPE_p_float(long cPtr, boolean cMemoryOwn) {
	    swigCPtr = cPtr;
	  }

	  protected SWIGTYPE_p_float() {
	    swigCPtr = 0;
	  }

	  protected static long getCPtr(SWIGTYPE_p_float obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

}
