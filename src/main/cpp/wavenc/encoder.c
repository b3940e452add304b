/*
 * com.velvivio.wavencjava.WaveEncoder in C, step for step, so the same PCM gives the same hashes
 * and the same votes: overlapping 512-sample frames, the two strongest of 99 bands per frame,
 * band pairs up to 16 frames apart hashed with their time distance, each hash voting for the
 * time offsets the reference lists for it. Beside the votes, each histogram counts them plainly
 * (new_votes) for the process.
 */
#include <math.h>
#include <stdlib.h>

#include "wavenc.h"

#define SWL_RADIUS 16
#define TIME_RESOLUTION 100
#define FFT_WINDOW_SIZE 512
#define OVERLAP 256
#define POWER_COUNT 99
#define SCALE_COUNT (POWER_COUNT + 1)
#define DEFAULT_AUDIO_THRESHOLD -90.0
#define BOOST_TIME_THRESHOLD 1
#define BOOST_FACTOR 1.05
#define TICKS_PER_SLOT 5
/* Reference times are shifted 5 minutes so sound heard before the reference starts still votes. */
#define LEADING_TIME_TICKS (TIME_RESOLUTION * 60 * 5)
#define BOOST_INTERVAL_RADIUS 1
#define PEAK_COUNT 2
#define ENCODING_AUDIO_THRESHOLD DEFAULT_AUDIO_THRESHOLD
#define FFT_OUTPUT_SIZE (1 + FFT_WINDOW_SIZE / 2)
#define BOOST_SHIFT 1
#define HASH_WINDOW_ITEM_COUNT (SWL_RADIUS + 1)
#define HISTOGRAM_THRESHOLD (1 << 14)
#define NO_FREQUENCY -1

static unsigned int be32(const unsigned int *p)
{
    const unsigned char *b = (const unsigned char *)p;
    return (unsigned int)b[0] << 24 | (unsigned int)b[1] << 16 | (unsigned int)b[2] << 8 | b[3];
}

encoder *encoder_alloc(unsigned int frame_rate)
{
    encoder *enc = calloc(1, sizeof(encoder));
    if (enc == NULL) {
        return NULL;
    }
    enc->frame_rate = frame_rate;
    enc->overlap_size = OVERLAP;
    enc->block_size = FFT_WINDOW_SIZE - OVERLAP;
    enc->audio_encoding_limit = ENCODING_AUDIO_THRESHOLD;
    enc->audio_processing_limit = ENCODING_AUDIO_THRESHOLD;

    enc->window_function = calloc(FFT_WINDOW_SIZE, sizeof(double));
    enc->fft_window = calloc(FFT_WINDOW_SIZE, sizeof(double));
    enc->fft_input = calloc(FFT_WINDOW_SIZE, sizeof(complex_t));
    enc->fft_output = calloc(FFT_WINDOW_SIZE, sizeof(complex_t));
    enc->fft_data = calloc(FFT_OUTPUT_SIZE, sizeof(double));
    enc->frequency_list = calloc(PEAK_COUNT, sizeof(int));
    enc->frequency_list_copy = calloc(PEAK_COUNT, sizeof(int));
    enc->last_frequency_list = calloc(PEAK_COUNT, sizeof(int));
    enc->hash_window_times = calloc(HASH_WINDOW_ITEM_COUNT, sizeof(unsigned int));
    enc->hash_window_frequencies = calloc(HASH_WINDOW_ITEM_COUNT, sizeof(unsigned int *));
    enc->scale_index = calloc(SCALE_COUNT, sizeof(unsigned int));
    enc->power = calloc(POWER_COUNT, sizeof(double));
    enc->peak_intensity = calloc(POWER_COUNT, sizeof(unsigned int));
    enc->peak_frequency = calloc(POWER_COUNT, sizeof(unsigned int));
    enc->samples = calloc(enc->block_size, sizeof(double));
    enc->fft_state = fft_alloc();
    if (enc->window_function == NULL || enc->fft_window == NULL || enc->fft_input == NULL
            || enc->fft_output == NULL || enc->fft_data == NULL || enc->frequency_list == NULL
            || enc->frequency_list_copy == NULL || enc->last_frequency_list == NULL
            || enc->hash_window_times == NULL || enc->hash_window_frequencies == NULL
            || enc->scale_index == NULL || enc->power == NULL || enc->peak_intensity == NULL
            || enc->peak_frequency == NULL || enc->samples == NULL || enc->fft_state == NULL) {
        encoder_free(enc);
        return NULL;
    }
    for (int i = 0; i < HASH_WINDOW_ITEM_COUNT; i++) {
        enc->hash_window_frequencies[i] = calloc(PEAK_COUNT, sizeof(unsigned int));
        if (enc->hash_window_frequencies[i] == NULL) {
            encoder_free(enc);
            return NULL;
        }
    }

    for (int i = 0; i < FFT_WINDOW_SIZE; i++) {
        double s = sin(M_PI * i / FFT_WINDOW_SIZE);
        enc->window_function[i] = s * s;
    }
    return enc;
}

