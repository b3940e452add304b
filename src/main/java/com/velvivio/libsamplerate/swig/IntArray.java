package com.velvivio.libsamplerate.swig;

public class IntArray {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  //A new Java object will be created to wrap a C/C++ pointer.
	  protected IntArray(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  //Returns the wrapped C/C++ pointer, or 0 for a null wrapper.
	  protected static long getCPtr(IntArray obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  //Releases the native memory when the wrapper is garbage collected.
	  protected void finalize() {
	    delete();
	  }

	  /**
	   * Clears ownership first and zeroes the pointer, so repeated delete or a later finalize
	   * frees the native memory at most once.
	   */
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        SampleRateJNI.delete_IntArray(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }

	  /**
	   * Allocates a native array of nelements ints owned by this wrapper.
	   */
	  public IntArray(int nelements) {
	    this(SampleRateJNI.new_IntArray(nelements), true);
	  }

	  public int getitem(int index) {
	    return SampleRateJNI.IntArray_getitem(swigCPtr, this, index);
	  }

	  public void setitem(int index, int value) {
	    SampleRateJNI.IntArray_setitem(swigCPtr, this, index, value);
	  }

	  /**
	   * The returned pointer is borrowed and becomes dangling once this array is deleted.
	   */
	  public SWIGTYPE_p_int cast() {
	    long cPtr = SampleRateJNI.IntArray_cast(swigCPtr, this);
	    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
	  }

	  /**
	   * Wraps an existing int pointer without ownership; deleting the result leaves the memory
	   * alone.
	   */
	  public static IntArray frompointer(SWIGTYPE_p_int t) {
	    long cPtr = SampleRateJNI.IntArray_frompointer(SWIGTYPE_p_int.getCPtr(t));
	    return (cPtr == 0) ? null : new IntArray(cPtr, false);
	  }

}
