/*
 * Film time against the clock (ms): movie_seek_time at movie_start_time, then running at
 * movie_ratio unless paused. Unknown (negative) until the process seeks.
 */
#include <math.h>
#include <stdlib.h>

#include "wavenc.h"

#define MOVIE_TIME_UNKNOWN -1
#define NOT_PAUSED -1

timeline *timeline_alloc(long long clock)
{
    timeline *tl = calloc(1, sizeof(timeline));
    if (tl == NULL) {
        return NULL;
    }
    tl->movie_start_time = clock;
    tl->movie_seek_time = MOVIE_TIME_UNKNOWN;
    tl->movie_pause_time = NOT_PAUSED;
    tl->movie_ratio = 1.0f;
    pthread_mutex_init(&tl->lock, NULL);
    return tl;
}

void timeline_free(timeline *tl)
{
    if (tl != NULL) {
        pthread_mutex_destroy(&tl->lock);
        free(tl);
    }
}

float timeline_get_movie_ratio(timeline *tl)
{
    pthread_mutex_lock(&tl->lock);
    float ratio = tl->movie_ratio;
    pthread_mutex_unlock(&tl->lock);
    return ratio;
}

bool timeline_is_movie_paused(timeline *tl)
{
    pthread_mutex_lock(&tl->lock);
    bool paused = tl->movie_pause_time >= 0;
    pthread_mutex_unlock(&tl->lock);
    return paused;
}

void timeline_pause_movie_time(timeline *tl, long long offset)
{
    pthread_mutex_lock(&tl->lock);
    if (tl->movie_pause_time < 0) {
        tl->movie_pause_time = offset;
    }
    pthread_mutex_unlock(&tl->lock);
}

void timeline_resume_movie_time(timeline *tl, long long offset)
{
    pthread_mutex_lock(&tl->lock);
    if (tl->movie_pause_time >= 0) {
        // The paused span does not count.
        tl->movie_start_time += offset - tl->movie_pause_time;
        tl->movie_pause_time = NOT_PAUSED;
    }
    pthread_mutex_unlock(&tl->lock);
}

long long timeline_movie_time_after_transform(timeline *tl, long long offset)
{
    long long time = MOVIE_TIME_UNKNOWN;
    pthread_mutex_lock(&tl->lock);
    if (tl->movie_seek_time >= 0) {
        if (tl->movie_pause_time >= 0) {
            offset = tl->movie_pause_time;
        }
        time = tl->movie_seek_time + llround((offset - tl->movie_start_time) * (double)tl->movie_ratio);
    }
    pthread_mutex_unlock(&tl->lock);
    return time;
}

void timeline_seek_to_movie_time(timeline *tl, long long time, long long offset)
{
    pthread_mutex_lock(&tl->lock);
    tl->movie_seek_time = time;
    tl->movie_start_time = offset;
    if (tl->movie_pause_time >= 0) {
        tl->movie_pause_time = offset;
    }
    pthread_mutex_unlock(&tl->lock);
}

void timeline_set_movie_ratio(timeline *tl, float ratio)
{
    pthread_mutex_lock(&tl->lock);
    tl->movie_ratio = ratio;
    pthread_mutex_unlock(&tl->lock);
}
