/*
 * Wraps a native libsamplerate SRC_DATA struct held at a raw address, letting Java read and write
 * its buffer pointers, frame counts, end-of-input flag and conversion ratio through SampleRateJNI.
 * The public constructor allocates a struct this wrapper owns, while the protected one wraps an
 * existing address with or without ownership. Callers fill data_in, data_out, input_frames,
 * output_frames, src_ratio and end_of_input, hand the object to SampleRate.src_process or
 * src_simple, then read input_frames_used and output_frames_gen. Buffers usually come from
 * FloatArray.cast(), so the FloatArray must stay alive while this struct points into its memory.
 */
package com.velvivio.libsamplerate.swig;

public class SRC_DATA {
	  /**
	   * Native address of the struct; it becomes 0 once delete has run.
	   */
	  private transient long swigCPtr;
	  /**
	   * True only when this wrapper must free the struct; it is cleared before freeing so a later
	   * delete or finalize cannot free the same address twice.
	   */
	  protected transient boolean swigCMemOwn;

	  //A new Java object will be created to wrap a C/C++ pointer.
	  protected SRC_DATA(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  //Returns the wrapped C/C++ pointer, or 0 for a null wrapper.
	  protected static long getCPtr(SRC_DATA obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  //Releases the native memory when the wrapper is garbage collected.
	  protected void finalize() {
	    delete();
	  }

	  /**
	   * Synchronized so an explicit delete racing the finalizer cannot free the struct twice; a
	   * non-owning wrapper just drops its address without freeing anything.
	   */
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        SampleRateJNI.delete_SRC_DATA(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }

	  /**
	   * Stores the wrapped address into data_in, or a null pointer when value is null; no Java
	   * reference to the buffer is kept, so the buffer's owner must outlive this struct's use.
	   */
	  public void setData_in(SWIGTYPE_p_float value) {
	    SampleRateJNI.SRC_DATA_data_in_set(swigCPtr, this, SWIGTYPE_p_float.getCPtr(value));
	  }

	  /**
	   * Returns a new non-owning wrapper on every call, so it is never the same object passed to
	   * setData_in; null when the field holds a null pointer.
	   */
	  public SWIGTYPE_p_float getData_in() {
	    long cPtr = SampleRateJNI.SRC_DATA_data_in_get(swigCPtr, this);
	    return (cPtr == 0) ? null : new SWIGTYPE_p_float(cPtr, false);
	  }

	  public void setData_out(SWIGTYPE_p_float value) {
	    SampleRateJNI.SRC_DATA_data_out_set(swigCPtr, this, SWIGTYPE_p_float.getCPtr(value));
	  }

	  public SWIGTYPE_p_float getData_out() {
	    long cPtr = SampleRateJNI.SRC_DATA_data_out_get(swigCPtr, this);
	    return (cPtr == 0) ? null : new SWIGTYPE_p_float(cPtr, false);
	  }

	  /**
	   * Frame counts are per-channel frames, not samples: a stereo buffer of 512 interleaved
	   * floats is 256 frames.
	   */
	  public void setInput_frames(int value) {
	    SampleRateJNI.SRC_DATA_input_frames_set(swigCPtr, this, value);
	  }

	  public int getInput_frames() {
	    return SampleRateJNI.SRC_DATA_input_frames_get(swigCPtr, this);
	  }

	  public void setOutput_frames(int value) {
	    SampleRateJNI.SRC_DATA_output_frames_set(swigCPtr, this, value);
	  }

	  public int getOutput_frames() {
	    return SampleRateJNI.SRC_DATA_output_frames_get(swigCPtr, this);
	  }

	  /**
	   * Written by src_process and src_simple to report how many input frames were consumed and
	   * how many output frames were produced.
	   */
	  public void setInput_frames_used(int value) {
	    SampleRateJNI.SRC_DATA_input_frames_used_set(swigCPtr, this, value);
	  }

	  public int getInput_frames_used() {
	    return SampleRateJNI.SRC_DATA_input_frames_used_get(swigCPtr, this);
	  }

	  public void setOutput_frames_gen(int value) {
	    SampleRateJNI.SRC_DATA_output_frames_gen_set(swigCPtr, this, value);
	  }

	  public int getOutput_frames_gen() {
	    return SampleRateJNI.SRC_DATA_output_frames_gen_get(swigCPtr, this);
	  }

	  /**
	   * Nonzero tells the converter that no more input follows, so it can flush what it still
	   * holds.
	   */
	  public void setEnd_of_input(int value) {
	    SampleRateJNI.SRC_DATA_end_of_input_set(swigCPtr, this, value);
	  }

	  public int getEnd_of_input() {
	    return SampleRateJNI.SRC_DATA_end_of_input_get(swigCPtr, this);
	  }

	  /**
	   * The ratio is output rate over input rate: converting 44100 Hz to 48000 Hz uses 48000 /
	   * 44100, about 1.0884.
	   */
	  public void setSrc_ratio(double value) {
	    SampleRateJNI.SRC_DATA_src_ratio_set(swigCPtr, this, value);
	  }

	  public double getSrc_ratio() {
	    return SampleRateJNI.SRC_DATA_src_ratio_get(swigCPtr, this);
	  }

	  /**
	   * Allocates a native struct owned by this wrapper and freed by delete or finalization.
	   */
	  public SRC_DATA() {
	    this(SampleRateJNI.new_SRC_DATA(), true);
	  }

}
