/*
 * Exposes the native library as static functions grouped by prefix: histogram, encoder, process,
 * refhash and timeline. Each call turns wrappers into raw pointers with getCPtr, where null
 * becomes zero, and turns returned pointers back into wrappers, where zero becomes null. Every
 * alloc-style function and refhash_mmap builds its result with the ownership flag false, so memory
 * is released through the matching free or munmap call. Struct arguments pass the wrapper object
 * next to its pointer; SWIGTYPE_p_ arguments pass the pointer alone.
 */
package com.velvivio.wavenc.swig;

@SuppressWarnings("all")
public class wavenc implements wavencConstants {
  public static int histogram_get_ticks_per_slot() {
    return wavencJNI.histogram_get_ticks_per_slot();
  }

  /**
   * Returns null when native allocation yields zero, so callers must check before use.
   */
  public static histogram histogram_alloc() {
    long cPtr = wavencJNI.histogram_alloc();
    return (cPtr == 0) ? null : new histogram(cPtr, false);
  }

  public static void histogram_free(histogram hist) {
    wavencJNI.histogram_free(histogram.getCPtr(hist), hist);
  }

  public static void histogram_noise(histogram hist) {
    wavencJNI.histogram_noise(histogram.getCPtr(hist), hist);
  }

  public static int histogram_get_reference_offset(histogram hist) {
    return wavencJNI.histogram_get_reference_offset(histogram.getCPtr(hist), hist);
  }

  public static int histogram_get_percent(histogram hist) {
    return wavencJNI.histogram_get_percent(histogram.getCPtr(hist), hist);
  }

  /**
   * start and end go through unchecked; the Java side does no range or order check.
   */
  public static void histogram_mute_slot_range(histogram hist, int start, int end) {
    wavencJNI.histogram_mute_slot_range(histogram.getCPtr(hist), hist, start, end);
  }

  public static int histogram_peek_muted_slot_range(histogram hist, int start, int end) {
    return wavencJNI.histogram_peek_muted_slot_range(histogram.getCPtr(hist), hist, start, end);
  }

  /**
   * slotId and muteTicks are forwarded as given; histogram_peek_muted_slot takes the same pair.
   */
  public static void histogram_mute_slot(histogram hist, int slotId, int muteTicks) {
    wavencJNI.histogram_mute_slot(histogram.getCPtr(hist), hist, slotId, muteTicks);
  }

  public static int histogram_peek_muted_slot(histogram hist, int slotId, int muteTicks) {
    return wavencJNI.histogram_peek_muted_slot(histogram.getCPtr(hist), hist, slotId, muteTicks);
  }

  /**
   * A zero native result becomes null rather than a wrapper around address zero.
   */
  public static encoder encoder_alloc(long clock) {
    long cPtr = wavencJNI.encoder_alloc(clock);
    return (cPtr == 0) ? null : new encoder(cPtr, false);
  }

  public static void encoder_free(encoder enc) {
    wavencJNI.encoder_free(encoder.getCPtr(enc), enc);
  }

  public static void encoder_set_lanhash(encoder enc, SWIGTYPE_p_lanhash_t lanhash) {
    wavencJNI.encoder_set_lanhash(encoder.getCPtr(enc), enc, SWIGTYPE_p_lanhash_t.getCPtr(lanhash));
  }

  public static SWIGTYPE_p_lanhash_t encoder_get_lanhash(encoder enc) {
    long cPtr = wavencJNI.encoder_get_lanhash(encoder.getCPtr(enc), enc);
    return (cPtr == 0) ? null : new SWIGTYPE_p_lanhash_t(cPtr, false);
  }

  public static int encoder_get_clock(encoder enc) {
    return wavencJNI.encoder_get_clock(encoder.getCPtr(enc), enc);
  }

  public static int encoder_get_clock_millis(encoder enc) {
    return wavencJNI.encoder_get_clock_millis(encoder.getCPtr(enc), enc);
  }

