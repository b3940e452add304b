/*
 * The sync process. The film is heard through TRANSFORM_COUNT transforms: as it is (the film at
 * reference speed) and slowed by 4% (the film run at 25/24 of reference speed, as on 25 fps
 * video, brought back to reference speed by the rate change the caller hands to SoundTouch).
 * Every transform votes against every block of the reference file. The film keeps voting for its
 * offset run after run, while unrelated sound (speech, another film) votes for an offset by chance
 * now and then, and the boost of neighbouring slots lets such a pile of old votes grow. So a peak
 * is clear only while the new votes of each run fall on it more than on any other offset. When
 * one stays clear and put for a few runs, the timeline is set to the film time of that moment at
 * that transform's speed, the sync-changed event is raised and the process stops. Without a
 * match it stops after PROCESS_LISTEN_LIMIT_MS of sound.
 */
#include <limits.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "wavenc.h"

/* A peak is clear with at least this many votes ... */
#define PROCESS_MIN_VOTES 16
/* ... standing this far (dB) above the votes around it ... */
#define PROCESS_SWL_LIMIT -10.0
/* ... and with at least this many of the votes since the last run, no fewer than any other offset
 * got. A run where no offset got that many leaves the peak as it was. It is a match when it is
 * clear in this many runs in a row, within a slot of where it was, and no other transform heard
 * more new votes there. */
#define PROCESS_MIN_NEW_VOTES 2
#define PROCESS_SUCCESS_COUNT 3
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

/* New votes for the offsets slot - 1 to slot + 1. */
static int new_votes_around(const histogram *hist, int slot)
{
    int votes = 0;
    for (int i = slot - 1; i <= slot + 1; i++) {
        if (i >= 0 && i < HISTOGRAM_SLOT_COUNT) {
            votes += hist->new_votes[i];
        }
    }
    return votes;
}

/* The most new votes around an offset within one slot of slot. */
static int new_votes_near(const histogram *hist, int slot)
{
    int most = 0;
    for (int i = slot - 1; i <= slot + 1; i++) {
        int votes = new_votes_around(hist, i);
        most = votes > most ? votes : most;
    }
    return most;
}

/* The most new votes around an offset more than two slots from slot. */
static int new_votes_elsewhere(const histogram *hist, int slot)
{
    int most = 0;
    for (int i = 0; i < HISTOGRAM_SLOT_COUNT; i++) {
        int votes = new_votes_around(hist, i);
        most = votes > most && abs(i - slot) > 2 ? votes : most;
    }
    return most;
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

    proc->success_count = 0;
    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        for (int s = 0; s < proc->refhash_count; s++) {
            histogram *hist = proc->transforms[t].searches[s].histogram;
            int votes = new_votes_near(hist, hist->peak_slot);
            int elsewhere = new_votes_elsewhere(hist, hist->peak_slot);
            bool steady = hist->clear_count > 0 && abs(hist->peak_slot - hist->last_peak_slot) <= 1;
            bool quiet = votes < PROCESS_MIN_NEW_VOTES && elsewhere < PROCESS_MIN_NEW_VOTES;
            bool clear = hist->max_value >= PROCESS_MIN_VOTES && hist->swl <= PROCESS_SWL_LIMIT
                    && votes >= PROCESS_MIN_NEW_VOTES && votes >= elsewhere;
            hist->last_peak_slot = hist->peak_slot;
            // A quiet run leaves a clear peak that stays put as it was.
            if (!(steady && quiet)) {
                hist->clear_count = clear ? (steady ? hist->clear_count + 1 : 1) : 0;
                hist->clear_votes = clear ? (steady ? hist->clear_votes + votes : votes) : 0;
            }
            if (hist->clear_count > proc->success_count) {
                proc->success_count = hist->clear_count;
            }
        }
    }

    // Of the matches, the one with the most new votes over its runs; a transform that heard fewer
    // new votes at that offset than another did in this run is not the film's speed.
    transform *best_transform = NULL;
    search *best_search = NULL;
    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        for (int s = 0; s < proc->refhash_count; s++) {
            search *se = &proc->transforms[t].searches[s];
            histogram *hist = se->histogram;
            if (hist->clear_count < PROCESS_SUCCESS_COUNT) {
                continue;
            }
            int votes = new_votes_near(hist, hist->peak_slot);
            bool loudest = true;
            for (int o = 0; o < TRANSFORM_COUNT; o++) {
                loudest = loudest && new_votes_near(proc->transforms[o].searches[s].histogram, hist->peak_slot) <= votes;
            }
            if (loudest
                    && (best_search == NULL || hist->clear_votes > best_search->histogram->clear_votes)) {
                best_transform = &proc->transforms[t];
                best_search = se;
            }
        }
    }
    for (int t = 0; t < TRANSFORM_COUNT; t++) {
        for (int s = 0; s < proc->refhash_count; s++) {
            memset(proc->transforms[t].searches[s].histogram->new_votes, 0, HISTOGRAM_SLOT_COUNT * sizeof(int));
        }
    }

    if (best_search != NULL) {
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
