/*
 * Callbacks for a product download: showing and dismissing its UI, the outcome, byte progress and
 * the current OkHttp Call.
 */
package com.velvivio.moviereading;

import okhttp3.Call;

interface IProductDownloadHandler {
    void onDisplayUserInterface();
    void onDismissUserInterface();
    void onSuccess();
    void onFailure();
    void onProgressUpdate(long totalBytesRead, long totalBytesToRead, boolean done);
    void onCallChanged(Call call);
}
