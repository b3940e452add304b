/*
 * Votes per offset slot of 5 ticks (50 ms), as com.velvivio.wavencjava.WaveHistogram.
 */
#include <stdlib.h>

#include "wavenc.h"

#define TICKS_PER_SLOT 5
#define LEADING_TIME_TICKS (100 * 60 * 5)

histogram *histogram_alloc(void)
{
    histogram *hist = calloc(1, sizeof(histogram));
    if (hist == NULL) {
        return NULL;
    }
    hist->slots = calloc(HISTOGRAM_SLOT_COUNT, sizeof(int));
    hist->times = calloc(HISTOGRAM_SLOT_COUNT, sizeof(int));
    hist->new_votes = calloc(HISTOGRAM_SLOT_COUNT, sizeof(int));
    if (hist->slots == NULL || hist->times == NULL || hist->new_votes == NULL) {
        histogram_free(hist);
        return NULL;
    }
    return hist;
}

void histogram_free(histogram *hist)
{
    if (hist != NULL) {
        free(hist->slots);
        free(hist->times);
        free(hist->new_votes);
        free(hist);
    }
}

int histogram_get_reference_offset(histogram *hist)
{
    return hist->peak_slot * TICKS_PER_SLOT - LEADING_TIME_TICKS;
}
