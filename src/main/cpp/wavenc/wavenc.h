/*
 * wavenc: finds where a film is by listening to it. Sound at 11025 Hz is hashed the way
 * com.velvivio.wavencjava.WaveEncoder hashes it, the hashes vote for time offsets against the
 * film's reference file (index.hsh, blocks laid out as com.velvivio.wavencjava.ReferenceHash), and
 * a clear vote sets the film time of a timeline. Wrapped by SWIG as com.velvivio.wavenc.swig.
 */
#ifndef WAVENC_H
#define WAVENC_H

#include <pthread.h>
#include <stdbool.h>
#include <stddef.h>

#define TRANSFORM_COUNT 2
#define ENCODER_COUNT 2

/* ---- timeline: film time in ms, known from the last seek and running at movie_ratio ---- */

typedef struct timeline {
    long long movie_start_time; /* clock (ms) of the last seek or resume */
    long long movie_seek_time;  /* film time (ms) at movie_start_time; negative while unknown */
    long long movie_pause_time; /* clock (ms) of the pause, or negative while running */
    float movie_ratio;          /* film speed over reference speed */
    pthread_mutex_t lock;       /* the sync thread seeks while screens read */
} timeline;

timeline *timeline_alloc(long long clock);
void timeline_free(timeline *tl);
float timeline_get_movie_ratio(timeline *tl);
bool timeline_is_movie_paused(timeline *tl);
void timeline_pause_movie_time(timeline *tl, long long offset);
void timeline_resume_movie_time(timeline *tl, long long offset);
/* Film time (ms) at clock offset; negative while unknown. */
long long timeline_movie_time_after_transform(timeline *tl, long long offset);
/* Film time becomes time at clock offset. */
void timeline_seek_to_movie_time(timeline *tl, long long time, long long offset);
void timeline_set_movie_ratio(timeline *tl, float ratio);

/* ---- refhash: one block of a reference file, big-endian ints ---- */

typedef struct refhash_map {
    int fd;
    size_t file_size;
    void *base;
} refhash_map;

typedef struct refhash {
    unsigned int *base;        /* start of the block */
    unsigned int signature;
    unsigned int version;
    unsigned int length;       /* bytes */
    unsigned int duration;
    unsigned int numerator;
    unsigned int denominator;
    unsigned int max_value_count;
    unsigned int entry_count;
    unsigned int *first_entry; /* entry_count sorted (hash, byte offset into the value area) */
    unsigned int *first_block; /* value area: count, then that many times in 10 ms ticks */
} refhash;

refhash_map *refhash_mmap(const char *refhash_path);
void refhash_munmap(refhash_map *map);
/* Reads the header at refhash_mmap; false when it is no valid block. */
bool refhash_load(refhash *rh, void *refhash_mmap);
/* The block after this one. */
void *refhash_next(refhash *rh);
double refhash_rate(refhash *rh);
/* Number of times listed for key (0 when none), *offset set to the first, big-endian. */
int refhash_find(refhash *rh, unsigned int key, unsigned int **offset);

/* ---- histogram: votes per 5-tick offset slot (WaveHistogram) ---- */

#define HISTOGRAM_SLOT_COUNT 0x40000

typedef struct histogram {
    int *slots;
    int *times;          /* last encoder clock that voted for each slot */
    int peak_slot;
    int last_peak_slot;  /* peak_slot when the process last looked */
    int max_value;
    double swl;          /* level around the peak over the peak, dB: lower is clearer */
    /* Not in WaveHistogram: the votes per slot since the process last looked, counted plainly
     * (slots holds them boosted), and the runs in a row that the process found the peak clear,
     * with the new votes at the peak over those runs. */
    int *new_votes;
    int clear_count;
    int clear_votes;
} histogram;

histogram *histogram_alloc(void);
void histogram_free(histogram *hist);
/* Offset of the peak in 10 ms ticks: reference time minus encoder time. */
int histogram_get_reference_offset(histogram *hist);

typedef struct search {
    refhash *refhash;
    histogram *histogram;
} search;

/* ---- encoder: WaveEncoder ---- */

typedef struct {
    double re;
    double im;
} complex_t;

typedef struct fft_state fft_state_t;
typedef struct lanhash lanhash_t;

fft_state_t *fft_alloc(void);
void fft_free(fft_state_t *state);
/* 512-point transform of input into output (FFT). */
void fft_run(fft_state_t *state, const complex_t *input, complex_t *output);

typedef struct encoder {
    unsigned int frame_rate;
    unsigned int overlap_size;
    unsigned int block_size;
    double audio_encoding_limit;
    double audio_processing_limit;
    double current_time;
    int clock;                  /* 10 ms ticks */
    unsigned int sample_index;
    unsigned int hash_window_index;
    double swl;
    double *window_function;
    double *fft_window;
    complex_t *fft_input;
    complex_t *fft_output;
    double *fft_data;
    int *frequency_list;
    int *frequency_list_copy;
    int *last_frequency_list;
    unsigned int *hash_window_times;
    unsigned int **hash_window_frequencies;
    unsigned int *scale_index;
    double *power;
    unsigned int *peak_intensity;
    unsigned int *peak_frequency;
    double *samples;
    lanhash_t *lanhash;         /* not used */
    fft_state_t *fft_state;
} encoder;

encoder *encoder_alloc(unsigned int frame_rate);
void encoder_free(encoder *enc);
int encoder_get_clock_millis(encoder *enc);
void encoder_push_silence(encoder *enc, int silence_size);
/* Votes pcm_count samples against each of search_count searches. */
void encoder_push_pcm_data(encoder *enc, search *searches, int search_count,
        const short *pcm_data, int pcm_count);

/* ---- process: listens through the transforms until a clear match seeks the timeline ---- */

typedef struct transform {
    int numerator;      /* film speed over reference speed that this transform hears */
    int denominator;
    float rate_change;  /* rate change in percent that brings such sound back to reference speed */
    encoder **encoders; /* ENCODER_COUNT encoders, their blocks a fraction of a block apart */
    search *searches;   /* one per block of the reference file */
    long long *movie_reference_elapsed; /* reference time heard through this transform, ms */
} transform;

typedef struct process {
    unsigned int frame_rate;
    refhash_map *refhash_map;
    refhash *refhash;       /* the blocks of the reference file */
    int refhash_count;
    transform transforms[TRANSFORM_COUNT];
    timeline *timeline;
    long long recording_start_time; /* clock at init */
    long long capture_start_time;   /* earliest clock the audio heard can have started at */
    long long original_movie_elapsed; /* sound heard, ms */
    long long last_seek_time;       /* clock of the seek, or -1 */
    long long last_seek_elapsed;    /* film time the seek set */
    int success_count;              /* most runs in a row with a clear, steady peak */
    bool running;
    bool event_sync_changed;
} process;

process *process_alloc(unsigned int frame_rate, const char *refhash_path, timeline *tl);
void process_free(process *proc);
void process_init(process *proc, long long clock);
float process_get_rate_change(process *proc, int index);
void process_push_pcm_data_for_transform(process *proc, int index, const short *data,
        unsigned int count);
void process_run(process *proc, long long clock);
bool process_is_sync_changed(process *proc);
void process_clear_events(process *proc);
bool process_is_running(process *proc);

#endif
