package com.velvivio.soundtouch.swig;

/**
 * Raw native bindings of libsoundtouch: long arguments are native addresses, and a wrapper
 * argument next to its address is passed along with it.
 */
public class SoundTouchWrapperJNI {
	public final static native long soundtouch_alloc();

	public final static native void soundtouch_free(long jarg1,
			soundtouch_wrapper jarg1_);

	public final static native void setRateChange(long jarg1,
			soundtouch_wrapper jarg1_, float jarg2);

	/**
	 * jarg2 is the address of jarg3 samples.
	 */
	public final static native void putSamples(long jarg1,
			soundtouch_wrapper jarg1_, long jarg2, long jarg3);

	public final static native long numSamples(long jarg1,
			soundtouch_wrapper jarg1_);

	public final static native long receiveSamples(long jarg1,
			soundtouch_wrapper jarg1_, long jarg2, long jarg3);

	public final static native long new_Int16Array(int jarg1);

	public final static native short Int16Array_getitem(long jarg1,
			Int16Array jarg1_, int jarg2);

	public final static native void Int16Array_setitem(long jarg1,
			Int16Array jarg1_, int jarg2, short jarg3);

	public final static native long Int16Array_cast(long jarg1,
			Int16Array jarg1_);

	public final static native void delete_Int16Array(long jarg1);

}
