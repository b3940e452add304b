package com.velvivio.soundtouch.swig;

/**
 * Opaque handle to a native SoundTouch stream; it never frees anything, so the stream is released
 * only by SoundTouchWrapper.soundtouch_free.
 */
public class soundtouch_wrapper {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  protected soundtouch_wrapper(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  protected static long getCPtr(soundtouch_wrapper obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

}
