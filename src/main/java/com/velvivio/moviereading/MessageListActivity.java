/*
 * Lists server messages in the Messages tab and opens one in MessageActivity when it is tapped.
 * updateIndex asks MovieReadingAPI for the list; the handler stores the messages array, then on
 * the UI thread stops the refresh spinner and rebuilds the adapter. A fetch runs on
 * swipe-to-refresh, on a country-changed broadcast, and at start while no messages are held. An
 * error clears the stored array but leaves the list on screen as it was.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivio.umaclient.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends ListActivity {

    public final static String ID = "com.velvivio.moviereading.MessageListActivity";

    public static final String FIELD_MESSAGE_TITLE = "com.velvivio.moviereading.MessageListActivity.MESSAGE_TITLE";
    public static final String FIELD_MESSAGE_CONTENTS = "com.velvivio.moviereading.MessageListActivity.MESSAGE_CONTENTS";

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced whole by each response; while it is empty, onStart fetches again, so a failed or
     * empty fetch is retried on every start.
     */
    private JSONArray jsonMessageDataArray;
    private BroadcastReceiver countryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonMessageDataArray = new JSONArray();

        setContentView(R.layout.message_list_activity);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::updateIndex);

        // Registered for the activity's whole lifetime and unregistered in onDestroy.
        countryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startUpdateIndex();
            }
        };
        registerReceiver(countryReceiver, new IntentFilter("com.velvivio.moviereading.INTENT_COUNTRY_CHANGED"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (jsonMessageDataArray.length() == 0) {
            startUpdateIndex();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the shared title bar in the host MainActivity each time this tab comes to the
        // front.
        MainActivity.getInstance().getMainTitle().setText(R.string.tab_title_messages);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Consuming the search key keeps the system search UI from opening.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onBackPressed() {
        // Back asks whether to exit, passing the activity group from getParent() along with this
        // activity.
        MovieReadingApplication.createFinishPrompt(getParent(), this,
                R.string.dialog_prompt_exit, R.string.button_yes, R.string.button_no)
                .show();
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Adapter items are the JSONObjects of the stored array; a missing title or contents field
        // is shown as N/A.
        JSONObject message = (JSONObject) getListAdapter().getItem(position);
        String title = message.optString("title", "N/A");
        String contents = message.optString("contents", "N/A");

        // Started through MainActivity, the top-level activity, instead of through this embedded
        // child.
        MainActivity.getInstance().startActivity(new Intent(this, MessageActivity.class)
                .putExtra(FIELD_MESSAGE_TITLE, title)
                .putExtra(FIELD_MESSAGE_CONTENTS, contents));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(countryReceiver);
        super.onDestroy();
    }

    /**
     * A swipe refresh shows its own spinner; fetches started in code turn it on here first.
     */
    private void startUpdateIndex() {
        swipeRefreshLayout.setRefreshing(true);
        updateIndex();
    }

    private void updateIndex() {
        IJsonResponseHandler responseHandler = new IJsonResponseHandler() {
            @Override
            public void onResponseReceived(Object object) {
                JSONArray messages = ((JSONObject) object).optJSONArray("messages");
                // A response with no messages array gives an empty list instead of null.
                MessageListActivity.this.jsonMessageDataArray = messages != null ? messages : new JSONArray();
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    updateAdapter();
                });
            }

            @Override
            public void onError() {
                // The adapter is not rebuilt, so old items stay visible while the stored array is
                // empty.
                MessageListActivity.this.jsonMessageDataArray = new JSONArray();
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                });
            }
        };
        MovieReadingAPI.downloadMessageList(responseHandler);
    }

    private void updateAdapter() {
        JsonMessageDataArrayAdapter.updateAdapter(this, jsonMessageDataArray);
    }
}