void encoder_free(encoder *enc)
{
    if (enc == NULL) {
        return;
    }
    if (enc->hash_window_frequencies != NULL) {
        for (int i = 0; i < HASH_WINDOW_ITEM_COUNT; i++) {
            free(enc->hash_window_frequencies[i]);
        }
    }
    free(enc->window_function);
    free(enc->fft_window);
    free(enc->fft_input);
    free(enc->fft_output);
    free(enc->fft_data);
    free(enc->frequency_list);
    free(enc->frequency_list_copy);
    free(enc->last_frequency_list);
    free(enc->hash_window_times);
    free(enc->hash_window_frequencies);
    free(enc->scale_index);
    free(enc->power);
    free(enc->peak_intensity);
    free(enc->peak_frequency);
    free(enc->samples);
    fft_free(enc->fft_state);
    free(enc);
}

int encoder_get_clock_millis(encoder *enc)
{
    return (enc->clock * 1000) / TIME_RESOLUTION;
}

/* One more block of samples: time advances and the window slides. */
static void encoder_next_block(encoder *enc)
{
    enc->current_time += (double)enc->block_size / (double)enc->frame_rate;
    enc->clock = (int)(enc->current_time * TIME_RESOLUTION);

    for (unsigned int i = 0; i < enc->overlap_size; i++) {
        enc->fft_window[i] = enc->fft_window[enc->block_size + i];
    }
    for (unsigned int i = 0; i < enc->block_size; i++) {
        enc->fft_window[enc->overlap_size + i] = enc->samples[i];
    }
}

void encoder_push_silence(encoder *enc, int silence_size)
{
    for (int i = 0; i < silence_size; i++) {
        enc->samples[enc->sample_index] = 0.0;
        enc->sample_index = (enc->sample_index + 1) % enc->block_size;
        if (enc->sample_index == 0) {
            encoder_next_block(enc);
        }
    }
}

static void encoder_process_key(refhash *rh, histogram *hist, int time, unsigned int hash)
{
    if (hist->max_value > HISTOGRAM_THRESHOLD) {
        hist->max_value >>= BOOST_SHIFT;
        for (int i = 0; i < HISTOGRAM_SLOT_COUNT; i++) {
            hist->slots[i] >>= BOOST_SHIFT;
        }
    }

    unsigned int *times;
    int length = refhash_find(rh, hash, &times);

    for (int i = 0; i < length; ++i) {
        int reference_time = (int)be32(&times[i]);
        int time_delta = reference_time + LEADING_TIME_TICKS - time;
        if (time_delta < 0) {
            continue;
        }
        int slot = (int)floor(time_delta * 1.0 / TICKS_PER_SLOT + 0.5);
        if (slot >= HISTOGRAM_SLOT_COUNT || hist->slots[slot] < 0) {
            continue;
        }
        hist->slots[slot]++;
        hist->times[slot] = time;
        hist->new_votes[slot]++;

        for (int j = -BOOST_INTERVAL_RADIUS; j <= BOOST_INTERVAL_RADIUS; ++j) {
            int current_slot = slot + j;
            if (j == 0 || current_slot < 0 || current_slot >= HISTOGRAM_SLOT_COUNT) {
                continue;
            }
            // A time of 0 means the neighbouring slot was never hit; hits within a second of
            // each other boost both slots (the int truncates, as in Java).
            if (hist->times[current_slot] != 0
                    && time - hist->times[current_slot] < BOOST_TIME_THRESHOLD * TIME_RESOLUTION) {
                hist->slots[slot] = (int)(hist->slots[slot] * BOOST_FACTOR);
                hist->slots[current_slot] = (int)(hist->slots[current_slot] * BOOST_FACTOR);
                hist->times[current_slot] = time;
            }
        }

        if (hist->slots[slot] > hist->max_value) {
            hist->peak_slot = slot;
            hist->max_value = hist->slots[slot];
        }
    }
}

