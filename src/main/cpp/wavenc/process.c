/*
 * The sync process. The film is heard through TRANSFORM_COUNT transforms: as it is (the film at
 * reference speed) and slowed by 4% (the film run at 25/24 of reference speed, as on 25 fps
 * video, brought back to reference speed by the rate change the caller hands to SoundTouch).
 * Every transform votes against every block of the reference file. When one vote is clear and
 * stays put, the timeline is set to the film time of that moment at that transform's speed, the
 * sync-changed event is raised and the process stops. Without a match it stops after
 * PROCESS_LISTEN_LIMIT_MS of sound.
 */
#include <limits.h>
#include <math.h>
#include <stdlib.h>

#include "wavenc.h"

/* A peak is clear with at least this many votes ... */
#define PROCESS_MIN_VOTES 16
/* ... standing this far (dB) above the votes around it ... */
#define PROCESS_SWL_LIMIT -10.0
/* ... in this many runs in a row, within a slot of where it was. */
#define PROCESS_SUCCESS_COUNT 2
#define PROCESS_LISTEN_LIMIT_MS 30000

static const int transform_ratios[TRANSFORM_COUNT][2] = { { 1, 1 }, { 25, 24 } };

process *process_alloc(unsigned int frame_rate, const char *refhash_path, timeline *tl)
{
    process *proc = calloc(1, sizeof(process));
    if (proc == NULL) {
        return NULL;
    }
    proc->frame_rate = frame_rate;
    proc->timeline = tl;

    // A missing or broken reference file leaves no blocks: the process then stops at once.
    proc->refhash_map = refhash_mmap(refhash_path);
    if (proc->refhash_map != NULL) {
        char *base = proc->refhash_map->base;
        char *end = base + proc->refhash_map->file_size;
        size_t capacity = proc->refhash_map->file_size / (8 * 4);
        proc->refhash = calloc(capacity, sizeof(refhash));
        while (proc->refhash != NULL && end - base >= 8 * 4) {
            refhash *rh = &proc->refhash[proc->refhash_count];
            if (!refhash_load(rh, base) || rh->length > (size_t)(end - base)) {
                proc->refhash_count = 0;
                break;
            }
            proc->refhash_count++;
            base = refhash_next(rh);
        }
    }

    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        transform *tr = &proc->transforms[t];
        tr->numerator = transform_ratios[t][0];
        tr->denominator = transform_ratios[t][1];
        tr->rate_change = (float)((1.0 * tr->denominator / tr->numerator - 1.0) * 100.0);
        tr->movie_reference_elapsed = calloc(1, sizeof(long long));
        tr->encoders = calloc(ENCODER_COUNT, sizeof(encoder *));
        tr->searches = calloc(proc->refhash_count + 1, sizeof(search));
        if (tr->movie_reference_elapsed == NULL || tr->encoders == NULL || tr->searches == NULL) {
            process_free(proc);
            return NULL;
        }
        for (int e = 0; e < ENCODER_COUNT; e++) {
            tr->encoders[e] = encoder_alloc(frame_rate);
            if (tr->encoders[e] == NULL) {
                process_free(proc);
                return NULL;
            }
        }
        for (int s = 0; s < proc->refhash_count; s++) {
            tr->searches[s].refhash = &proc->refhash[s];
            tr->searches[s].histogram = histogram_alloc();
            if (tr->searches[s].histogram == NULL) {
                process_free(proc);
                return NULL;
            }
        }
    }
    return proc;
}

void process_free(process *proc)
{
    if (proc == NULL) {
        return;
    }
    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        transform *tr = &proc->transforms[t];
        if (tr->encoders != NULL) {
            for (int e = 0; e < ENCODER_COUNT; e++) {
                encoder_free(tr->encoders[e]);
            }
        }
        if (tr->searches != NULL) {
            for (int s = 0; s < proc->refhash_count; s++) {
                histogram_free(tr->searches[s].histogram);
            }
        }
        free(tr->encoders);
        free(tr->searches);
        free(tr->movie_reference_elapsed);
    }
    free(proc->refhash);
    refhash_munmap(proc->refhash_map);
    free(proc);
}

