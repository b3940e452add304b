package com.velvivio.soundtouch.swig;

/**
 * Static entry points of one SoundTouch stream of mono 16-bit samples at 11025 Hz; a null handle
 * reaches the native side as 0.
 */
public class SoundTouchWrapper {
	/**
	 * The handle is not owned: release it with soundtouch_free, since garbage collection never
	 * frees it.
	 */
	public static soundtouch_wrapper soundtouch_alloc() {
		long cPtr = SoundTouchWrapperJNI.soundtouch_alloc();
		return (cPtr == 0) ? null : new soundtouch_wrapper(cPtr, false);
	}

	public static void soundtouch_free(soundtouch_wrapper st) {
		SoundTouchWrapperJNI.soundtouch_free(soundtouch_wrapper.getCPtr(st), st);
	}

	/**
	 * newRate is a change in percent: -4 plays the samples 4% slower and lower.
	 */
	public static void setRateChange(soundtouch_wrapper st, float newRate) {
		SoundTouchWrapperJNI.setRateChange(soundtouch_wrapper.getCPtr(st), st,
				newRate);
	}

	/**
	 * samples must hold at least numSamples elements.
	 */
	public static void putSamples(soundtouch_wrapper st,
			SWIGTYPE_p_short samples, long numSamples) {
		SoundTouchWrapperJNI.putSamples(soundtouch_wrapper.getCPtr(st), st,
				SWIGTYPE_p_short.getCPtr(samples), numSamples);
	}

	public static long numSamples(soundtouch_wrapper st) {
		return SoundTouchWrapperJNI.numSamples(soundtouch_wrapper.getCPtr(st),
				st);
	}

	/**
	 * Writes at most maxSamples samples to output and returns how many were written.
	 */
	public static long receiveSamples(soundtouch_wrapper st,
			SWIGTYPE_p_short output, long maxSamples) {
		return SoundTouchWrapperJNI.receiveSamples(soundtouch_wrapper
				.getCPtr(st), st, SWIGTYPE_p_short.getCPtr(output), maxSamples);
	}

}
