/*
 * Bridges product-download callbacks to a ProgressDialog. Show, dismiss and progress updates are
 * posted through a Handler, which is bound to the looper of the thread that runs the constructor.
 * Cancelling the dialog cancels the Call most recently reported through onCallChanged. Subclasses
 * supply onSuccess and onFailure, and may override the show and dismiss hooks.
 */
package com.velvivio.moviereading;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import okhttp3.Call;

abstract class AbstractProductDownloadHandlerWithUI implements IProductDownloadHandler, DialogInterface.OnCancelListener {
    private final Context context;
    private final ProgressDialog progressDialog;
    private final Handler handler;
    /**
     * One-slot holder for the current Call, replaced on each onCallChanged so a cancel always
     * targets the latest request.
     */
    private final Call[] callHolder;

    public AbstractProductDownloadHandlerWithUI(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.handler = new Handler();
        this.callHolder = new Call[1];

        // Registering here means any cancel of the dialog, by back key or by code, reaches
        // onCancel.
        this.progressDialog.setOnCancelListener(this);
    }

    public Context getContext() {
        return this.context;
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void onDisplayUserInterface() {
        this.handler.post(this.progressDialog::show);
    }

    @Override
    public void onDismissUserInterface() {
        this.handler.post(this.progressDialog::dismiss);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.callHolder[0].cancel();
    }

    @Override
    public void onCallChanged(Call call) {
        this.callHolder[0] = call;
    }

    @Override
    public void onProgressUpdate(long completed, long total, boolean done) {
        this.handler.post(() -> {
            // Converts the byte counts to a 0–100 scale, for example 512 of 2048 gives 25.0, which
            // is truncated to 25 after setMax(100).
            double relativeProgress = (double) completed / total * 100.0d;
            progressDialog.setMax(100);
            progressDialog.setProgress((int) relativeProgress);
        });
    }

    @Override
    public abstract void onFailure();

    @Override
    public abstract void onSuccess();
}
