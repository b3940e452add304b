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

        String type = support.getType();
        String code = support.getCode();

        // The lookup returns a negative value when no drawable matches the code.
        final int flagResId = MovieReadingApplication.subtitleDrawableResourceIdForCode(code);
        if (flagResId >= 0) {
            flag.setVisibility(View.VISIBLE);
            flag.setImageResource(flagResId);
        } else {
            flag.setVisibility(View.INVISIBLE);
        }

        if (type.equalsIgnoreCase("sdb")) {
            final int textResId = MovieReadingApplication.subtitleTextResourceIdForCode(code);
            if (textResId >= 0) {
                title.setText(textResId);
            } else {
                title.setText(
                        String.format(rowView.getResources().getString(R.string.txt_sub_unknown), code.toUpperCase())
                );
            }
        } else if (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("mp3-ad")) {
            title.setText(R.string.txt_audio_description);
        } else if (type.equalsIgnoreCase("mp3-aa")) {
            title.setText(R.string.txt_audio);
        } else if (type.equalsIgnoreCase("mp3-sub")) {
            title.setText(R.string.txt_audio_subtitles);
        } else if (type.equalsIgnoreCase("mp4")) {
            title.setText(R.string.txt_sign_language);
        } else {
            title.setText(type);
        }

        // Fixed titles for specific audio description codes, as in the market's support list
        if (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("mp3-ad")) {
            if (code.equalsIgnoreCase("a01") || code.equalsIgnoreCase("a02")) {
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(MovieReadingApplication.subtitleDrawableResourceIdForCode("ENG"));
                title.setText(code.equalsIgnoreCase("a01") ? R.string.ad_by_louise_fryer : R.string.ad_by_stephen_mangan);
            }
        }

        return rowView;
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
