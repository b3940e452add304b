package com.velvivio.libsamplerate.swig;

public class ShortArray {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  //A new Java object will be created to wrap a C/C++ pointer.
	  protected ShortArray(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  //Returns the wrapped C/C++ pointer, or 0 for a null wrapper.
	  protected static long getCPtr(ShortArray obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  //Releases the native memory when the wrapper is garbage collected.
	  protected void finalize() {
	    delete();
	  }

	  /**
	   * Ownership is cleared before the native free and the pointer is zeroed afterwards, so the
	   * memory is freed at most once.
	   */
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        SampleRateJNI.delete_ShortArray(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }

	  /**
	   * Allocates nelements native shorts owned by this wrapper.
	   */
	  public ShortArray(int nelements) {
	    this(SampleRateJNI.new_ShortArray(nelements), true);
	  }

	  public short getitem(int index) {
	    return SampleRateJNI.ShortArray_getitem(swigCPtr, this, index);
	  }

	  public void setitem(int index, short value) {
	    SampleRateJNI.ShortArray_setitem(swigCPtr, this, index, value);
	  }

	  /**
	   * The returned pointer is borrowed and becomes invalid after delete.
	   */
	  public SWIGTYPE_p_short cast() {
	    long cPtr = SampleRateJNI.ShortArray_cast(swigCPtr, this);
	    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
	  }

	  /**
	   * Wraps an existing short pointer without ownership; delete on it never frees the memory.
	   */
	  public static ShortArray frompointer(SWIGTYPE_p_short t) {
	    long cPtr = SampleRateJNI.ShortArray_frompointer(SWIGTYPE_p_short.getCPtr(t));
	    return (cPtr == 0) ? null : new ShortArray(cPtr, false);
	  }

}
