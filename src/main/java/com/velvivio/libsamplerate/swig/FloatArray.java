package com.velvivio.libsamplerate.swig;

public class FloatArray {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  //A new Java object will be created to wrap a C/C++ pointer.
	  protected FloatArray(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  //Returns the wrapped C/C++ pointer, or 0 for a null wrapper.
	  protected static long getCPtr(FloatArray obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  //Releases the native memory when the wrapper is garbage collected.
	  protected void finalize() {
	    delete();
	  }

	  /**
	   * Clears the ownership flag before the native free and zeroes the pointer after, so a second
	   * call, or finalize after an explicit delete, never frees the same memory twice.
	   */
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        SampleRateJNI.delete_FloatArray(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }

	  /**
	   * Allocates a native array of nelements floats that this wrapper owns and frees in delete.
	   */
	  public FloatArray(int nelements) {
	    this(SampleRateJNI.new_FloatArray(nelements), true);
	  }

	  public float getitem(int index) {
	    return SampleRateJNI.FloatArray_getitem(swigCPtr, this, index);
	  }

	  public void setitem(int index, float value) {
	    SampleRateJNI.FloatArray_setitem(swigCPtr, this, index, value);
	  }

	  /**
	   * The returned pointer is not owned, so it must not outlive this array.
	   */
	  public SWIGTYPE_p_float cast() {
	    long cPtr = SampleRateJNI.FloatArray_cast(swigCPtr, this);
	    return (cPtr == 0) ? null : new SWIGTYPE_p_float(cPtr, false);
	  }

	  /**
	   * Wraps an existing native float pointer without taking ownership, so delete on the result
	   * never frees it.
	   */
	  public static FloatArray frompointer(SWIGTYPE_p_float t) {
	    long cPtr = SampleRateJNI.FloatArray_frompointer(SWIGTYPE_p_float.getCPtr(t));
	    return (cPtr == 0) ? null : new FloatArray(cPtr, false);
	  }

}
