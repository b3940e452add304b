/*
 * Java handle to a native process record that ties together a `refhash_map`, a `refhash`, a
 * `transform`, a `timeline`, and timing, count and flag fields. Every accessor goes through
 * `wavencJNI` with the address in `swigCPtr`. Structured fields are exposed as wrapper objects
 * built around addresses: setters send the address, and getters return new wrappers that do not
 * own what they point to. An owned record is released once, through `delete` or `finalize`.
 */
package com.velvivio.wavenc.swig;

public class process {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected process(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(process obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        wavencJNI.delete_process(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setFrame_rate(long value) {
    wavencJNI.process_frame_rate_set(swigCPtr, this, value);
  }

  public long getFrame_rate() {
    return wavencJNI.process_frame_rate_get(swigCPtr, this);
  }

  public void setRefhash_map(refhash_map value) {
    // Sends both the address of `value` and the Java object itself. A null `value` sends address 0
    // along with null.
    wavencJNI.process_refhash_map_set(swigCPtr, this, refhash_map.getCPtr(value), value);
  }

  public refhash_map getRefhash_map() {
    long cPtr = wavencJNI.process_refhash_map_get(swigCPtr, this);
    // The returned map wrapper does not own the native data, so calling `delete` on it leaves the
    // map in place for the process.
    return (cPtr == 0) ? null : new refhash_map(cPtr, false);
  }

  public void setRefhash(refhash value) {
    wavencJNI.process_refhash_set(swigCPtr, this, refhash.getCPtr(value), value);
  }

  public refhash getRefhash() {
    long cPtr = wavencJNI.process_refhash_get(swigCPtr, this);
    // A new wrapper is created on each call and none is cached, so callers should compare the
    // records behind these objects through their addresses, not by Java identity.
    return (cPtr == 0) ? null : new refhash(cPtr, false);
  }

  public void setTransforms(transform value) {
    // Stores one `transform` address; the Java API gives no count of how many transforms follow
    // it.
    wavencJNI.process_transforms_set(swigCPtr, this, transform.getCPtr(value), value);
  }

  public transform getTransforms() {
    long cPtr = wavencJNI.process_transforms_get(swigCPtr, this);
    return (cPtr == 0) ? null : new transform(cPtr, false);
  }

  /**
   * Timing values cross as Java `long`; the Java side applies no unit or range check.
   */
  public void setRecording_start_time(long value) {
    wavencJNI.process_recording_start_time_set(swigCPtr, this, value);
  }

  public long getRecording_start_time() {
    return wavencJNI.process_recording_start_time_get(swigCPtr, this);
  }

  public void setOriginal_movie_elapsed(long value) {
    wavencJNI.process_original_movie_elapsed_set(swigCPtr, this, value);
  }

  public long getOriginal_movie_elapsed() {
    return wavencJNI.process_original_movie_elapsed_get(swigCPtr, this);
  }

  public void setLast_seek_elapsed(long value) {
    wavencJNI.process_last_seek_elapsed_set(swigCPtr, this, value);
  }

  public long getLast_seek_elapsed() {
    return wavencJNI.process_last_seek_elapsed_get(swigCPtr, this);
  }

  public void setLast_seek_time(long value) {
    wavencJNI.process_last_seek_time_set(swigCPtr, this, value);
  }

  public long getLast_seek_time() {
    return wavencJNI.process_last_seek_time_get(swigCPtr, this);
  }

  public void setSuccess_count(int value) {
    wavencJNI.process_success_count_set(swigCPtr, this, value);
  }

  public int getSuccess_count() {
    return wavencJNI.process_success_count_get(swigCPtr, this);
  }

  /**
   * Booleans are written to the native field directly, so a change made here is visible to native
   * code that reads `running`.
   */
  public void setRunning(boolean value) {
    wavencJNI.process_running_set(swigCPtr, this, value);
  }

  public boolean getRunning() {
    return wavencJNI.process_running_get(swigCPtr, this);
  }

  public void setEvent_sync_changed(boolean value) {
    wavencJNI.process_event_sync_changed_set(swigCPtr, this, value);
  }

  public boolean getEvent_sync_changed() {
    return wavencJNI.process_event_sync_changed_get(swigCPtr, this);
  }

  public void setTimeline(timeline value) {
    // As with the other structured setters, the wrapper object is passed along with its address.
    wavencJNI.process_timeline_set(swigCPtr, this, timeline.getCPtr(value), value);
  }

  public timeline getTimeline() {
    long cPtr = wavencJNI.process_timeline_get(swigCPtr, this);
    return (cPtr == 0) ? null : new timeline(cPtr, false);
  }

  /**
   * Allocates a new native process record and takes ownership of it.
   */
  public process() {
    this(wavencJNI.new_process(), true);
  }

}
