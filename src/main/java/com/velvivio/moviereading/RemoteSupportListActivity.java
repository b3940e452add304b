/*
 * Lists the downloadable supports for one movie, whose JSON arrives as a string extra. When the
 * list is empty on start, or on pull-to-refresh, it fetches the supports by movie id. It then
 * marks each entry present or absent by checking for the movie's index file and the support's
 * contents file on the device, and rebuilds the adapter. Tapping a movie-info entry opens the
 * movie's mobile page, tapping an absent support offers a download with a progress dialog, and
 * tapping a present one does nothing.
 */
package com.velvivio.moviereading;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteSupportListActivity extends ListActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private JSONObject jsonMovieData;
    private JSONArray jsonSupportDataArray;
    /**
     * Key that updateAdapter adds to each support object from the server, holding whether its
     * files are already on the device.
     */
    private static final String PRESENT_KEY = "__present";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remote_support_list_activity);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh skips startUpdateIndex because the layout shows its own spinner.
        swipeRefreshLayout.setOnRefreshListener(this::updateIndex);

        View closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener((view) -> {
            onBackPressed();
        });

        try {
            Bundle extras = getIntent().getExtras();
            // A parse failure is logged and leaves jsonMovieData null, which makes updateIndex and
            // updateAdapter return without doing anything.
            jsonMovieData = (JSONObject) new JSONTokener(extras.getString(RemoteSupportListActivityIntent.FIELD_MOVIE_DATA)).nextValue();

        } catch (JSONException e) {
            Log.wtf("MovieReading", "onCreate: ", e);
        }

        jsonSupportDataArray = new JSONArray();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches only while the list is empty, so an earlier failure is retried on the next
        // start.
        if (jsonSupportDataArray.length() == 0) {
            startUpdateIndex();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        JSONObject jsonSupport = (JSONObject) getListAdapter().getItem(position);
        // Movie-info entries are matched by type without regard to case and open the mobile URL
        // whatever their presence flag.
        if (jsonSupport.optString("type").equalsIgnoreCase("application/movie-info")) {
            String mobileUrl = jsonMovieData.optString("mobile_url");
            Intent mobileUrlActivityIntent = new Intent(this, MobileUrlActivity.class);
            mobileUrlActivityIntent.putExtra(MobileUrlActivity.FIELD_MOBILE_URL, mobileUrl);
            startActivity(mobileUrlActivityIntent);
            return;
        }

        // Supports already flagged as present by updateAdapter are not downloaded again.
        if (jsonSupport.optBoolean(PRESENT_KEY, false)) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.dialog_title_download)
                .setMessage(R.string.dialog_prompt_download_content)
                .setPositiveButton(R.string.button_yes, (dialogInterface, whichButton) -> downloadProductWithProgress(jsonSupport))
                .setNegativeButton(R.string.button_no, null);
        alertDialogBuilder.create().show();
    }

    private void downloadProductWithProgress(JSONObject jsonSupportData) {
        // A missing product code becomes an empty string and is still passed to the download call.
        String productCode = jsonSupportData.optString("product_code", "");

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(jsonMovieData.optString("title"));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        // Back can cancel the dialog, but touches outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        AbstractProductDownloadHandlerWithUI productDownloadHandlerWithUI = new AbstractProductDownloadHandlerWithUI(this, progressDialog) {

            @Override
            public void onSuccess() {
                // The list is rebuilt so the new files on disk flip this entry's presence flag.
                getHandler().post(() -> RemoteSupportListActivity.this.updateAdapter());
            }

            @Override
            public void onFailure() {
                getHandler().post(() -> {
                    // The progress dialog is closed before the network error prompt appears.
                    progressDialog.dismiss();
                    AlertDialog dialog = MovieReadingCommon.createSimpleOkPrompt(
                            getContext(),
                            getContext().getString(R.string.dialog_prompt_network_error),
                            R.string.button_ok,
                            null);
                    dialog.show();
                });
            }
        };
        MovieReadingAPI.downloadProduct(productCode, productDownloadHandlerWithUI);
    }

    private void startUpdateIndex() {
        swipeRefreshLayout.setRefreshing(true);
        updateIndex();
    }

    private void updateIndex() {
        if (jsonMovieData == null) {
            return;
        }
        // Movie JSON without movie_id yields -1, and no request is sent.
        int movieId = jsonMovieData.optInt("movie_id", -1);

        if (movieId == -1) {
            return;
        }
        MovieReadingAPI.downloadSupportList(movieId, new IJsonResponseHandler() {
            @Override
            public void onResponseReceived(Object result) {
                jsonSupportDataArray = (JSONArray) result;
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    updateAdapter();
                });
            }

            @Override
            public void onError() {
                // The array is emptied but the adapter keeps its previous rows; the empty array
                // makes the next onStart fetch again.
                jsonSupportDataArray = new JSONArray();
                runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
            }
        });

    }

    private void updateAdapter() {
        if (jsonMovieData == null) {
            return;
        }
        if (jsonSupportDataArray == null) {
            return;
        }
        try {
            LocalMovie localMovie = LocalMovie.fromJSON(jsonMovieData);
            for (int i = 0; i < jsonSupportDataArray.length(); i++) {
                JSONObject jsonSupportData = (JSONObject) jsonSupportDataArray.get(i);
                LocalSupport localSupport = LocalSupport.fromJSON(jsonSupportData);
                // An entry counts as present only when both files exist; for example, contents on
                // disk with no index file gives false.
                boolean present = (localMovie.getIndexFile().exists() && localSupport.getContentsFile().exists());
                // The flag is stored in the support JSON itself, and those objects are then handed
                // to the adapter.
                jsonSupportData.put(PRESENT_KEY, present);
            }
            JsonSupportDataArrayAdapter.updateAdapter(this, jsonMovieData, jsonSupportDataArray, true);
        } catch (JSONException e) {
            Log.wtf("MovieReading", "updateAdapter: ", e);
        }

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

}
