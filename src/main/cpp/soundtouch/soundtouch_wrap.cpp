/*
 * JNI side of com.velvivio.soundtouch.swig, in the form SWIG generates: native pointers travel
 * as jlong. Only the natives the app calls have a body.
 */
#include <jni.h>
#include <cstdlib>

#include "soundtouch_wrapper.h"

#define SWIGEXPORT JNIEXPORT

extern "C" {

SWIGEXPORT jlong JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_soundtouch_1alloc(JNIEnv *jenv, jclass jcls) {
  jlong jresult = 0;
  soundtouch_wrapper *result;
  (void)jenv; (void)jcls;
  result = soundtouch_alloc();
  *(soundtouch_wrapper **)&jresult = result;
  return jresult;
}

SWIGEXPORT void JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_soundtouch_1free(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  soundtouch_wrapper *arg1 = *(soundtouch_wrapper **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  soundtouch_free(arg1);
}

SWIGEXPORT void JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_setRateChange(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jfloat jarg2) {
  soundtouch_wrapper *arg1 = *(soundtouch_wrapper **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  setRateChange(arg1, (float)jarg2);
}

SWIGEXPORT void JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_putSamples(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3) {
  soundtouch_wrapper *arg1 = *(soundtouch_wrapper **)&jarg1;
  short *arg2 = *(short **)&jarg2;
  (void)jenv; (void)jcls; (void)jarg1_;
  putSamples(arg1, (short const *)arg2, (unsigned int)jarg3);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_numSamples(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  soundtouch_wrapper *arg1 = *(soundtouch_wrapper **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jlong)numSamples(arg1);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_receiveSamples(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3) {
  soundtouch_wrapper *arg1 = *(soundtouch_wrapper **)&jarg1;
  short *arg2 = *(short **)&jarg2;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jlong)receiveSamples(arg1, arg2, (unsigned int)jarg3);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_new_1Int16Array(JNIEnv *jenv, jclass jcls, jint jarg1) {
  jlong jresult = 0;
  short *result;
  (void)jenv; (void)jcls;
  result = (short *)calloc((size_t)jarg1, sizeof(short));
  *(short **)&jresult = result;
  return jresult;
}

SWIGEXPORT void JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_delete_1Int16Array(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls;
  free((char *)arg1);
}

SWIGEXPORT jshort JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_Int16Array_1getitem(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jshort)arg1[jarg2];
}

SWIGEXPORT void JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_Int16Array_1setitem(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2, jshort jarg3) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  arg1[jarg2] = (short)jarg3;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_soundtouch_swig_SoundTouchWrapperJNI_Int16Array_1cast(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  (void)jenv; (void)jcls; (void)jarg1_;
  return jarg1;
}

}
