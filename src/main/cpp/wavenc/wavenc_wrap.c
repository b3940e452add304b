/*
 * JNI side of com.velvivio.wavenc.swig, in the form SWIG generates: native pointers travel as
 * jlong. Only the natives the app calls have a body.
 */
#include <jni.h>
#include <stdlib.h>

#include "wavenc.h"

#define SWIGEXPORT JNIEXPORT

SWIGEXPORT jint JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_TRANSFORM_1COUNT_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)TRANSFORM_COUNT;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_ENCODER_1COUNT_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)ENCODER_COUNT;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_new_1Int16Array(JNIEnv *jenv, jclass jcls, jint jarg1) {
  jlong jresult = 0;
  short *result;
  (void)jenv; (void)jcls;
  result = (short *)calloc((size_t)jarg1, sizeof(short));
  *(short **)&jresult = result;
  return jresult;
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_delete_1Int16Array(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls;
  free((char *)arg1);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_Int16Array_1setitem(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2, jshort jarg3) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  arg1[jarg2] = (short)jarg3;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_Int16Array_1cast(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  (void)jenv; (void)jcls; (void)jarg1_;
  return jarg1;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1alloc(JNIEnv *jenv, jclass jcls, jlong jarg1, jstring jarg2, jlong jarg3, jobject jarg3_) {
  jlong jresult = 0;
  const char *arg2 = 0;
  timeline *arg3 = *(timeline **)&jarg3;
  process *result;
  (void)jcls; (void)jarg3_;
  if (jarg2) {
    arg2 = (*jenv)->GetStringUTFChars(jenv, jarg2, 0);
    if (!arg2) return 0;
  }
  result = process_alloc((unsigned int)jarg1, arg2, arg3);
  *(process **)&jresult = result;
  if (arg2) (*jenv)->ReleaseStringUTFChars(jenv, jarg2, arg2);
  return jresult;
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1free(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  process_free(arg1);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1run(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  process_run(arg1, (long long)jarg2);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1push_1pcm_1data_1for_1transform(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4) {
  process *arg1 = *(process **)&jarg1;
  short *arg3 = *(short **)&jarg3;
  (void)jenv; (void)jcls; (void)jarg1_;
  process_push_pcm_data_for_transform(arg1, (int)jarg2, (short const *)arg3, (unsigned int)jarg4);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1alloc(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  jlong jresult = 0;
  timeline *result;
  (void)jenv; (void)jcls;
  result = timeline_alloc((long long)jarg1);
  *(timeline **)&jresult = result;
  return jresult;
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1free(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  timeline *arg1 = *(timeline **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  timeline_free(arg1);
}

SWIGEXPORT jfloat JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1get_1movie_1ratio(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  timeline *arg1 = *(timeline **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jfloat)timeline_get_movie_ratio(arg1);
}

SWIGEXPORT jboolean JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1is_1movie_1paused(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  timeline *arg1 = *(timeline **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jboolean)timeline_is_movie_paused(arg1);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1pause_1movie_1time(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  timeline *arg1 = *(timeline **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  timeline_pause_movie_time(arg1, (long long)jarg2);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1resume_1movie_1time(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  timeline *arg1 = *(timeline **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  timeline_resume_movie_time(arg1, (long long)jarg2);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_timeline_1movie_1time_1after_1transform(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  timeline *arg1 = *(timeline **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jlong)timeline_movie_time_after_transform(arg1, (long long)jarg2);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1clear_1events(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  process_clear_events(arg1);
}

SWIGEXPORT jboolean JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1is_1sync_1changed(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jboolean)process_is_sync_changed(arg1);
}

SWIGEXPORT jfloat JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1get_1rate_1change(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jfloat)process_get_rate_change(arg1, (int)jarg2);
}

SWIGEXPORT void JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1init(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  process_init(arg1, (long long)jarg2);
}

SWIGEXPORT jboolean JNICALL Java_com_velvivio_wavenc_swig_wavencJNI_process_1is_1running(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  process *arg1 = *(process **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jboolean)process_is_running(arg1);
}
