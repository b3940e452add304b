/*
 * Converter type codes read once from the native library when the interface initializes, so that
 * library must be loaded first or initialization throws UnsatisfiedLinkError.
 */
package com.velvivio.libsamplerate.swig;

public interface SampleRateConstants {
	public final static int SRC_SINC_BEST_QUALITY = SampleRateJNI
			.SRC_SINC_BEST_QUALITY_get();
	public final static int SRC_SINC_MEDIUM_QUALITY = SampleRateJNI
			.SRC_SINC_MEDIUM_QUALITY_get();
	public final static int SRC_SINC_FASTEST = SampleRateJNI
			.SRC_SINC_FASTEST_get();
	public final static int SRC_ZERO_ORDER_HOLD = SampleRateJNI
			.SRC_ZERO_ORDER_HOLD_get();
	public final static int SRC_LINEAR = SampleRateJNI.SRC_LINEAR_get();

}
