/*
 * C interface over SoundTouch for the audio sync: one mono stream of 16-bit samples at
 * 11025 Hz whose playback rate is changed. Wrapped by SWIG as com.velvivio.soundtouch.swig.
 */
#ifndef SOUNDTOUCH_WRAPPER_H
#define SOUNDTOUCH_WRAPPER_H

#ifdef __cplusplus
extern "C" {
#endif

typedef struct soundtouch_wrapper soundtouch_wrapper;

soundtouch_wrapper *soundtouch_alloc(void);
void soundtouch_free(soundtouch_wrapper *st);
/* Rate change in percent: -4 plays 4% slower (and longer). */
void setRateChange(soundtouch_wrapper *st, float newRate);
void putSamples(soundtouch_wrapper *st, const short *samples, unsigned int numSamples);
unsigned int numSamples(soundtouch_wrapper *st);
unsigned int receiveSamples(soundtouch_wrapper *st, short *output, unsigned int maxSamples);

#ifdef __cplusplus
}
#endif

#endif