void process_init(process *proc, long long clock)
{
    proc->recording_start_time = clock;
    proc->capture_start_time = LLONG_MAX;
    proc->original_movie_elapsed = 0;
    proc->last_seek_time = -1;
    proc->last_seek_elapsed = 0;
    proc->success_count = 0;
    proc->event_sync_changed = false;
    proc->running = proc->refhash_count > 0;

    // Encoders of a transform cut the sound into blocks a fraction of a block apart, so one of
    // them is always near the block boundaries the reference was cut at.
    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        for (int e = 1; e < ENCODER_COUNT; e++) {
            encoder *enc = proc->transforms[t].encoders[e];
            encoder_push_silence(enc, (int)(enc->block_size * e / ENCODER_COUNT));
        }
    }
}

float process_get_rate_change(process *proc, int index)
{
    return proc->transforms[index].rate_change;
}

void process_push_pcm_data_for_transform(process *proc, int index, const short *data,
        unsigned int count)
{
    transform *tr = &proc->transforms[index];
    for (int e = 0; e < ENCODER_COUNT; e++) {
        encoder_push_pcm_data(tr->encoders[e], tr->searches, proc->refhash_count, data, (int)count);
    }
    *tr->movie_reference_elapsed = encoder_get_clock_millis(tr->encoders[0]);
}

void process_run(process *proc, long long clock)
{
    if (!proc->running) {
        return;
    }

    // Transform 0 hears the sound unchanged, so its reference time is the time heard. Sound
    // cannot arrive before it was made: the earliest start it allows is when capture began.
    proc->original_movie_elapsed = *proc->transforms[0].movie_reference_elapsed;
    if (clock - proc->original_movie_elapsed < proc->capture_start_time) {
        proc->capture_start_time = clock - proc->original_movie_elapsed;
    }

    transform *best_transform = NULL;
    search *best_search = NULL;
    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        for (int s = 0; s < proc->refhash_count; s++) {
            search *se = &proc->transforms[t].searches[s];
            histogram *hist = se->histogram;
            bool clear = hist->max_value >= PROCESS_MIN_VOTES && hist->swl <= PROCESS_SWL_LIMIT
                    && abs(hist->peak_slot - hist->last_peak_slot) <= 1;
            hist->last_peak_slot = hist->peak_slot;
            if (clear && (best_search == NULL || hist->max_value > best_search->histogram->max_value)) {
                best_transform = &proc->transforms[t];
                best_search = se;
            }
        }
    }

    proc->success_count = best_search != NULL ? proc->success_count + 1 : 0;
    if (proc->success_count >= PROCESS_SUCCESS_COUNT) {
        long long start = proc->recording_start_time > proc->capture_start_time
                ? proc->recording_start_time : proc->capture_start_time;
        double ratio = 1.0 * best_transform->numerator / best_transform->denominator;
        double offset = histogram_get_reference_offset(best_search->histogram) * 10.0
                * refhash_rate(best_search->refhash);
        long long film_time = llround(offset + (clock - start) * ratio);

        timeline_set_movie_ratio(proc->timeline, (float)ratio);
        timeline_seek_to_movie_time(proc->timeline, film_time, clock);
        proc->last_seek_time = clock;
        proc->last_seek_elapsed = film_time;
        proc->event_sync_changed = true;
        proc->running = false;
    } else if (proc->original_movie_elapsed >= PROCESS_LISTEN_LIMIT_MS) {
        proc->running = false;
    }
}

bool process_is_sync_changed(process *proc)
{
    return proc->event_sync_changed;
}

void process_clear_events(process *proc)
{
    proc->event_sync_changed = false;
}

bool process_is_running(process *proc)
{
    return proc->running;
}
