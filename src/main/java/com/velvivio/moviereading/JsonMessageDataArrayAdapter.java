/*
 * Lists messages from a JSON array in a ListActivity, one row per object showing its title and a
 * day/month/year date. updateAdapter copies the array into a list and installs a new adapter built
 * from it. getView reuses or inflates a row, and fillViewContents fills that row from the object
 * at its position.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Array adapter used in the Messages activity.
 */
class JsonMessageDataArrayAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Layout id inflated for a row whenever the list supplies no recycled view.
     */
    private final int resource;
    private final LayoutInflater inflater;

    private JsonMessageDataArrayAdapter(Context context, int resource, List<JSONObject> jsonMessageDataList) {
        super(context, resource, jsonMessageDataList);
        this.resource = resource;
        // The inflater is fetched once from the context; requireNonNull makes construction fail if
        // the service is unavailable.
        this.inflater = Objects.requireNonNull((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Updates the list adapter associated with the given ListActivity to use the
     * messages specified in the given JSONArray.
     * @param activity ListActivity to use
     * @param messages JSON array containing messages to include in the list
     */
    public static void updateAdapter(ListActivity activity, JSONArray messages) {
        try {
            ArrayList<JSONObject> jsonUnifiedMessages = new ArrayList<>();
            // get(i) throws JSONException when there is no value at i. The whole update is then
            // abandoned and logged, and the list keeps its previous adapter.
            for (int i = 0; i < messages.length(); i++) {
                jsonUnifiedMessages.add((JSONObject) messages.get(i));
            }

            ArrayAdapter<JSONObject> arrayAdapter =
                    new JsonMessageDataArrayAdapter(activity,
                         R.layout.message_list_item,
                    jsonUnifiedMessages);
            activity.setListAdapter(arrayAdapter);
        } catch (JSONException e) {
            Log.wtf("MovieReading", "updateAdapter: ", e);
        }
    }

    private static View fillViewContents(View rowView, JSONObject jsonUnifiedMessageData) {
        TextView title = rowView.findViewById(R.id.message_title);
        TextView date = rowView.findViewById(R.id.message_date);

        try {
            title.setText(jsonUnifiedMessageData.getString("title"));

            // The stored timestamp is in seconds and is scaled to milliseconds for Calendar; for
            // example, 86400 becomes 86400000.
            long timestampInMs = jsonUnifiedMessageData.getLong("timestamp") * 1000;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestampInMs);
            // Calendar months are zero-based, hence the +1, so month index 2 prints as 3. No zero
            // padding is used, so a single-digit day prints as one digit.
            date.setText(
                    String.format(
                            Locale.US,
                            "%d/%d/%d",
                             c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))
                    );
        } catch (JSONException e) {
            // If title or timestamp is missing, the fields after the failure are not set, so a
            // recycled row keeps its previous text in them.
            Log.wtf("MovieReading", "fillViewContents: ", e);
        }

        return rowView;
    }

    @Override @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView;

        // convertView is a row the list hands back for reuse; reusing it avoids inflating a new
        // layout on every scroll.
        if (convertView == null) {
            rowView = this.inflater.inflate(this.resource, parent, false);
        } else {
            rowView = convertView;
        }
        JsonMessageDataArrayAdapter.fillViewContents(rowView, Objects.requireNonNull(getItem(position)));

        return rowView;
    }
}
