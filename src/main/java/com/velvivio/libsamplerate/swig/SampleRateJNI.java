/*
 * Declares the native entry points every wrapper calls, each taking raw addresses as long values.
 * Nothing is bound until a native library exporting matching JNI symbols is loaded, and calling
 * one before that throws UnsatisfiedLinkError. Methods with a second, wrapper-typed argument
 * receive the Java object alongside its address so that object stays reachable for the length of
 * the call.
 */
package com.velvivio.libsamplerate.swig;

public class SampleRateJNI {
	/**
	 * Each SRC_DATA field has a set and get pair taking the struct address; pointer fields travel
	 * as long addresses and frame counts as int.
	 */
	public final static native void SRC_DATA_data_in_set(long jarg1,
			SRC_DATA jarg1_, long jarg2);

	public final static native long SRC_DATA_data_in_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_data_out_set(long jarg1,
			SRC_DATA jarg1_, long jarg2);

	public final static native long SRC_DATA_data_out_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_input_frames_set(long jarg1,
			SRC_DATA jarg1_, int jarg2);

	public final static native int SRC_DATA_input_frames_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_output_frames_set(long jarg1,
			SRC_DATA jarg1_, int jarg2);

	public final static native int SRC_DATA_output_frames_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_input_frames_used_set(long jarg1,
			SRC_DATA jarg1_, int jarg2);

	public final static native int SRC_DATA_input_frames_used_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_output_frames_gen_set(long jarg1,
			SRC_DATA jarg1_, int jarg2);

	public final static native int SRC_DATA_output_frames_gen_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_end_of_input_set(long jarg1,
			SRC_DATA jarg1_, int jarg2);

	public final static native int SRC_DATA_end_of_input_get(long jarg1,
			SRC_DATA jarg1_);

	public final static native void SRC_DATA_src_ratio_set(long jarg1,
			SRC_DATA jarg1_, double jarg2);

	public final static native double SRC_DATA_src_ratio_get(long jarg1,
			SRC_DATA jarg1_);

	/**
	 * new_SRC_DATA returns the address of a fresh struct; delete_SRC_DATA frees it and is called
	 * only from an owning wrapper's delete.
	 */
	public final static native long new_SRC_DATA();

	public final static native void delete_SRC_DATA(long jarg1);

	/**
	 * Array groups for short, int and float: new_ allocates the given number of elements, getitem
	 * and setitem index them, cast yields a typed element pointer, and frompointer views a typed
	 * pointer as an array.
	 */
	public final static native long new_ShortArray(int jarg1);

	public final static native short ShortArray_getitem(long jarg1,
			ShortArray jarg1_, int jarg2);

	public final static native void ShortArray_setitem(long jarg1,
			ShortArray jarg1_, int jarg2, short jarg3);

	public final static native long ShortArray_cast(long jarg1,
			ShortArray jarg1_);

	public final static native long ShortArray_frompointer(long jarg1);

	public final static native void delete_ShortArray(long jarg1);

	public final static native long new_IntArray(int jarg1);

	public final static native int IntArray_getitem(long jarg1,
			IntArray jarg1_, int jarg2);

	public final static native void IntArray_setitem(long jarg1,
			IntArray jarg1_, int jarg2, int jarg3);

	public final static native long IntArray_cast(long jarg1,
			IntArray jarg1_);

	public final static native long IntArray_frompointer(long jarg1);

	public final static native void delete_IntArray(long jarg1);

	public final static native long new_FloatArray(int jarg1);

	public final static native float FloatArray_getitem(long jarg1,
			FloatArray jarg1_, int jarg2);

	public final static native void FloatArray_setitem(long jarg1,
			FloatArray jarg1_, int jarg2, float jarg3);

	public final static native long FloatArray_cast(long jarg1,
			FloatArray jarg1_);

	public final static native long FloatArray_frompointer(long jarg1);

	public final static native void delete_FloatArray(long jarg1);

	/**
	 * Getters for the converter type codes behind SampleRateConstants.
	 */
	public final static native int SRC_SINC_BEST_QUALITY_get();

	public final static native int SRC_SINC_MEDIUM_QUALITY_get();

	public final static native int SRC_SINC_FASTEST_get();

	public final static native int SRC_ZERO_ORDER_HOLD_get();

	public final static native int SRC_LINEAR_get();

	/**
	 * State functions mirror the C API: the int[] receives the error code, and a returned address
	 * of 0 means failure.
	 */
	public final static native long src_new(int jarg1, int jarg2,
			int[] jarg3);

	public final static native long src_clone(long jarg1, int[] jarg2);

	public final static native long src_callback_new(long jarg1, int jarg2,
			int jarg3, int[] jarg4, long jarg5);

	public final static native long src_delete(long jarg1);

	/**
	 * Takes the SRC_DATA address and its wrapper; the native side reads inputs from the struct and
	 * writes the used and generated frame counts back into it.
	 */
	public final static native int src_process(long jarg1, long jarg2,
			SRC_DATA jarg2_);

	/**
	 * Reads the requested number of output frames at the given ratio into the float buffer,
	 * pulling input through the callback given to src_callback_new.
	 */
	public final static native int src_callback_read(long jarg1, double jarg2,
			int jarg3, long jarg4);

	public final static native int src_simple(long jarg1, SRC_DATA jarg1_,
			int jarg2, int jarg3);

	/**
	 * Name, description and version text for converter types and the library, returned as Java
	 * strings.
	 */
	public final static native String src_get_name(int jarg1);

	public final static native String src_get_description(int jarg1);

	public final static native String src_get_version();

	public final static native int src_set_ratio(long jarg1, double jarg2);

	public final static native int src_get_channels(long jarg1);

	public final static native int src_reset(long jarg1);

	/**
	 * Returns nonzero when the ratio lies in the range the library accepts.
	 */
	public final static native int src_is_valid_ratio(double jarg1);

	public final static native int src_error(long jarg1);

	public final static native String src_strerror(int jarg1);

	/**
	 * Sample-format conversions between buffers given by address, where jarg3 is the sample count.
	 */
	public final static native void src_short_to_float_array(long jarg1,
			long jarg2, int jarg3);

	public final static native void src_float_to_short_array(long jarg1,
			long jarg2, int jarg3);

	public final static native void src_int_to_float_array(long jarg1,
			long jarg2, int jarg3);

	public final static native void src_float_to_int_array(long jarg1,
			long jarg2, int jarg3);

}
