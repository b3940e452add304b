/*
 * Builds the list of a movie's support entries (subtitles, audio tracks and sign-language video)
 * for a ListActivity. updateAdapter copies the supports and may append a synthetic
 * application/movie-info entry. getView hands each entry, together with the whole list and the
 * movie object, to fillViewContents. fillViewContents greys out entries flagged __present and adds
 * the Contents header to the first entry or the Information header to the movie-info entry.
 * fillFlagAndTitle then picks a flag image and a label from the entry's type and code; it is
 * package-visible and is also used for supports stored on the device.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Array adapter used in the movie support activity.
 * This adapter greys out any support data elements marked as already present
 * and, if requested and available, adds a movie information entry after the asset list.
 */
class JsonSupportDataArrayAdapter extends ArrayAdapter<JSONObject> {
    private final int resource;
    private final LayoutInflater inflater;
    /**
     * Movie object whose mobile_url_provider is formatted into the movie-info entry's subtitle.
     */
    private final JSONObject jsonMovieData;
    /**
     * Kept so that fillViewContents can tell, by identity, whether an entry is the first in the
     * list.
     */
    private final List<JSONObject> jsonSupportDataList;

    private JsonSupportDataArrayAdapter(Context context,
                                        int resource,
                                        JSONObject jsonMovieData,
                                        List<JSONObject> jsonSupportDataList) {
        super(context, resource, jsonSupportDataList);
        this.resource = resource;
        this.jsonMovieData = jsonMovieData;
        this.jsonSupportDataList = jsonSupportDataList;
        this.inflater = Objects.requireNonNull((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Updates the list adapter associated with the given ListActivity to use the
     * support data elements specified in the given JSONArray.
     * @param activity ListActivity to use
     * @param jsonMovieSupportData JSON array containing support data elements to include in the list
     */
    public static void updateAdapter(ListActivity activity, JSONObject movieData, JSONArray jsonMovieSupportData, boolean addMovieInfo) {
        try {
            ArrayList<JSONObject> jsonSupportDataList = new ArrayList<>();
            for (int i = 0; i < jsonMovieSupportData.length(); i++) {
                jsonSupportDataList.add((JSONObject) jsonMovieSupportData.get(i));
            }

            // Add entry for "movie information" if any
            String url = movieData.optString("mobile_url");
            if (addMovieInfo && url.length() > 0) {
                JSONObject movieInfoData = new JSONObject();
                // The info entry has only a type and no code. fillFlagAndTitle's type checks do
                // not match it, so the title set in fillViewContents stays.
                movieInfoData.put("type", "application/movie-info");
                jsonSupportDataList.add(movieInfoData);
            }
            ArrayAdapter<JSONObject> arrayAdapter =
                    new JsonSupportDataArrayAdapter(activity,
                                                 R.layout.support_list_item,
                                                 movieData,
                                                 jsonSupportDataList);
            activity.setListAdapter(arrayAdapter);
        } catch (JSONException e) {
            Log.wtf("MovieReading", "updateAdapter: ", e);
        }
    }

    private static View fillViewContents(View rowView,
                                         JSONObject movieData,
                                         List<JSONObject> jsonSupportDataList,
                                         JSONObject jsonMovieSupportData) {
        RelativeLayout sectionTitleLayout = rowView.findViewById(R.id.section_title_layout);
        TextView sectionTitle = rowView.findViewById(R.id.section_title);

        /* Default visibility settings */
        sectionTitleLayout.setVisibility(View.GONE);
        ImageView flag = rowView.findViewById(R.id.support_flag);
        TextView title = rowView.findViewById(R.id.support_title);
        TextView subTitle = rowView.findViewById(R.id.support_subtitle);
        subTitle.setVisibility(View.GONE);
        // Entries marked __present are dimmed: the flag drops to alpha 48 of 255 and the title
        // turns light grey. setImageAlpha exists only from JELLY_BEAN, so older devices dim the
        // text alone.
        if (jsonMovieSupportData.optBoolean("__present")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                flag.setImageAlpha(48);
            title.setTextColor(Color.parseColor("#d0d0d0"));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                flag.setImageAlpha(255);
            title.setTextColor(Color.BLACK);
        }

        String type = jsonMovieSupportData.optString("type");
        String code = jsonMovieSupportData.optString("code");
        if (type.equalsIgnoreCase("application/movie-info")) {
            // The movie-info entry shows the Information header, hides the flag while keeping its
            // space, and formats the provider name into the subtitle string.
            sectionTitleLayout.setVisibility(View.VISIBLE);
            sectionTitle.setText(R.string.txt_information);

            // Hide the flag
            flag.setVisibility(View.INVISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            title.setText(R.string.txt_about_this_movie);
            subTitle.setText(
                    String.format(
                        MovieReadingApplication.
                                getInstance().
                                getApplicationContext().
                                getResources().
                                getString(R.string.txt_read_about_this_movie_on),
                        movieData.optString("mobile_url_provider")
                    )
            );
        } else if (jsonMovieSupportData == jsonSupportDataList.get(0)) {
            // The first entry starts the contents section
            sectionTitleLayout.setVisibility(View.VISIBLE);
            // This branch runs when the entry is the very object at index 0, compared by reference
            // rather than by content, and marks the start of the Contents section.
            sectionTitle.setText(R.string.txt_contents);
        }

        // fillFlagAndTitle returns the same rowView it is given.
        return fillFlagAndTitle(rowView, flag, title, type, code);
    }

    /**
     * Shows the flag and the label of a support by its type and code; also used for the supports
     * on the device.
     */
    static View fillFlagAndTitle(View rowView, ImageView flag, TextView title, String type, String code) {
        // Show flag and set text according to type being used
        if (type.equalsIgnoreCase("sdb") ||
                type.equalsIgnoreCase("mp3") ||
                type.equalsIgnoreCase("mp3-aa") ||
                type.equalsIgnoreCase("mp3-ad") ||
                type.equalsIgnoreCase("mp3-sub") ||
                type.equalsIgnoreCase("mp4")) {
            // The six media types show a flag chosen by code. A negative resource id means no flag
            // is known, and the flag is made invisible but keeps its space.
            flag.setVisibility(View.VISIBLE);
            final int flagResId = MovieReadingApplication.subtitleDrawableResourceIdForCode(code);
            if (flagResId >= 0) {
                // We do have a flag
                flag.setImageResource(flagResId);
            } else {
                // We don't have a flag
                flag.setVisibility(View.INVISIBLE);
            }
        }

        // For sdb, the subtitle-language string for the code is used. An unknown code falls back
        // to a formatted message with the code upper-cased, so "xx" appears as "XX". Types outside
        // the six leave the title untouched.
        if (type.equalsIgnoreCase("sdb")) {
            final int textResId = MovieReadingApplication.subtitleTextResourceIdForCode(code);
            if (textResId >= 0) {
                title.setText(textResId);
            } else {
                title.setText(
                        String.format(rowView.getResources().getString(R.string.txt_sub_unknown), code.toUpperCase())
                );
            }
        } else if (type.equalsIgnoreCase("mp3")) {
            title.setText(R.string.txt_audio_description);
        } else if (type.equalsIgnoreCase("mp3-ad")) {
            title.setText(R.string.txt_audio_description);
        } else if (type.equalsIgnoreCase("mp3-aa")) {
            title.setText(R.string.txt_audio);
        } else if (type.equalsIgnoreCase("mp3-sub")) {
            title.setText(R.string.txt_audio_subtitles);
        } else if (type.equalsIgnoreCase("mp4")) {
            title.setText(R.string.txt_sign_language);
        }

        // Fixed titles for specific audio description codes
        if (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("mp3-ad")) {
            // The codes a01 and a02 replace the generic audio-description label with a fixed
            // string resource each. They also always show the ENG flag, even if the code lookup
            // above hid it.
            if (code.equalsIgnoreCase("a01")){
                final int flagResId = MovieReadingApplication.subtitleDrawableResourceIdForCode("ENG");
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(flagResId);
                title.setText(R.string.txt_audio);
                title.setText(R.string.ad_by_louise_fryer);
            }
            if (code.equalsIgnoreCase("a02")){
                final int flagResId = MovieReadingApplication.subtitleDrawableResourceIdForCode("ENG");
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(flagResId);
                title.setText(R.string.ad_by_stephen_mangan);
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
        // The whole list and the movie object are passed along with the row's entry so the
        // first-entry header and the info subtitle can be decided.
        JsonSupportDataArrayAdapter.fillViewContents(
                rowView,
                this.jsonMovieData,
                this.jsonSupportDataList,
                Objects.requireNonNull(getItem(position))
        );

        return rowView;
    }
}
