/*
 * Declares the static native entry points that connect Java code to native structures for
 * transforms, encoders, histograms, 16-bit integer arrays, processes, timelines, refhash data,
 * refhash maps, index items and searches. Java code names a native object only by its address,
 * held in a long. A new_ or _alloc call returns that address. Field accessors and function calls
 * take the address back in, and a delete_ or _free call receives it last. Most instance calls pair
 * the address with the proxy object named in the parameter list. The class has no fields, so all
 * state sits behind those addresses.
 */
package com.velvivio.wavenc.swig;

/**
 * Every member is static native, so the class serves only as a namespace for the bindings. Any
 * call throws UnsatisfiedLinkError if its native symbol has not been loaded into the JVM before
 * the call.
 */
public class wavencJNI {
  /**
   * Takes no address, so it reads a native value without needing any allocated object.
   * ENCODER_COUNT_get and histogram_get_ticks_per_slot work the same way.
   */
  public final static native int TRANSFORM_COUNT_get();
  /**
   * Field accessors share one shape. jarg1 is the native struct address, and jarg1_ is the proxy
   * object, which JNI holds as a live reference for the length of the call. jarg2 is the new
   * value. The _get method with the same stem takes the same first pair and returns the field in
   * the same Java type.
   */
  public final static native void transform_numerator_set(long jarg1, transform jarg1_, int jarg2);
  public final static native int transform_numerator_get(long jarg1, transform jarg1_);
  public final static native void transform_denominator_set(long jarg1, transform jarg1_, int jarg2);
  public final static native int transform_denominator_get(long jarg1, transform jarg1_);
  public final static native void transform_movie_reference_elapsed_set(long jarg1, transform jarg1_, long jarg2);
  public final static native long transform_movie_reference_elapsed_get(long jarg1, transform jarg1_);
  public final static native void transform_rate_change_set(long jarg1, transform jarg1_, float jarg2);
  public final static native float transform_rate_change_get(long jarg1, transform jarg1_);
  /**
   * encoders is set and returned as a bare long with no proxy, so Java code sees it only as an
   * address and has to wrap or interpret it on its own.
   */
  public final static native void transform_encoders_set(long jarg1, transform jarg1_, long jarg2);
  public final static native long transform_encoders_get(long jarg1, transform jarg1_);
  /**
   * Unlike encoders, searches is written with an address plus a search proxy, so the value has a
   * proxy type. The matching getter still returns only the bare address.
   */
  public final static native void transform_searches_set(long jarg1, transform jarg1_, long jarg2, search jarg2_);
  public final static native long transform_searches_get(long jarg1, transform jarg1_);
  /**
   * Returns the address of a fresh native transform. delete_transform takes that address alone,
   * with no proxy argument.
   */
  public final static native long new_transform();
  public final static native void delete_transform(long jarg1);
  public final static native int ENCODER_COUNT_get();
  /**
   * Each encoder field listed from here to current_time has a set/get pair on the same stem. The
   * Java type tells the native width as seen here: double for the limits, swl and current_time;
   * int for clock; long for the rest.
   */
  public final static native void encoder_audio_encoding_limit_set(long jarg1, encoder jarg1_, double jarg2);
  public final static native double encoder_audio_encoding_limit_get(long jarg1, encoder jarg1_);
  public final static native void encoder_audio_processing_limit_set(long jarg1, encoder jarg1_, double jarg2);
  public final static native double encoder_audio_processing_limit_get(long jarg1, encoder jarg1_);
  public final static native void encoder_clock_set(long jarg1, encoder jarg1_, int jarg2);
  public final static native int encoder_clock_get(long jarg1, encoder jarg1_);
  public final static native void encoder_lanhash_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_lanhash_get(long jarg1, encoder jarg1_);
  public final static native void encoder_swl_set(long jarg1, encoder jarg1_, double jarg2);
  public final static native double encoder_swl_get(long jarg1, encoder jarg1_);
  public final static native void encoder_block_size_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_block_size_get(long jarg1, encoder jarg1_);
  public final static native void encoder_fft_data_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_fft_data_get(long jarg1, encoder jarg1_);
  public final static native void encoder_fft_input_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_fft_input_get(long jarg1, encoder jarg1_);
  public final static native void encoder_fft_state_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_fft_state_get(long jarg1, encoder jarg1_);
  public final static native void encoder_fft_window_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_fft_window_get(long jarg1, encoder jarg1_);
  public final static native void encoder_frame_rate_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_frame_rate_get(long jarg1, encoder jarg1_);
  public final static native void encoder_hash_window_frequencies_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_hash_window_frequencies_get(long jarg1, encoder jarg1_);
  public final static native void encoder_hash_window_index_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_hash_window_index_get(long jarg1, encoder jarg1_);
  public final static native void encoder_hash_window_times_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_hash_window_times_get(long jarg1, encoder jarg1_);
  public final static native void encoder_overlap_size_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_overlap_size_get(long jarg1, encoder jarg1_);
  public final static native void encoder_sample_index_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_sample_index_get(long jarg1, encoder jarg1_);
  public final static native void encoder_samples_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_samples_get(long jarg1, encoder jarg1_);
  public final static native void encoder_scale_index_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_scale_index_get(long jarg1, encoder jarg1_);
  public final static native void encoder_window_function_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_window_function_get(long jarg1, encoder jarg1_);
  public final static native void encoder_frequency_list_copy_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_frequency_list_copy_get(long jarg1, encoder jarg1_);
  public final static native void encoder_frequency_list_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_frequency_list_get(long jarg1, encoder jarg1_);
  public final static native void encoder_last_frequency_list_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_last_frequency_list_get(long jarg1, encoder jarg1_);
  public final static native void encoder_peak_frequency_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_peak_frequency_get(long jarg1, encoder jarg1_);
  public final static native void encoder_peak_intensity_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_peak_intensity_get(long jarg1, encoder jarg1_);
  public final static native void encoder_power_set(long jarg1, encoder jarg1_, long jarg2);
  public final static native long encoder_power_get(long jarg1, encoder jarg1_);
  public final static native void encoder_current_time_set(long jarg1, encoder jarg1_, double jarg2);
  public final static native double encoder_current_time_get(long jarg1, encoder jarg1_);
  /**
   * There are two ways to obtain an encoder address. new_encoder takes no arguments, while
   * encoder_alloc takes one long. delete_encoder releases with the address alone, and encoder_free
   * needs the address plus its proxy.
   */
  public final static native long new_encoder();
  public final static native void delete_encoder(long jarg1);
  public final static native long encoder_alloc(long jarg1);
  public final static native void encoder_free(long jarg1, encoder jarg1_);
  /**
   * Has the same argument list as the field accessor encoder_audio_processing_limit_set, but it
   * calls a native function instead of writing the member directly. The two are only
   * interchangeable if that function does nothing beyond storing the value. The encoding-limit
   * pair below follows the same split.
   */
  public final static native void encoder_set_audio_processing_limit(long jarg1, encoder jarg1_, double jarg2);
  public final static native void encoder_set_audio_encoding_limit(long jarg1, encoder jarg1_, double jarg2);
  /**
   * get_clock and get_clock_millis both return int from the same encoder address. The clock field
   * accessor above also uses int.
   */
  public final static native int encoder_get_clock(long jarg1, encoder jarg1_);
  public final static native int encoder_get_clock_millis(long jarg1, encoder jarg1_);
  public final static native double encoder_get_audio_processing_limit(long jarg1, encoder jarg1_);
  public final static native double encoder_get_audio_encoding_limit(long jarg1, encoder jarg1_);
  public final static native double encoder_get_swl(long jarg1, encoder jarg1_);
  /**
   * get_lanhash and set_lanhash use long, the same type as the lanhash field accessors, so values
   * pass between the two routes without narrowing.
   */
  public final static native long encoder_get_lanhash(long jarg1, encoder jarg1_);
  public final static native void encoder_set_lanhash(long jarg1, encoder jarg1_, long jarg2);
  /**
   * Takes the encoder and a single int count. No buffer argument is involved.
   */
  public final static native void encoder_push_silence(long jarg1, encoder jarg1_, int jarg2);
  /**
   * The two long arguments come without proxy objects, so JNI keeps nothing reachable on their
   * behalf. Whatever owns that native memory must stay alive on the Java side until this call
   * returns.
   */
  public final static native void encoder_push_pcm_data(long jarg1, encoder jarg1_, long jarg2, long jarg3, int jarg4, int jarg5);
  /**
   * new_histogram and histogram_alloc both return a histogram address without taking any
   * arguments. delete_histogram takes only the address, and histogram_free takes the address plus
   * its proxy.
   */
  public final static native long new_histogram();
  public final static native void delete_histogram(long jarg1);
  /**
   * peak_slot and last_peak_slot are int fields, while slots and times are exchanged as bare long
   * addresses.
   */
  public final static native void histogram_peak_slot_set(long jarg1, histogram jarg1_, int jarg2);
  public final static native int histogram_peak_slot_get(long jarg1, histogram jarg1_);
  public final static native void histogram_last_peak_slot_set(long jarg1, histogram jarg1_, int jarg2);
  public final static native int histogram_last_peak_slot_get(long jarg1, histogram jarg1_);
  public final static native void histogram_slots_set(long jarg1, histogram jarg1_, long jarg2);
  public final static native long histogram_slots_get(long jarg1, histogram jarg1_);
  public final static native void histogram_times_set(long jarg1, histogram jarg1_, long jarg2);
  public final static native long histogram_times_get(long jarg1, histogram jarg1_);
  /**
   * get_reference_offset and get_percent take the histogram and return int.
   */
  public final static native int histogram_get_reference_offset(long jarg1, histogram jarg1_);
  /**
   * Static, with no histogram argument, so its result cannot come from any histogram the caller
   * passes in.
   */
  public final static native int histogram_get_ticks_per_slot();
  public final static native int histogram_get_percent(long jarg1, histogram jarg1_);
  public final static native long histogram_alloc();
  public final static native void histogram_free(long jarg1, histogram jarg1_);
  /**
   * mute_slot and mute_slot_range take two ints each and return nothing. The peek variants on the
   * following lines take the same two-int shape and return an int.
   */
  public final static native void histogram_mute_slot(long jarg1, histogram jarg1_, int jarg2, int jarg3);
  public final static native void histogram_mute_slot_range(long jarg1, histogram jarg1_, int jarg2, int jarg3);
  public final static native int histogram_peek_muted_slot(long jarg1, histogram jarg1_, int jarg2, int jarg3);
  public final static native int histogram_peek_muted_slot_range(long jarg1, histogram jarg1_, int jarg2, int jarg3);
  /**
   * Takes only the histogram and returns nothing. Any effect is a change to the native histogram's
   * state.
   */
  public final static native void histogram_noise(long jarg1, histogram jarg1_);
  /**
   * Allocates a native array sized by the int count. Nothing on the Java side compares later
   * getitem or setitem indexes against that count.
   */
  public final static native long new_Int16Array(int jarg1);
  public final static native void delete_Int16Array(long jarg1);
  /**
   * Reads the element at the int index and returns it as a Java short. setitem writes a short at
   * the same kind of index.
   */
  public final static native short Int16Array_getitem(long jarg1, Int16Array jarg1_, int jarg2);
  public final static native void Int16Array_setitem(long jarg1, Int16Array jarg1_, int jarg2, short jarg3);
  /**
   * cast turns an array address plus its proxy into a bare long. frompointer takes a bare long and
   * returns another long, without any proxy or count.
   */
  public final static native long Int16Array_cast(long jarg1, Int16Array jarg1_);
  public final static native long Int16Array_frompointer(long jarg1);
  /**
   * new_process and process_alloc both return a process address. process_alloc also takes a long,
   * a String that JNI converts to native characters, and a timeline address with its proxy.
   */
  public final static native long new_process();
  public final static native void delete_process(long jarg1);
  public final static native void process_frame_rate_set(long jarg1, process jarg1_, long jarg2);
  public final static native long process_frame_rate_get(long jarg1, process jarg1_);
  /**
   * event_sync_changed and running are exchanged as Java booleans, which JNI maps to a native
   * byte-sized true or false.
   */
  public final static native boolean process_event_sync_changed_get(long jarg1, process jarg1_);
  public final static native void process_event_sync_changed_set(long jarg1, process jarg1_, boolean jarg2);
  /**
   * timeline and refhash are written with an address plus a proxy of the matching type, and read
   * back as bare addresses.
   */
  public final static native void process_timeline_set(long jarg1, process jarg1_, long jarg2, timeline jarg2_);
  public final static native long process_timeline_get(long jarg1, process jarg1_);
  public final static native void process_refhash_set(long jarg1, process jarg1_, long jarg2, refhash jarg2_);
  public final static native long process_refhash_get(long jarg1, process jarg1_);
  public final static native void process_running_set(long jarg1, process jarg1_, boolean jarg2);
  public final static native boolean process_running_get(long jarg1, process jarg1_);
  /**
   * The elapsed-time and seek fields from here to last_seek_elapsed are longs, and success_count
   * is an int.
   */
  public final static native void process_original_movie_elapsed_set(long jarg1, process jarg1_, long jarg2);
  public final static native long process_original_movie_elapsed_get(long jarg1, process jarg1_);
  public final static native void process_recording_start_time_set(long jarg1, process jarg1_, long jarg2);
  public final static native long process_recording_start_time_get(long jarg1, process jarg1_);
  public final static native void process_last_seek_time_set(long jarg1, process jarg1_, long jarg2);
  public final static native long process_last_seek_time_get(long jarg1, process jarg1_);
  public final static native void process_last_seek_elapsed_set(long jarg1, process jarg1_, long jarg2);
  public final static native long process_last_seek_elapsed_get(long jarg1, process jarg1_);
  public final static native void process_success_count_set(long jarg1, process jarg1_, int jarg2);
  public final static native int process_success_count_get(long jarg1, process jarg1_);
  /**
   * transforms and refhash_map follow the same address-plus-proxy pattern as timeline.
   */
  public final static native void process_transforms_set(long jarg1, process jarg1_, long jarg2, transform jarg2_);
  public final static native long process_transforms_get(long jarg1, process jarg1_);
  public final static native void process_refhash_map_set(long jarg1, process jarg1_, long jarg2, refhash_map jarg2_);
  public final static native long process_refhash_map_get(long jarg1, process jarg1_);
  public final static native long process_alloc(long jarg1, String jarg2, long jarg3, timeline jarg3_);
  public final static native void process_free(long jarg1, process jarg1_);
  /**
   * process_run takes one long after the process address and proxy.
   */
  public final static native void process_run(long jarg1, process jarg1_, long jarg2);
  /**
   * Compared with encoder_push_pcm_data, this variant adds a leading int and takes two bare longs
   * after the process. As there, the caller keeps the memory behind those longs alive for the
   * length of the call.
   */
  public final static native void process_push_pcm_data_for_transform(long jarg1, process jarg1_, int jarg2, long jarg3, long jarg4);
  /**
   * A timeline can be created with new_timeline and no arguments, or with timeline_alloc and one
   * long. The matching releases are delete_timeline, using the address only, and timeline_free,
   * using the address plus proxy.
   */
  public final static native long new_timeline();
  public final static native void delete_timeline(long jarg1);
  /**
   * movie_ratio is a float, and the start, seek and pause times are longs. Each can be reached
   * through its field accessor or through the get_ function of the same name below.
   */
  public final static native void timeline_movie_ratio_set(long jarg1, timeline jarg1_, float jarg2);
  public final static native float timeline_movie_ratio_get(long jarg1, timeline jarg1_);
  public final static native void timeline_movie_start_time_set(long jarg1, timeline jarg1_, long jarg2);
  public final static native long timeline_movie_start_time_get(long jarg1, timeline jarg1_);
  public final static native void timeline_movie_seek_time_set(long jarg1, timeline jarg1_, long jarg2);
  public final static native long timeline_movie_seek_time_get(long jarg1, timeline jarg1_);
  public final static native void timeline_movie_pause_time_set(long jarg1, timeline jarg1_, long jarg2);
  public final static native long timeline_movie_pause_time_get(long jarg1, timeline jarg1_);
  public final static native long timeline_alloc(long jarg1);
  public final static native void timeline_free(long jarg1, timeline jarg1_);
  public final static native float timeline_get_movie_ratio(long jarg1, timeline jarg1_);
  public final static native long timeline_get_movie_start_time(long jarg1, timeline jarg1_);
  public final static native long timeline_get_movie_seek_time(long jarg1, timeline jarg1_);
  public final static native long timeline_get_movie_pause_time(long jarg1, timeline jarg1_);
  /**
   * Returns a Java boolean that JNI converts from the native result.
   */
  public final static native boolean timeline_is_movie_paused(long jarg1, timeline jarg1_);
  /**
   * Seeking takes two longs after the timeline, while pause and resume each take one.
   */
  public final static native void timeline_seek_to_movie_time(long jarg1, timeline jarg1_, long jarg2, long jarg3);
  public final static native void timeline_pause_movie_time(long jarg1, timeline jarg1_, long jarg2);
  public final static native void timeline_resume_movie_time(long jarg1, timeline jarg1_, long jarg2);
  /**
   * Each of the two transform functions maps one long to another long through the given timeline.
   * They share that signature and differ only by name.
   */
  public final static native long timeline_movie_time_before_transform(long jarg1, timeline jarg1_, long jarg2);
  public final static native long timeline_movie_time_after_transform(long jarg1, timeline jarg1_, long jarg2);
  /**
   * clear_events returns nothing. is_sync_changed returns a boolean and has its own field
   * accessor, process_event_sync_changed_get, with the same return type.
   */
  public final static native void process_clear_events(long jarg1, process jarg1_);
  public final static native boolean process_is_sync_changed(long jarg1, process jarg1_);
  /**
   * Takes an int after the process and returns a float. That matches the type of the transform
   * field rate_change.
   */
  public final static native float process_get_rate_change(long jarg1, process jarg1_, int jarg2);
  /**
   * process_init takes a long after the process address and proxy. It is a separate call from
   * process_alloc.
   */
  public final static native void process_init(long jarg1, process jarg1_, long jarg2);
  public final static native boolean process_is_running(long jarg1, process jarg1_);
  /**
   * refhash_alloc takes one long and returns a refhash address. refhash_free takes the address
   * plus proxy, and new_refhash and delete_refhash below form the other create/release pair.
   */
  public final static native long refhash_alloc(long jarg1);
  public final static native void refhash_free(long jarg1, refhash jarg1_);
  /**
   * Takes only a String, which JNI converts to native characters, and returns an address.
   * refhash_munmap takes a refhash_map, whose base, file_size and fd fields appear below.
   */
  public final static native long refhash_mmap(String jarg1);
  public final static native void refhash_munmap(long jarg1, refhash_map jarg1_);
  public final static native double refhash_rate(long jarg1, refhash jarg1_);
  /**
   * Takes two bare longs after the refhash and returns an int.
   */
  public final static native int refhash_find(long jarg1, refhash jarg1_, long jarg2, long jarg3);
  public final static native void refhash_dump(long jarg1, refhash jarg1_);
  /**
   * Returns a long computed from the refhash alone, with no additional argument.
   */
  public final static native long refhash_next(long jarg1, refhash jarg1_);
  /**
   * The header-style fields from signature through first_entry are each set and read as long, so
   * Java code sees them in the same width.
   */
  public final static native void refhash_signature_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_signature_get(long jarg1, refhash jarg1_);
  public final static native void refhash_version_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_version_get(long jarg1, refhash jarg1_);
  public final static native void refhash_numerator_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_numerator_get(long jarg1, refhash jarg1_);
  public final static native void refhash_denominator_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_denominator_get(long jarg1, refhash jarg1_);
  public final static native void refhash_base_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_base_get(long jarg1, refhash jarg1_);
  public final static native void refhash_duration_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_duration_get(long jarg1, refhash jarg1_);
  public final static native void refhash_entry_count_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_entry_count_get(long jarg1, refhash jarg1_);
  public final static native void refhash_max_value_count_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_max_value_count_get(long jarg1, refhash jarg1_);
  public final static native void refhash_length_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_length_get(long jarg1, refhash jarg1_);
  public final static native void refhash_first_block_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_first_block_get(long jarg1, refhash jarg1_);
  public final static native void refhash_first_entry_set(long jarg1, refhash jarg1_, long jarg2);
  public final static native long refhash_first_entry_get(long jarg1, refhash jarg1_);
  public final static native long new_refhash();
  public final static native void delete_refhash(long jarg1);
  /**
   * Only construction and deletion appear for search, and both work by address. Its refhash and
   * histogram fields are reached through the accessors at the end.
   */
  public final static native long new_search();
  public final static native void delete_search(long jarg1);
  public final static native void refhash_map_base_set(long jarg1, refhash_map jarg1_, long jarg2);
  public final static native long refhash_map_base_get(long jarg1, refhash_map jarg1_);
  public final static native void refhash_map_file_size_set(long jarg1, refhash_map jarg1_, long jarg2);
  public final static native long refhash_map_file_size_get(long jarg1, refhash_map jarg1_);
  /**
   * fd is the only refhash_map field passed as int. base and file_size use long.
   */
  public final static native void refhash_map_fd_set(long jarg1, refhash_map jarg1_, int jarg2);
  public final static native int refhash_map_fd_get(long jarg1, refhash_map jarg1_);
  public final static native long new_refhash_map();
  public final static native void delete_refhash_map(long jarg1);
  /**
   * refhash_index_item holds key and offset, and both pass as int.
   */
  public final static native void refhash_index_item_key_set(long jarg1, refhash_index_item jarg1_, int jarg2);
  public final static native int refhash_index_item_key_get(long jarg1, refhash_index_item jarg1_);
  public final static native void refhash_index_item_offset_set(long jarg1, refhash_index_item jarg1_, int jarg2);
  public final static native int refhash_index_item_offset_get(long jarg1, refhash_index_item jarg1_);
  public final static native long new_refhash_index_item();
  public final static native void delete_refhash_index_item(long jarg1);
  /**
   * Each search field stores another native object by address plus proxy and is read back as a
   * bare address.
   */
  public final static native void search_refhash_set(long jarg1, search jarg1_, long jarg2, refhash jarg2_);
  public final static native long search_refhash_get(long jarg1, search jarg1_);
  public final static native void search_histogram_set(long jarg1, search jarg1_, long jarg2, histogram jarg2_);
  public final static native long search_histogram_get(long jarg1, search jarg1_);
}