static void encoder_process_hashes(encoder *enc, search *searches, int search_count)
{
    static const int frame_deltas[] = { 1, 2, 4, 8, HASH_WINDOW_ITEM_COUNT - 1 };

    if (enc->hash_window_index == HASH_WINDOW_ITEM_COUNT - 1) {
        for (int p1 = 0; p1 < PEAK_COUNT; p1++) {
            int frequency1 = (int)enc->hash_window_frequencies[0][p1];
            if (frequency1 == NO_FREQUENCY) {
                continue;
            }
            for (int d = 0; d < (int)(sizeof(frame_deltas) / sizeof(frame_deltas[0])); d++) {
                int frame_delta = frame_deltas[d];
                for (int p2 = 0; p2 < PEAK_COUNT; p2++) {
                    int frequency2 = (int)enc->hash_window_frequencies[frame_delta][p2];
                    if (frequency2 == NO_FREQUENCY || frequency1 == frequency2) {
                        continue;
                    }
                    int time_delta = (int)(enc->hash_window_times[frame_delta] - enc->hash_window_times[0]);
                    if (time_delta < 0x10000) {
                        unsigned int hash = ((unsigned int)(frequency1 << 8 | frequency2) << 16) | (unsigned int)time_delta;
                        int time = (int)enc->hash_window_times[0];
                        for (int s = 0; s < search_count; s++) {
                            encoder_process_key(searches[s].refhash, searches[s].histogram, time, hash);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < HASH_WINDOW_ITEM_COUNT - 1; i++) {
            enc->hash_window_times[i] = enc->hash_window_times[i + 1];
        }
        unsigned int *oldest = enc->hash_window_frequencies[0];
        for (int i = 0; i < HASH_WINDOW_ITEM_COUNT - 1; i++) {
            enc->hash_window_frequencies[i] = enc->hash_window_frequencies[i + 1];
        }
        enc->hash_window_frequencies[HASH_WINDOW_ITEM_COUNT - 1] = oldest;
    } else {
        enc->hash_window_index++;
    }

    for (int s = 0; s < search_count; s++) {
        histogram *hist = searches[s].histogram;

        int start = hist->peak_slot - SWL_RADIUS > 0 ? hist->peak_slot - SWL_RADIUS : 0;
        int end = hist->peak_slot + SWL_RADIUS < HISTOGRAM_SLOT_COUNT - 1
                ? hist->peak_slot + SWL_RADIUS : HISTOGRAM_SLOT_COUNT - 1;

        double value = 0.0;
        for (int i = start; i <= end; i++) {
            if (i != hist->peak_slot) {
                value += hypot(hist->slots[i], hist->slots[i]);
            }
        }
        value = sqrt(value / (end - start + 1));

        if (hist->max_value > 0) {
            hist->swl = 10.0 * log10(value / hist->max_value);
        } else {
            hist->swl = 0.0;
        }
    }
}

static void encoder_process(encoder *enc, search *searches, int search_count)
{
    double total = 0.0;
    for (int i = 0; i < FFT_WINDOW_SIZE; i++) {
        total += enc->fft_window[i] * enc->fft_window[i];
    }
    double volume = total / FFT_WINDOW_SIZE;

    enc->swl = 10.0 * log10(sqrt(volume));
    // A silent frame gives -infinity, below both limits.
    if (enc->swl < enc->audio_encoding_limit) {
        return;
    }
    if (enc->swl < enc->audio_processing_limit) {
        return;
    }

    for (int i = 0; i < FFT_WINDOW_SIZE; i++) {
        enc->fft_input[i].re = enc->fft_window[i] * enc->window_function[i];
        enc->fft_input[i].im = 0.0;
    }

    fft_run(enc->fft_state, enc->fft_input, enc->fft_output);

    for (int i = 0; i < FFT_OUTPUT_SIZE; i++) {
        enc->fft_data[i] = hypot(enc->fft_output[i].re, enc->fft_output[i].im);
    }

    // 99 bands of 2 bins each, covering bins 10 to 207.
    for (int i = 0; i < SCALE_COUNT; i++) {
        enc->scale_index[i] = 10 + i * 2;
    }

    for (int i = 0; i < POWER_COUNT; i++) {
        double value = 0.0;
        for (unsigned int j = enc->scale_index[i]; j < enc->scale_index[i + 1]; j++) {
            value += enc->fft_data[j] * enc->fft_data[j];
        }
        enc->power[i] = sqrt(value / (enc->scale_index[i + 1] - enc->scale_index[i]));
    }

    for (int i = 0; i < POWER_COUNT; i++) {
        enc->peak_intensity[i] = (unsigned int)(int)(enc->power[i] * 100);
        enc->peak_frequency[i] = (unsigned int)i;
    }

    // One pass pulling the two strongest bands into positions 0 and 1, ties to the lower band.
    for (int i = 0; i < POWER_COUNT; i++) {
        for (int j = 0; j < PEAK_COUNT; j++) {
            if (enc->peak_intensity[i] > enc->peak_intensity[j]
                    || (enc->peak_intensity[i] == enc->peak_intensity[j]
                        && enc->peak_frequency[i] < enc->peak_frequency[j])) {
                unsigned int temp = enc->peak_intensity[i];
                enc->peak_intensity[i] = enc->peak_intensity[j];
                enc->peak_intensity[j] = temp;

                temp = enc->peak_frequency[i];
                enc->peak_frequency[i] = enc->peak_frequency[j];
                enc->peak_frequency[j] = temp;
            }
        }
    }

    for (int i = 0; i < PEAK_COUNT; i++) {
        enc->frequency_list_copy[i] = (int)enc->peak_frequency[i];
        enc->frequency_list[i] = (int)enc->peak_frequency[i];
    }

    // Bands also present in the previous frame are dropped: only new peaks make hashes.
    bool has_new_frequency = false;
    for (int i = 0; i < PEAK_COUNT; i++) {
        for (int j = 0; j < PEAK_COUNT; j++) {
            if (enc->frequency_list[j] == enc->last_frequency_list[i]) {
                enc->frequency_list[j] = NO_FREQUENCY;
            } else {
                has_new_frequency = true;
            }
        }
    }

    for (int i = 0; i < PEAK_COUNT; i++) {
        enc->last_frequency_list[i] = enc->frequency_list_copy[i];
    }
    if (has_new_frequency) {
        enc->hash_window_times[enc->hash_window_index] = (unsigned int)enc->clock;
        for (int i = 0; i < PEAK_COUNT; i++) {
            enc->hash_window_frequencies[enc->hash_window_index][i] = (unsigned int)enc->frequency_list[i];
        }
        encoder_process_hashes(enc, searches, search_count);
    }
}

void encoder_push_pcm_data(encoder *enc, search *searches, int search_count,
        const short *pcm_data, int pcm_count)
{
    for (int i = 0; i < pcm_count; i++) {
        enc->samples[enc->sample_index] = pcm_data[i] * 1.0 / 32767;
        enc->sample_index = (enc->sample_index + 1) % enc->block_size;
        if (enc->sample_index == 0) {
            encoder_next_block(enc);
            encoder_process(enc, searches, search_count);
        }
    }
}