  public static double encoder_get_swl(encoder enc) {
    return wavencJNI.encoder_get_swl(encoder.getCPtr(enc), enc);
  }

  public static double encoder_get_audio_encoding_limit(encoder enc) {
    return wavencJNI.encoder_get_audio_encoding_limit(encoder.getCPtr(enc), enc);
  }

  public static void encoder_set_audio_encoding_limit(encoder enc, double audioEncodingLimit) {
    wavencJNI.encoder_set_audio_encoding_limit(encoder.getCPtr(enc), enc, audioEncodingLimit);
  }

  public static double encoder_get_audio_processing_limit(encoder enc) {
    return wavencJNI.encoder_get_audio_processing_limit(encoder.getCPtr(enc), enc);
  }

  public static void encoder_set_audio_processing_limit(encoder enc, double audioProcessingLimit) {
    wavencJNI.encoder_set_audio_processing_limit(encoder.getCPtr(enc), enc, audioProcessingLimit);
  }

  public static void encoder_push_silence(encoder enc, int timelineOffset) {
    wavencJNI.encoder_push_silence(encoder.getCPtr(enc), enc, timelineOffset);
  }

  /**
   * Only the raw addresses of searches and pcmData are passed, so the memory behind them must stay
   * valid for the call; pcmCount and timelineOffset pass through unchanged.
   */
  public static void encoder_push_pcm_data(encoder enc, SWIGTYPE_p_p_search searches, SWIGTYPE_p_short pcmData, int pcmCount, int timelineOffset) {
    wavencJNI.encoder_push_pcm_data(encoder.getCPtr(enc), enc, SWIGTYPE_p_p_search.getCPtr(searches), SWIGTYPE_p_short.getCPtr(pcmData), pcmCount, timelineOffset);
  }

  /**
   * A null tl is sent as a zero pointer, and a zero result becomes null.
   */
  public static process process_alloc(long clock, String logPath, timeline tl) {
    long cPtr = wavencJNI.process_alloc(clock, logPath, timeline.getCPtr(tl), tl);
    return (cPtr == 0) ? null : new process(cPtr, false);
  }

  public static void process_free(process proc) {
    wavencJNI.process_free(process.getCPtr(proc), proc);
  }

  public static void process_init(process proc, long clock) {
    wavencJNI.process_init(process.getCPtr(proc), proc, clock);
  }

  public static float process_get_rate_change(process proc, int index) {
    return wavencJNI.process_get_rate_change(process.getCPtr(proc), proc, index);
  }

  public static boolean process_is_running(process proc) {
    return wavencJNI.process_is_running(process.getCPtr(proc), proc);
  }

  public static boolean process_is_sync_changed(process proc) {
    return wavencJNI.process_is_sync_changed(process.getCPtr(proc), proc);
  }

  public static void process_clear_events(process proc) {
    wavencJNI.process_clear_events(process.getCPtr(proc), proc);
  }

  /**
   * index and count are forwarded with no bounds check on the Java side.
   */
  public static void process_push_pcm_data_for_transform(process proc, int index, SWIGTYPE_p_short data, long count) {
    wavencJNI.process_push_pcm_data_for_transform(process.getCPtr(proc), proc, index, SWIGTYPE_p_short.getCPtr(data), count);
  }

  /**
   * The clock value is passed as given on each call, with no check here that it increases between
   * runs.
   */
  public static void process_run(process proc, long clock) {
    wavencJNI.process_run(process.getCPtr(proc), proc, clock);
  }

  /**
   * A zero result becomes null. A non-null map has the ownership flag false, so its delete only
   * zeroes the pointer, and refhash_munmap has to release it.
   */
  public static refhash_map refhash_mmap(String refhashPath) {
    long cPtr = wavencJNI.refhash_mmap(refhashPath);
    return (cPtr == 0) ? null : new refhash_map(cPtr, false);
  }

