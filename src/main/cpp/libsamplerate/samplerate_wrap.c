/*
 * JNI side of com.velvivio.libsamplerate.swig over libsamplerate, in the form SWIG generates:
 * native pointers travel as jlong. Only the natives the app calls have a body.
 */
#include <jni.h>
#include <stdlib.h>
#include <samplerate.h>

#define SWIGEXPORT JNIEXPORT

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1data_1in_1set(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  float *arg2 = *(float **)&jarg2;
  (void)jenv; (void)jcls; (void)jarg1_;
  if (arg1) arg1->data_in = (float const *)arg2;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1data_1out_1set(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  float *arg2 = *(float **)&jarg2;
  (void)jenv; (void)jcls; (void)jarg1_;
  if (arg1) arg1->data_out = arg2;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1input_1frames_1set(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  if (arg1) arg1->input_frames = (long)jarg2;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1output_1frames_1set(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  if (arg1) arg1->output_frames = (long)jarg2;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1output_1frames_1gen_1get(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jint)arg1->output_frames_gen;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1end_1of_1input_1set(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  if (arg1) arg1->end_of_input = (int)jarg2;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1DATA_1src_1ratio_1set(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  if (arg1) arg1->src_ratio = (double)jarg2;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_new_1SRC_1DATA(JNIEnv *jenv, jclass jcls) {
  jlong jresult = 0;
  SRC_DATA *result;
  (void)jenv; (void)jcls;
  result = (SRC_DATA *)calloc(1, sizeof(SRC_DATA));
  *(SRC_DATA **)&jresult = result;
  return jresult;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_delete_1SRC_1DATA(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  SRC_DATA *arg1 = *(SRC_DATA **)&jarg1;
  (void)jenv; (void)jcls;
  free((char *)arg1);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_new_1ShortArray(JNIEnv *jenv, jclass jcls, jint jarg1) {
  jlong jresult = 0;
  short *result;
  (void)jenv; (void)jcls;
  result = (short *)calloc((size_t)jarg1, sizeof(short));
  *(short **)&jresult = result;
  return jresult;
}

SWIGEXPORT jshort JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_ShortArray_1getitem(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  return (jshort)arg1[jarg2];
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_ShortArray_1setitem(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_, jint jarg2, jshort jarg3) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls; (void)jarg1_;
  arg1[jarg2] = (short)jarg3;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_ShortArray_1cast(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  (void)jenv; (void)jcls; (void)jarg1_;
  return jarg1;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_delete_1ShortArray(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  short *arg1 = *(short **)&jarg1;
  (void)jenv; (void)jcls;
  free((char *)arg1);
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_new_1FloatArray(JNIEnv *jenv, jclass jcls, jint jarg1) {
  jlong jresult = 0;
  float *result;
  (void)jenv; (void)jcls;
  result = (float *)calloc((size_t)jarg1, sizeof(float));
  *(float **)&jresult = result;
  return jresult;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_FloatArray_1cast(JNIEnv *jenv, jclass jcls, jlong jarg1, jobject jarg1_) {
  (void)jenv; (void)jcls; (void)jarg1_;
  return jarg1;
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_delete_1FloatArray(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  float *arg1 = *(float **)&jarg1;
  (void)jenv; (void)jcls;
  free((char *)arg1);
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1SINC_1BEST_1QUALITY_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)SRC_SINC_BEST_QUALITY;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1SINC_1MEDIUM_1QUALITY_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)SRC_SINC_MEDIUM_QUALITY;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1SINC_1FASTEST_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)SRC_SINC_FASTEST;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1ZERO_1ORDER_1HOLD_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)SRC_ZERO_ORDER_HOLD;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_SRC_1LINEAR_1get(JNIEnv *jenv, jclass jcls) {
  (void)jenv; (void)jcls;
  return (jint)SRC_LINEAR;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_src_1new(JNIEnv *jenv, jclass jcls, jint jarg1, jint jarg2, jintArray jarg3) {
  jlong jresult = 0;
  int temp3 = 0;
  SRC_STATE *result;
  (void)jcls;
  if (!jarg3 || (*jenv)->GetArrayLength(jenv, jarg3) == 0) {
    jclass excep = (*jenv)->FindClass(jenv, "java/lang/IndexOutOfBoundsException");
    if (excep) (*jenv)->ThrowNew(jenv, excep, "Array must contain at least 1 element");
    return 0;
  }
  result = src_new((int)jarg1, (int)jarg2, &temp3);
  *(SRC_STATE **)&jresult = result;
  {
    jint jvalue = (jint)temp3;
    (*jenv)->SetIntArrayRegion(jenv, jarg3, 0, 1, &jvalue);
  }
  return jresult;
}

SWIGEXPORT jlong JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_src_1delete(JNIEnv *jenv, jclass jcls, jlong jarg1) {
  jlong jresult = 0;
  SRC_STATE *arg1 = *(SRC_STATE **)&jarg1;
  SRC_STATE *result;
  (void)jenv; (void)jcls;
  result = src_delete(arg1);
  *(SRC_STATE **)&jresult = result;
  return jresult;
}

SWIGEXPORT jint JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_src_1process(JNIEnv *jenv, jclass jcls, jlong jarg1, jlong jarg2, jobject jarg2_) {
  SRC_STATE *arg1 = *(SRC_STATE **)&jarg1;
  SRC_DATA *arg2 = *(SRC_DATA **)&jarg2;
  (void)jenv; (void)jcls; (void)jarg2_;
  return (jint)src_process(arg1, arg2);
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_src_1short_1to_1float_1array(JNIEnv *jenv, jclass jcls, jlong jarg1, jlong jarg2, jint jarg3) {
  short *arg1 = *(short **)&jarg1;
  float *arg2 = *(float **)&jarg2;
  (void)jenv; (void)jcls;
  src_short_to_float_array((short const *)arg1, arg2, (int)jarg3);
}

SWIGEXPORT void JNICALL Java_com_velvivio_libsamplerate_swig_SampleRateJNI_src_1float_1to_1short_1array(JNIEnv *jenv, jclass jcls, jlong jarg1, jlong jarg2, jint jarg3) {
  float *arg1 = *(float **)&jarg1;
  short *arg2 = *(short **)&jarg2;
  (void)jenv; (void)jcls;
  src_float_to_short_array((float const *)arg1, arg2, (int)jarg3);
}
