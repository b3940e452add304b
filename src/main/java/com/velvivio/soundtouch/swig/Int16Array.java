package com.velvivio.soundtouch.swig;

public class Int16Array {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  //A new Java object will be created to wrap a C/C++ pointer.
	  protected Int16Array(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  //Returns the wrapped C/C++ pointer, or 0 for a null wrapper.
	  protected static long getCPtr(Int16Array obj) {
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
	        SoundTouchWrapperJNI.delete_Int16Array(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }

	  /**
	   * Allocates nelements native 16-bit samples owned by this wrapper.
	   */
	  public Int16Array(int nelements) {
	    this(SoundTouchWrapperJNI.new_Int16Array(nelements), true);
	  }

	  public short getitem(int index) {
	    return SoundTouchWrapperJNI.Int16Array_getitem(swigCPtr, this, index);
	  }

	  public void setitem(int index, short value) {
	    SoundTouchWrapperJNI.Int16Array_setitem(swigCPtr, this, index, value);
	  }

	  /**
	   * The returned pointer is borrowed and becomes invalid after delete.
	   */
	  public SWIGTYPE_p_short cast() {
	    long cPtr = SoundTouchWrapperJNI.Int16Array_cast(swigCPtr, this);
	    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
	  }

}
