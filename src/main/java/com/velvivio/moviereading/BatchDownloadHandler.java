/*
 * Brings the local movie store in line with the server catalog as a chain of steps on the main
 * looper. It fetches the movie section list, flattens it into movies and keeps the first `limit`.
 * For each of those movies it fetches the support list, deletes local supports that are unwanted
 * or outdated, and queues the missing ones. Once every movie has reported, the queue is downloaded
 * one product at a time. Then local movies beyond the limit are purged, keeping those with the
 * highest ids, and the dialog is dismissed. Cancelling the dialog ends the batch through the
 * runningInstance flag.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class BatchDownloadHandler extends Handler {
    /**
     * Message codes for the batch steps, normally reached in order: movie list, per-movie item
     * lists, repeated item downloads, purge, dismiss.
     */
    private static final int HANDLE_MOVIE_DATA_LIST = 0;
    private static final int HANDLE_DOWNLOAD_ITEM_LIST = 1;
    private static final int HANDLE_DOWNLOAD_ITEM = 2;
    private static final int HANDLE_PURGE = 3;
    private static final int HANDLE_DISMISS = 4;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    /**
     * Maximum number of movies processed and kept locally.
     */
    private final int limit;
    private String contentType;
    /**
     * Movies whose support list has not yet arrived. Reaching zero starts the downloads.
     */
    private int remainingMovieCount;
    /**
     * Non-null while a batch runs. It serves only as a flag.
     */
    private BatchDownloadHandler runningInstance;
    /**
     * Download queue, filled from each movie's list and consumed from the front.
     */
    private ArrayList<DownloadItem> targetDownloadItemList;

    BatchDownloadHandler(Activity activity, String contentType, int limit) {
        super(Looper.getMainLooper());

        this.activity = activity;
        this.contentType = contentType;
        this.limit = limit;
        // The dialog is shown at construction and stays indeterminate until every support list has
        // arrived.
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setTitle(activity.getString(R.string.txt_retrieving_movie_information));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
        this.targetDownloadItemList = new ArrayList<>();
    }

    void startDownload() {
        // Ignores repeat calls until onDismiss or a cancel clears the flag.
        if (this.runningInstance != null) {
            return;
        }

        this.runningInstance = this;

        // Array slot so the cancel listener lambda can set a flag the response callback reads.
        // Cancelling also ends the batch, so support lists still to come start no download.
        final boolean[] cancel = new boolean[1];
        this.progressDialog.setOnCancelListener(dialog -> {
            cancel[0] = true;
            runningInstance = null;
        });

        MovieReadingAPI.downloadMovieSectionList(new IJsonResponseHandler() {
            @Override
            public void onResponseReceived(Object response) {
                if (cancel[0]) {
                    return;
                }

                JSONArray rootJsonMovieSectionArray = (JSONArray) response;

                ArrayList<JSONObject> jsonMovieDataList = new ArrayList<>();
                // Flattens the sections in order, for example sections with 3 and 2 movies give a
                // list of 5.
                for (int i = 0; i < rootJsonMovieSectionArray.length(); i++) {
                    JSONObject movieSectionData = rootJsonMovieSectionArray.optJSONObject(i);

                    JSONArray jsonMovieDataArray = movieSectionData.optJSONArray("movies");
                    for (int j = 0; j < jsonMovieDataArray.length(); j++) {
                        JSONObject movieData = jsonMovieDataArray.optJSONObject(j);
                        jsonMovieDataList.add(movieData);
                    }
                }

                obtainMessage(HANDLE_MOVIE_DATA_LIST, jsonMovieDataList).sendToTarget();
            }

            @Override
            public void onError() {
                Log.d("MovieReading", "downloadMovieSectionList - onError() called");
                // A failed catalog request ends the batch.
                obtainMessage(HANDLE_DISMISS).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MOVIE_DATA_LIST:
                onMovieDataList((ArrayList<JSONObject>) msg.obj);
                break;
            case HANDLE_DOWNLOAD_ITEM_LIST:
                onDownloadItemList((ArrayList<DownloadItem>) msg.obj);
                break;
            case HANDLE_DOWNLOAD_ITEM:
                onDownloadItem();
                break;
            case HANDLE_PURGE:
                onPurge();
                break;
            case HANDLE_DISMISS:
                onDismiss();
                break;
        }
    }

    private void onMovieDataList(ArrayList<JSONObject> jsonMovieDataList) {
        // Only the first `limit` movies are requested, for example 5 movies with a limit of 3
        // gives 3 requests.
        remainingMovieCount = Math.min(jsonMovieDataList.size(), this.limit);
        // With no movie to process, no list arrives: go straight to the download step, which purges.
        if (remainingMovieCount == 0) {
            obtainMessage(HANDLE_DOWNLOAD_ITEM).sendToTarget();
        }

        // iterate over movies
        for (int i = 0; i < remainingMovieCount; i++) {
            // process a movie
            final JSONObject jsonMovieData = jsonMovieDataList.get(i);
            final int movieId = jsonMovieData.optInt("movie_id");
            MovieReadingAPI.downloadSupportList(movieId, new IJsonResponseHandler() {
                @Override
                public void onResponseReceived(Object response) {
                    ArrayList<DownloadItem> sourceDownloadItemList = new ArrayList<>();

                    JSONArray jsonSupportDataArray = (JSONArray) response;
                    // A movie with no supports hands over an empty list, so it still counts as
                    // reported.
                    if (jsonSupportDataArray.length() == 0) {
                        // this movie does not have any supports
                        obtainMessage(HANDLE_DOWNLOAD_ITEM_LIST, sourceDownloadItemList).sendToTarget();
                        return;
                    }

                    // iterate over supports of the movie
                    for (int j = 0; j < jsonSupportDataArray.length(); j++) {
                        JSONObject jsonSupportData = jsonSupportDataArray.optJSONObject(j);
                        String productCode = jsonSupportData.optString("product_code");
                        String type = jsonSupportData.optString("type");

                        // checks if the support is downloaded in the localDB
                        boolean isTargetAndDownloaded = false;

                        boolean isTargetType = false;
                        // "all" selects every type. "sdb" and "mp3" select types starting with
                        // that prefix, for example "mp3_en" under "mp3".
                        if (contentType.equals("all")) {
                            isTargetType = true;
                        } else if (contentType.equals("sdb") && type.startsWith("sdb")) {
                            isTargetType = true;
                        } else if (contentType.equals("mp3") && type.startsWith("mp3")) {
                            isTargetType = true;
                        }

                        // retrieve all local supports of this movie
                        for (LocalSupport localSupport : LocalSupport.loadAll(movieId)) {
                            // find the local support with the same product code
                            if (localSupport.getProductCode().equals(productCode)) {
                                // keep it if it is wanted and up to date, otherwise delete it
                                String md5 = jsonSupportData.optString("md5");
                                // A local copy survives only if its type is still wanted and its
                                // MD5 matches the server. Otherwise it is deleted, and it is
                                // queued below if still wanted.
                                if (isTargetType && localSupport.getMD5().equals(md5)) {
                                    isTargetAndDownloaded = true;
                                } else {
                                    Log.d("MovieReading", String.format("onResponseReceived: removing support: %s (%s)", productCode, type));
                                    localSupport.delete();
                                }

                                // Only the first local support with this product code is
                                // considered.
                                break;
                            }
                        }

                        LocalMovie movie = LocalMovie.load(movieId);
                        if (movie != null) {
                            LocalSupport[] localSupports = LocalSupport.loadAll(movieId);
                            // A movie left with no local supports is deleted.
                            if (localSupports.length == 0) {
                                // Remove movie if all support depending on the movie is deleted
                                movie.delete();
                            }
                        }

                        // Queues each wanted support that is not already current, keeping the
                        // movie JSON so the dialog can show its title.
                        if (isTargetType && !isTargetAndDownloaded) {
                            // preserves the JSON object for future use
                            DownloadItem downloadItem = new DownloadItem(jsonMovieData, jsonSupportData);
                            sourceDownloadItemList.add(downloadItem);
                        }
                    }

                    // hand the list over to the main looper
                    obtainMessage(HANDLE_DOWNLOAD_ITEM_LIST, sourceDownloadItemList).sendToTarget();
                }

                @Override
                public void onError() {
                    // Cancelling fires the dialog's cancel listener, which ends the batch, so
                    // later lists are dropped.
                    progressDialog.cancel();
                }
            });
        }
    }

    private void onDownloadItemList(ArrayList<DownloadItem> downloadItemList) {
        // A cancelled batch downloads nothing more.
        if (runningInstance == null) {
            return;
        }
        targetDownloadItemList.addAll(downloadItemList);

        remainingMovieCount--;
        Log.i("MovieReading", "onDownloadItemList: remainingMovieCount: " + remainingMovieCount);

        if (remainingMovieCount == 0) {
            // Switches to a determinate bar so per-file progress is shown.
            activity.runOnUiThread(() -> progressDialog.setIndeterminate(false));
            obtainMessage(HANDLE_DOWNLOAD_ITEM).sendToTarget();
        }
    }

    private void onDownloadItem() {
        // nothing left to download
        if (targetDownloadItemList.size() == 0) {
            obtainMessage(HANDLE_PURGE).sendToTarget();
            return;
        }

        // Takes items in queue order.
        DownloadItem downloadItem = targetDownloadItemList.get(0);
        targetDownloadItemList.remove(0);

        final JSONObject jsonMovieData = downloadItem.getJsonMovieData();
        final JSONObject jsonSupportData = downloadItem.getJsonSupportData();

        final String movieTitle = jsonMovieData.optString("title");
        final String productCode = jsonSupportData.optString("product_code");
        Log.i("MovieReading", String.format("handleMessage: downloading: %s %s", movieTitle, productCode));

        // update dialog
        activity.runOnUiThread(() -> {
            progressDialog.setTitle(String.format("%s (%s)", movieTitle, jsonSupportData.optString("type")));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // start downloading
            MovieReadingAPI.downloadProduct(productCode, new AbstractProductDownloadHandlerWithUI(activity, progressDialog) {
                @Override
                public void onSuccess() {
                    // Each success requests the next item. The chain ends in the purge once the
                    // queue is empty.
                    obtainMessage(HANDLE_DOWNLOAD_ITEM).sendToTarget();
                }

                @Override
                public void onFailure() {
                    // stop the batch and report the failure
                    obtainMessage(HANDLE_DISMISS).sendToTarget();
                    // The toast is posted through the UI-bound handler.
                    getHandler().post(() -> Toast.makeText(getContext(), getContext().getString(R.string.dialog_prompt_network_error), Toast.LENGTH_LONG).show());
                }

                @Override
                public void onDisplayUserInterface() {
                    // already visible
                }

                @Override
                public void onDismissUserInterface() {
                    // the dialog is dismissed by onDismiss()
                }
            });
        });
    }

    private void onPurge() {
        // sort local movies by its movie_id in reverse order
        ArrayList<LocalMovie> localMovieArrayList = new ArrayList<>(Arrays.asList(LocalMovie.loadAll()));
        // Sorts by movie id, highest first, for example ids 12, 40, 7 become 40, 12, 7. With a
        // limit of 2, movie 7 is deleted.
        Collections.sort(localMovieArrayList, (movieA, movieB) -> movieB.getMovieId() - movieA.getMovieId());

        // delete the movies beyond the limit
        for (int i = limit; i < localMovieArrayList.size(); i++) {
            LocalMovie movie = localMovieArrayList.get(i);
            Log.i("MovieReading", String.format("Purging movie: \"%s\" (%d)", movie.getTitle(), movie.getMovieId()));
            movie.delete();
        }

        obtainMessage(HANDLE_DISMISS).sendToTarget();
    }

    private void onDismiss() {
        progressDialog.dismiss();
        // Clearing the flag lets startDownload run again.
        runningInstance = null;
    }

    /**
     * Pairs a support's JSON with its movie's JSON so a download can both fetch the product and
     * title the dialog.
     */
    class DownloadItem {
        JSONObject jsonMovieData;
        JSONObject jsonSupportData;

        DownloadItem(JSONObject jsonMovieData, JSONObject jsonSupportData) {
            this.jsonMovieData = jsonMovieData;
            this.jsonSupportData = jsonSupportData;
        }

        JSONObject getJsonMovieData() {
            return this.jsonMovieData;
        }

        JSONObject getJsonSupportData() {
            return this.jsonSupportData;
        }
    }
}
