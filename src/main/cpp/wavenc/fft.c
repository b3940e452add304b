/*
 * The recursive radix-2 FFT of com.velvivio.wavencjava.FFT, fixed at 512 points, with the same
 * twiddles and the same order of operations so both give the same numbers.
 */
#include <math.h>
#include <stdlib.h>

#include "wavenc.h"

#define EXP2 9
#define FFT_SIZE (1 << EXP2)

struct fft_state {
    complex_t *even[EXP2];   /* per level: the halves of its input */
    complex_t *odd[EXP2];
    complex_t *even_result[EXP2]; /* per level: the transforms of those halves */
    complex_t *odd_result[EXP2];
    complex_t *wk[EXP2];     /* per level: e^(-2*pi*i*j/size), size = 512 >> level */
};

fft_state_t *fft_alloc(void)
{
    fft_state_t *state = calloc(1, sizeof(fft_state_t));
    if (state == NULL) {
        return NULL;
    }
    for (int level = 0; level < EXP2; level++) {
        int size = FFT_SIZE >> level;
        int half_size = size / 2;
        state->even[level] = calloc(half_size, sizeof(complex_t));
        state->odd[level] = calloc(half_size, sizeof(complex_t));
        state->even_result[level] = calloc(half_size, sizeof(complex_t));
        state->odd_result[level] = calloc(half_size, sizeof(complex_t));
        state->wk[level] = calloc(half_size, sizeof(complex_t));
        if (state->even[level] == NULL || state->odd[level] == NULL
                || state->even_result[level] == NULL || state->odd_result[level] == NULL
                || state->wk[level] == NULL) {
            fft_free(state);
            return NULL;
        }
        for (int j = 0; j < half_size; j++) {
            double x = -2.0 * M_PI * j / size;
            state->wk[level][j].re = cos(x);
            state->wk[level][j].im = sin(x);
        }
    }
    return state;
}

void fft_free(fft_state_t *state)
{
    if (state == NULL) {
        return;
    }
    for (int level = 0; level < EXP2; level++) {
        free(state->even[level]);
        free(state->odd[level]);
        free(state->even_result[level]);
        free(state->odd_result[level]);
        free(state->wk[level]);
    }
    free(state);
}

static void fft_level(fft_state_t *state, int level, const complex_t *x, int n, complex_t *r)
{
    complex_t *a = state->even[level];
    complex_t *b = state->odd[level];
    for (int i = 0; i < n / 2; i++) {
        a[i] = x[i * 2];
        b[i] = x[i * 2 + 1];
    }
    const complex_t *A = a;
    const complex_t *B = b;
    if (n != 2) {
        fft_level(state, level + 1, a, n / 2, state->even_result[level]);
        fft_level(state, level + 1, b, n / 2, state->odd_result[level]);
        A = state->even_result[level];
        B = state->odd_result[level];
    }
    const complex_t *wk = state->wk[level];
    for (int k = 0; k < n / 2; k++) {
        double tr = wk[k].re * B[k].re - wk[k].im * B[k].im;
        double ti = wk[k].im * B[k].re + wk[k].re * B[k].im;
        r[k].re = A[k].re + tr;
        r[k].im = A[k].im + ti;
        r[k + n / 2].re = A[k].re - tr;
        r[k + n / 2].im = A[k].im - ti;
    }
}

void fft_run(fft_state_t *state, const complex_t *input, complex_t *output)
{
    fft_level(state, 0, input, FFT_SIZE, output);
}
