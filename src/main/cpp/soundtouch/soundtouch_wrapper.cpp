/*
 * SoundTouch on 16-bit samples. Debian's SoundTouch works on float samples, so samples are
 * converted on the way in and out.
 */
#include "soundtouch_wrapper.h"

#include <SoundTouch.h>
#include <cmath>
#include <vector>

#define SOUNDTOUCH_SAMPLE_RATE 11025

struct soundtouch_wrapper {
    soundtouch::SoundTouch soundTouch;
    std::vector<soundtouch::SAMPLETYPE> buffer;
};

soundtouch_wrapper *soundtouch_alloc(void)
{
    soundtouch_wrapper *st = new soundtouch_wrapper();
    st->soundTouch.setChannels(1);
    st->soundTouch.setSampleRate(SOUNDTOUCH_SAMPLE_RATE);
    return st;
}

void soundtouch_free(soundtouch_wrapper *st)
{
    delete st;
}

void setRateChange(soundtouch_wrapper *st, float newRate)
{
    st->soundTouch.setRateChange(newRate);
}

void putSamples(soundtouch_wrapper *st, const short *samples, unsigned int numSamples)
{
    st->buffer.resize(numSamples);
    for (unsigned int i = 0; i < numSamples; i++) {
        st->buffer[i] = samples[i] / 32768.0f;
    }
    st->soundTouch.putSamples(st->buffer.data(), numSamples);
}

unsigned int numSamples(soundtouch_wrapper *st)
{
    return st->soundTouch.numSamples();
}

unsigned int receiveSamples(soundtouch_wrapper *st, short *output, unsigned int maxSamples)
{
    st->buffer.resize(maxSamples);
    unsigned int count = st->soundTouch.receiveSamples(st->buffer.data(), maxSamples);
    for (unsigned int i = 0; i < count; i++) {
        float value = st->buffer[i] * 32768.0f;
        if (value > 32767.0f) {
            value = 32767.0f;
        } else if (value < -32768.0f) {
            value = -32768.0f;
        }
        output[i] = (short)lrintf(value);
    }
    return count;
}
