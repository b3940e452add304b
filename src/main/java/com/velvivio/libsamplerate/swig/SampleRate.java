/*
 * Static entry points mirroring libsamplerate's C functions: each unwraps its pointer arguments
 * with getCPtr, where a null wrapper becomes address 0, calls the matching SampleRateJNI method
 * and wraps any returned address in a non-owning holder, or returns null for 0. A typical run
 * creates a state with src_new, repeatedly fills an SRC_DATA and calls src_process, then releases
 * the state with src_delete, while src_simple converts one buffer without keeping a state.
 * Implementing SampleRateConstants exposes the converter types as SampleRate.SRC_LINEAR and the
 * like.
 */
package com.velvivio.libsamplerate.swig;

public class SampleRate implements SampleRateConstants {
	/**
	 * The error array receives the library's error code; a null result means creation failed, and
	 * src_strerror turns that code into text.
	 */
	public static SWIGTYPE_p_SRC_STATE_tag src_new(int converter_type,
			int channels, int[] error) {
		long cPtr = SampleRateJNI.src_new(converter_type, channels, error);
		return (cPtr == 0) ? null : new SWIGTYPE_p_SRC_STATE_tag(cPtr, false);
	}

	public static SWIGTYPE_p_SRC_STATE_tag src_clone(
			SWIGTYPE_p_SRC_STATE_tag src, int[] error) {
		long cPtr = SampleRateJNI.src_clone(SWIGTYPE_p_SRC_STATE_tag
				.getCPtr(src), error);
		return (cPtr == 0) ? null : new SWIGTYPE_p_SRC_STATE_tag(cPtr, false);
	}

	public static SWIGTYPE_p_SRC_STATE_tag src_callback_new(
			SWIGTYPE_p_f_p_void_p_p_float__long func, int converter_type,
			int channels, int[] error, SWIGTYPE_p_void cb_data) {
		long cPtr = SampleRateJNI.src_callback_new(SWIGTYPE_p_f_p_void_p_p_float__long
				.getCPtr(func), converter_type, channels, error,
				SWIGTYPE_p_void.getCPtr(cb_data));
		return (cPtr == 0) ? null : new SWIGTYPE_p_SRC_STATE_tag(cPtr, false);
	}

	/**
	 * The returned address is wrapped like any other, so the result is null when native returns 0;
	 * the argument wrapper keeps the freed address and must not be passed to any call again.
	 */
	public static SWIGTYPE_p_SRC_STATE_tag src_delete(
			SWIGTYPE_p_SRC_STATE_tag src) {
		long cPtr = SampleRateJNI.src_delete(SWIGTYPE_p_SRC_STATE_tag
				.getCPtr(src));
		return (cPtr == 0) ? null : new SWIGTYPE_p_SRC_STATE_tag(cPtr, false);
	}

	/**
	 * data goes in as both address and object so it stays reachable, and its finalizer cannot free
	 * the struct, while the native call runs.
	 */
	public static int src_process(SWIGTYPE_p_SRC_STATE_tag src,
			SRC_DATA data) {
		return SampleRateJNI.src_process(SWIGTYPE_p_SRC_STATE_tag.getCPtr(src),
				SRC_DATA.getCPtr(data), data);
	}

	public static int src_callback_read(SWIGTYPE_p_SRC_STATE_tag src,
			double src_ratio, int frames, SWIGTYPE_p_float data) {
		return SampleRateJNI.src_callback_read(SWIGTYPE_p_SRC_STATE_tag
				.getCPtr(src), src_ratio, frames, SWIGTYPE_p_float
				.getCPtr(data));
	}

	/**
	 * Converts the whole of data in one call using a temporary state of the given converter type
	 * and channel count.
	 */
	public static int src_simple(SRC_DATA data,
			int converter_type, int channels) {
		return SampleRateJNI.src_simple(SRC_DATA.getCPtr(data), data,
				converter_type, channels);
	}

	public static String src_get_name(int converter_type) {
		return SampleRateJNI.src_get_name(converter_type);
	}

	public static String src_get_description(int converter_type) {
		return SampleRateJNI.src_get_description(converter_type);
	}

	public static String src_get_version() {
		return SampleRateJNI.src_get_version();
	}

	public static int src_set_ratio(SWIGTYPE_p_SRC_STATE_tag src,
			double new_ratio) {
		return SampleRateJNI.src_set_ratio(SWIGTYPE_p_SRC_STATE_tag
				.getCPtr(src), new_ratio);
	}

	public static int src_get_channels(SWIGTYPE_p_SRC_STATE_tag src) {
		return SampleRateJNI.src_get_channels(SWIGTYPE_p_SRC_STATE_tag
				.getCPtr(src));
	}

	public static int src_reset(SWIGTYPE_p_SRC_STATE_tag src) {
		return SampleRateJNI.src_reset(SWIGTYPE_p_SRC_STATE_tag.getCPtr(src));
	}

	public static int src_is_valid_ratio(double ratio) {
		return SampleRateJNI.src_is_valid_ratio(ratio);
	}

	public static int src_error(SWIGTYPE_p_SRC_STATE_tag src) {
		return SampleRateJNI.src_error(SWIGTYPE_p_SRC_STATE_tag.getCPtr(src));
	}

	public static String src_strerror(int error) {
		return SampleRateJNI.src_strerror(error);
	}

	/**
	 * len counts samples, not frames, and both buffers must hold at least len elements.
	 */
	public static void src_short_to_float_array(SWIGTYPE_p_short in,
			SWIGTYPE_p_float out, int len) {
		SampleRateJNI.src_short_to_float_array(SWIGTYPE_p_short
				.getCPtr(in), SWIGTYPE_p_float.getCPtr(out), len);
	}

	public static void src_float_to_short_array(SWIGTYPE_p_float in,
			SWIGTYPE_p_short out, int len) {
		SampleRateJNI.src_float_to_short_array(SWIGTYPE_p_float.getCPtr(in),
				SWIGTYPE_p_short.getCPtr(out), len);
	}

	public static void src_int_to_float_array(SWIGTYPE_p_int in,
			SWIGTYPE_p_float out, int len) {
		SampleRateJNI.src_int_to_float_array(SWIGTYPE_p_int.getCPtr(in),
				SWIGTYPE_p_float.getCPtr(out), len);
	}

	public static void src_float_to_int_array(SWIGTYPE_p_float in,
			SWIGTYPE_p_int out, int len) {
		SampleRateJNI.src_float_to_int_array(SWIGTYPE_p_float.getCPtr(in),
				SWIGTYPE_p_int.getCPtr(out), len);
	}

}
