/*
 * Callback interface that receives a total, a current count and a flag to report progress.
 */
package com.velvivio.moviereading.misc;

public interface IProgressListener
{
    void onProgressUpdate(long total, long current, boolean has_total);
}
