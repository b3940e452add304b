package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Array adapter for the supports of a locally stored movie, shown with a flag and a label by type
 * and code.
 */
class LocalSupportArrayAdapter extends ArrayAdapter<LocalSupport> {
    private final int resource;
    private final LayoutInflater inflater;

    private LocalSupportArrayAdapter(Context context, int resource, List<LocalSupport> supports) {
        super(context, resource, supports);
        this.resource = resource;
        this.inflater = Objects.requireNonNull((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Updates the list adapter associated with the given ListActivity to use the
     * supports specified in the given array.
     * @param activity ListActivity to use
     * @param supports Supports to include in the list
     */
    public static void updateAdapter(ListActivity activity, LocalSupport supports[]) {
        ArrayAdapter<LocalSupport> arrayAdapter =
                new LocalSupportArrayAdapter(activity,
                                             R.layout.support_list_item,
                                             Arrays.asList(supports));
        activity.setListAdapter(arrayAdapter);
    }

    private static View fillViewContents(View rowView, LocalSupport support) {
        // Local lists have no sections, so the header from the shared layout is always hidden.
        rowView.findViewById(R.id.section_title_layout).setVisibility(View.GONE);
        rowView.findViewById(R.id.support_subtitle).setVisibility(View.GONE);
        ImageView flag = rowView.findViewById(R.id.support_flag);
        TextView title = rowView.findViewById(R.id.support_title);

        return JsonSupportDataArrayAdapter.fillFlagAndTitle(rowView, flag, title, support.getType(), support.getCode());
    }

    @Override @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView;

        if (convertView == null) {
            rowView = this.inflater.inflate(this.resource, parent, false);
        } else {
            rowView = convertView;
        }
        LocalSupportArrayAdapter.fillViewContents(rowView, Objects.requireNonNull(getItem(position)));

        return rowView;
    }
}
