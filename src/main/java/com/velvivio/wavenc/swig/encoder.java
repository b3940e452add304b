/*
 * Java handle to one native encoder record, whose fields are all stored and read on the native
 * side through `wavencJNI` calls keyed by the address in `swigCPtr`. Either the public constructor
 * allocates a new record that this wrapper owns, or the protected constructor wraps an existing
 * address without owning it. `delete` (or `finalize`) releases an owned record once and then
 * zeroes the address. Scalar fields move values across directly. Pointer fields move only
 * addresses: a getter builds a new non-owning wrapper around the stored address, and a setter
 * stores the address taken from the given wrapper.
 */
package com.velvivio.wavenc.swig;

public class encoder {
  /**
   * Address of the native encoder record that every accessor hands to `wavencJNI`; it is 0 once
   * `delete` has run, and it is never reset to another value afterwards.
   */
  private transient long swigCPtr;
  /**
   * Decides whether `delete` frees the native record: true for the public constructor, and
   * whatever the caller passed for the protected one.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an address the caller already holds; nothing is allocated, and with `cMemoryOwn` false
   * this wrapper never frees the record.
   */
  protected encoder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to address 0, so pointer setters in this package can take null and store a
   * null native pointer.
   */
  protected static long getCPtr(encoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees an owned record when the garbage collector finalizes this wrapper, if `delete` was not
   * called first; when that happens is up to the collector.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Can be called more than once: a later call finds `swigCPtr` at 0 and does nothing.
   * `synchronized` keeps two threads from both reaching the native free for the same record.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The ownership flag is cleared before the native free, so no path through this object can
        // request a second free of the same address.
        swigCMemOwn = false;
        wavencJNI.delete_encoder(swigCPtr);
      }
      // Zeroed for non-owning wrappers too, so later accessor calls pass 0 instead of an address
      // this wrapper no longer vouches for.
      swigCPtr = 0;
    }
  }

  /**
   * Scalar setters write straight into the native field and scalar getters read it back. Nothing
   * is cached in Java, so a getter returns whatever native code stored last.
   */
  public void setFrame_rate(long value) {
    wavencJNI.encoder_frame_rate_set(swigCPtr, this, value);
  }

  public long getFrame_rate() {
    return wavencJNI.encoder_frame_rate_get(swigCPtr, this);
  }

  public void setOverlap_size(long value) {
    wavencJNI.encoder_overlap_size_set(swigCPtr, this, value);
  }

  public long getOverlap_size() {
    return wavencJNI.encoder_overlap_size_get(swigCPtr, this);
  }

  public void setBlock_size(long value) {
    wavencJNI.encoder_block_size_set(swigCPtr, this, value);
  }

  public long getBlock_size() {
    return wavencJNI.encoder_block_size_get(swigCPtr, this);
  }

  /**
   * The `double` fields use the same direct read and write as the `long` ones; the value is not
   * range-checked on the Java side.
   */
  public void setAudio_encoding_limit(double value) {
    wavencJNI.encoder_audio_encoding_limit_set(swigCPtr, this, value);
  }

  public double getAudio_encoding_limit() {
    return wavencJNI.encoder_audio_encoding_limit_get(swigCPtr, this);
  }

  public void setAudio_processing_limit(double value) {
    wavencJNI.encoder_audio_processing_limit_set(swigCPtr, this, value);
  }

  public double getAudio_processing_limit() {
    return wavencJNI.encoder_audio_processing_limit_get(swigCPtr, this);
  }

  public void setCurrent_time(double value) {
    wavencJNI.encoder_current_time_set(swigCPtr, this, value);
  }

  public double getCurrent_time() {
    return wavencJNI.encoder_current_time_get(swigCPtr, this);
  }

  /**
   * `clock` crosses as a Java `int`, unlike the `long` counters around it.
   */
  public void setClock(int value) {
    wavencJNI.encoder_clock_set(swigCPtr, this, value);
  }

  public int getClock() {
    return wavencJNI.encoder_clock_get(swigCPtr, this);
  }

  public void setSample_index(long value) {
    wavencJNI.encoder_sample_index_set(swigCPtr, this, value);
  }

  public long getSample_index() {
    return wavencJNI.encoder_sample_index_get(swigCPtr, this);
  }

  public void setHash_window_index(long value) {
    wavencJNI.encoder_hash_window_index_set(swigCPtr, this, value);
  }

  public long getHash_window_index() {
    return wavencJNI.encoder_hash_window_index_get(swigCPtr, this);
  }

  public void setSwl(double value) {
    wavencJNI.encoder_swl_set(swigCPtr, this, value);
  }

  public double getSwl() {
    return wavencJNI.encoder_swl_get(swigCPtr, this);
  }

  /**
   * Stores only the address held by `value`; the doubles it points to are not copied, so they must
   * stay allocated for as long as the encoder uses them. Passing null stores address 0.
   */
  public void setWindow_function(SWIGTYPE_p_double value) {
    wavencJNI.encoder_window_function_set(swigCPtr, this, SWIGTYPE_p_double.getCPtr(value));
  }

  public SWIGTYPE_p_double getWindow_function() {
    // Reads the raw address; 0 becomes null instead of a wrapper around address 0.
    long cPtr = wavencJNI.encoder_window_function_get(swigCPtr, this);
    // Each call creates a new non-owning wrapper, so two calls give distinct Java objects for the
    // same address. Deleting one does not free the array.
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public void setFft_window(SWIGTYPE_p_double value) {
    wavencJNI.encoder_fft_window_set(swigCPtr, this, SWIGTYPE_p_double.getCPtr(value));
  }

  public SWIGTYPE_p_double getFft_window() {
    long cPtr = wavencJNI.encoder_fft_window_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  /**
   * Same address-only transfer as the double arrays, but typed as a pointer to `complex_t`
   * elements.
   */
  public void setFft_input(SWIGTYPE_p_complex_t value) {
    wavencJNI.encoder_fft_input_set(swigCPtr, this, SWIGTYPE_p_complex_t.getCPtr(value));
  }

  public SWIGTYPE_p_complex_t getFft_input() {
    long cPtr = wavencJNI.encoder_fft_input_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_complex_t(cPtr, false);
  }

  public void setFft_data(SWIGTYPE_p_double value) {
    wavencJNI.encoder_fft_data_set(swigCPtr, this, SWIGTYPE_p_double.getCPtr(value));
  }

  public SWIGTYPE_p_double getFft_data() {
    long cPtr = wavencJNI.encoder_fft_data_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public void setFrequency_list(SWIGTYPE_p_int value) {
    wavencJNI.encoder_frequency_list_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getFrequency_list() {
    long cPtr = wavencJNI.encoder_frequency_list_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setFrequency_list_copy(SWIGTYPE_p_int value) {
    wavencJNI.encoder_frequency_list_copy_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getFrequency_list_copy() {
    long cPtr = wavencJNI.encoder_frequency_list_copy_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setLast_frequency_list(SWIGTYPE_p_int value) {
    wavencJNI.encoder_last_frequency_list_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getLast_frequency_list() {
    long cPtr = wavencJNI.encoder_last_frequency_list_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setHash_window_times(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.encoder_hash_window_times_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getHash_window_times() {
    long cPtr = wavencJNI.encoder_hash_window_times_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  /**
   * The field is a pointer to pointers. Only the outer address crosses into Java; the inner arrays
   * it refers to stay entirely native.
   */
  public void setHash_window_frequencies(SWIGTYPE_p_p_unsigned_int value) {
    wavencJNI.encoder_hash_window_frequencies_set(swigCPtr, this, SWIGTYPE_p_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_p_unsigned_int getHash_window_frequencies() {
    long cPtr = wavencJNI.encoder_hash_window_frequencies_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_unsigned_int(cPtr, false);
  }

  public void setScale_index(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.encoder_scale_index_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getScale_index() {
    long cPtr = wavencJNI.encoder_scale_index_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  /**
   * `power`, `samples` and the window arrays all use this pattern: they share ownership rules, and
   * none of them carries a length, so any bounds live on the native side.
   */
  public void setPower(SWIGTYPE_p_double value) {
    wavencJNI.encoder_power_set(swigCPtr, this, SWIGTYPE_p_double.getCPtr(value));
  }

  public SWIGTYPE_p_double getPower() {
    long cPtr = wavencJNI.encoder_power_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public void setPeak_intensity(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.encoder_peak_intensity_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getPeak_intensity() {
    long cPtr = wavencJNI.encoder_peak_intensity_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  public void setPeak_frequency(SWIGTYPE_p_unsigned_int value) {
    wavencJNI.encoder_peak_frequency_set(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_int getPeak_frequency() {
    long cPtr = wavencJNI.encoder_peak_frequency_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
  }

  public void setSamples(SWIGTYPE_p_double value) {
    wavencJNI.encoder_samples_set(swigCPtr, this, SWIGTYPE_p_double.getCPtr(value));
  }

  public SWIGTYPE_p_double getSamples() {
    long cPtr = wavencJNI.encoder_samples_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  /**
   * Links the encoder to a `lanhash_t` record by address. Setting a different one does not free
   * the previous one.
   */
  public void setLanhash(SWIGTYPE_p_lanhash_t value) {
    wavencJNI.encoder_lanhash_set(swigCPtr, this, SWIGTYPE_p_lanhash_t.getCPtr(value));
  }

  public SWIGTYPE_p_lanhash_t getLanhash() {
    long cPtr = wavencJNI.encoder_lanhash_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_lanhash_t(cPtr, false);
  }

  public void setFft_state(SWIGTYPE_p_fft_state_t value) {
    wavencJNI.encoder_fft_state_set(swigCPtr, this, SWIGTYPE_p_fft_state_t.getCPtr(value));
  }

  /**
   * Returns a non-owning view of the FFT state. Calling `delete` on it only zeroes that wrapper,
   * and the state stays attached to the encoder.
   */
  public SWIGTYPE_p_fft_state_t getFft_state() {
    long cPtr = wavencJNI.encoder_fft_state_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_fft_state_t(cPtr, false);
  }

  /**
   * Allocates a new native encoder and marks this wrapper as its owner, so calling `delete` (or
   * letting finalization run) is what releases it.
   */
  public encoder() {
    this(wavencJNI.new_encoder(), true);
  }

}
