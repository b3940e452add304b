/*
 * Computes a 512-point complex discrete Fourier transform by recursive radix-2 decimation in time,
 * using only buffers allocated in the constructor. Each call copies its even and odd samples into
 * work buffers for its depth, transforms both halves one level deeper, and merges them with that
 * depth's twiddle factors into a result buffer chosen by depth and call count. The level field and
 * levelCount array track the recursion and are reset when the outermost call returns, so the
 * returned array is overwritten by the next transform.
 */
package com.velvivio.wavencjava;

class FFT {
    private static final int EXP2 = 9; // 2^9 = 512
    private static final int FFT_SIZE = 1 << EXP2;
    private static final int ODD_EVEN_COUNT = 2;
    /**
     * Two buffers per depth, even samples at index 2·depth and odd at 2·depth+1, each half the
     * length of that depth's input and refilled on every call at that depth.
     */
    private final double[][][] work;
    private final int[] levelCount;
    private final double[][][] result;
    private final double[][][] wk;
    private int level;

    public FFT() {
        work = new double[EXP2 * ODD_EVEN_COUNT][][];
        for (int i = 0; i < EXP2; ++i) {
            int fftSizeAtLevel = FFT_SIZE >> (i + 1);
            work[i * ODD_EVEN_COUNT] = new double[fftSizeAtLevel][ODD_EVEN_COUNT];
            work[i * ODD_EVEN_COUNT + 1] = new double[fftSizeAtLevel][ODD_EVEN_COUNT];
        }

        final int MAX_RECURSION_DEPTH = EXP2;
        levelCount = new int[MAX_RECURSION_DEPTH];
        for (int i = 0; i < levelCount.length; ++i) {
            levelCount[i] = -1;
        }

        level = -1;

        // Depth i makes 2^i calls of size 512>>i, so the arrays total 1+2+…+256 = 511; depth 1
        // uses result[1] and result[2], depth 8 uses result[255] through result[510].
        final int NUM_RESULT_ARRAYS = FFT_SIZE - 1;
        result = new double[NUM_RESULT_ARRAYS][][];
        for (int i = 0; i < EXP2; ++i) {
            int offset = (1 << i) - 1;
            int size = FFT_SIZE >> i;
            for (int j = 0; j < (1 << i); ++j) {
                result[offset + j] = new double[size][ODD_EVEN_COUNT];
            }
        }

        wk = new double[EXP2][][];
        for (int i = 0; i < EXP2; ++i) {
            int size = FFT_SIZE >> i;
            int halfSize = size / 2;
            wk[i] = new double[halfSize][ODD_EVEN_COUNT];
            for (int j = 0; j < halfSize; j++) {
                // Twiddle e^(-2πij/size) for a transform of size 512>>i, so wk[i] only fits a call
                // at depth i with n equal to that size, which requires n = 512 on the outermost
                // call.
                double x = -2.0 * Math.PI * j / size;
                wk[i][j][0] = Math.cos(x);
                wk[i][j][1] = Math.sin(x);
            }
        }
    }

    public double[][] fft(double[][] x, int n) {
        try {
            level = level + 1;
            final int offset = (1 << level) - 1;
            levelCount[level]++;
            // levelCount hands each call at this depth its own result array, so the sibling
            // results A and B never share storage.
            double[][] r = result[offset + levelCount[level]];
            final double[][] a = work[level * ODD_EVEN_COUNT];
            final double[][] b = work[level * ODD_EVEN_COUNT + 1];
            for (int i = 0; i < n / 2; i++) {
                a[i][0] = x[i * 2][0];
                a[i][1] = x[i * 2][1];
                b[i][0] = x[i * 2 + 1][0];
                b[i][1] = x[i * 2 + 1][1];
            }
            final double[][] A = (n == 2) ? a : fft(a, n / 2);
            final double[][] B = (n == 2) ? b : fft(b, n / 2);
            for (int k = 0; k < n / 2; k++) {
                double tr = wk[level][k][0] * B[k][0] - wk[level][k][1] * B[k][1];
                double ti = wk[level][k][1] * B[k][0] + wk[level][k][0] * B[k][1];
                r[k][0] = A[k][0] + tr;
                r[k][1] = A[k][1] + ti;
                r[k + n / 2][0] = A[k][0] - tr;
                r[k + n / 2][1] = A[k][1] - ti;
            }
            return r;
        } finally {
            level = level - 1;
            if (level < 0) {
                for (int i = 0; i < levelCount.length; ++i) {
                    levelCount[i] = -1;
                }
            }
        }
    }
}
