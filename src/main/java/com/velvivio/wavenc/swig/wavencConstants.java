/*
 * Both counts are fetched once from native getters when the interface initializes.
 */
package com.velvivio.wavenc.swig;

 public interface wavencConstants {
  public final static int ENCODER_COUNT = wavencJNI.ENCODER_COUNT_get();
  public final static int TRANSFORM_COUNT = wavencJNI.TRANSFORM_COUNT_get();
}