  public static void refhash_munmap(refhash_map map) {
    wavencJNI.refhash_munmap(refhash_map.getCPtr(map), map);
  }

  /**
   * Takes an untyped pointer, such as the one refhash_map.getBase returns.
   */
  public static refhash refhash_alloc(SWIGTYPE_p_void refhash_mmap) {
    long cPtr = wavencJNI.refhash_alloc(SWIGTYPE_p_void.getCPtr(refhash_mmap));
    return (cPtr == 0) ? null : new refhash(cPtr, false);
  }

  public static void refhash_free(refhash rh) {
    wavencJNI.refhash_free(refhash.getCPtr(rh), rh);
  }

  /**
   * Each non-zero result is a new non-owning wrapper; zero becomes null.
   */
  public static SWIGTYPE_p_void refhash_next(refhash rh) {
    long cPtr = wavencJNI.refhash_next(refhash.getCPtr(rh), rh);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public static double refhash_rate(refhash rh) {
    return wavencJNI.refhash_rate(refhash.getCPtr(rh), rh);
  }

  /**
   * key is a Java long, and the int result comes straight from native code.
   */
  public static int refhash_find(refhash rh, long key, SWIGTYPE_p_p_unsigned_int offset) {
    return wavencJNI.refhash_find(refhash.getCPtr(rh), rh, key, SWIGTYPE_p_p_unsigned_int.getCPtr(offset));
  }

  public static void refhash_dump(refhash rh) {
    wavencJNI.refhash_dump(refhash.getCPtr(rh), rh);
  }

  /**
   * The result has the ownership flag false, so timeline.delete only zeroes its pointer and
   * timeline_free must release it.
   */
  public static timeline timeline_alloc(long clock) {
    long cPtr = wavencJNI.timeline_alloc(clock);
    return (cPtr == 0) ? null : new timeline(cPtr, false);
  }

  public static void timeline_free(timeline tl) {
    wavencJNI.timeline_free(timeline.getCPtr(tl), tl);
  }

  public static long timeline_get_movie_start_time(timeline tl) {
    return wavencJNI.timeline_get_movie_start_time(timeline.getCPtr(tl), tl);
  }

  public static long timeline_get_movie_seek_time(timeline tl) {
    return wavencJNI.timeline_get_movie_seek_time(timeline.getCPtr(tl), tl);
  }

  public static long timeline_get_movie_pause_time(timeline tl) {
    return wavencJNI.timeline_get_movie_pause_time(timeline.getCPtr(tl), tl);
  }

  public static float timeline_get_movie_ratio(timeline tl) {
    return wavencJNI.timeline_get_movie_ratio(timeline.getCPtr(tl), tl);
  }

  public static boolean timeline_is_movie_paused(timeline tl) {
    return wavencJNI.timeline_is_movie_paused(timeline.getCPtr(tl), tl);
  }

  /**
   * offset is the only value passed besides the timeline pointer and wrapper.
   */
  public static void timeline_pause_movie_time(timeline tl, long offset) {
    wavencJNI.timeline_pause_movie_time(timeline.getCPtr(tl), tl, offset);
  }

  public static void timeline_resume_movie_time(timeline tl, long offset) {
    wavencJNI.timeline_resume_movie_time(timeline.getCPtr(tl), tl, offset);
  }

  public static long timeline_movie_time_before_transform(timeline tl, long offset) {
    return wavencJNI.timeline_movie_time_before_transform(timeline.getCPtr(tl), tl, offset);
  }

  public static long timeline_movie_time_after_transform(timeline tl, long offset) {
    return wavencJNI.timeline_movie_time_after_transform(timeline.getCPtr(tl), tl, offset);
  }

  /**
   * time and offset are both longs, passed in that order, so swapping them still compiles.
   */
  public static void timeline_seek_to_movie_time(timeline tl, long time, long offset) {
    wavencJNI.timeline_seek_to_movie_time(timeline.getCPtr(tl), tl, time, offset);
  }

}
