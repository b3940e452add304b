/*
 * Flattens a JSON array of movie sections into one list of movie rows for a ListActivity.
 * updateAdapter walks the sections, and loadMovieSection passes the section title only with the
 * first movie of each. loadMovie then stores a copy of the movie, adding that title under
 * SECTION_TITLE_KEY. When rows are drawn, fillViewContents shows a section header only for copies
 * carrying that key, sets the title, tagline and description icon, and loads the movie icon from
 * the API site with Picasso.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Array adapter used in the movie list activity.
 * This adapter allows only one item per section (normally the first of each section)
 * to have a section title.
 */
class JsonMovieSectionListArrayAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Key added to the copied movie object that starts a section; whether it is present decides if
     * the row shows a header.
     */
    private static final String SECTION_TITLE_KEY = "__section_title";
    private final int resource;
    private final LayoutInflater inflater;

    private JsonMovieSectionListArrayAdapter(Context context, int resource, List<JSONObject> movieSectionList) {
        super(context, resource, movieSectionList);
        this.resource = resource;
        this.inflater = Objects.requireNonNull((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Updates the list adapter associated with the given ListActivity to use the
     * movie sections specified in the given JSONArray.
     * @param activity ListActivity to use
     * @param sections JSON array containing movie sections to include in the list
     */
    public static void updateAdapter(ListActivity activity, JSONArray sections) {
        ArrayList<JSONObject> jsonMovieSectionDataList = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            // opt returns null where there is no value, and such sections are skipped.
            JSONObject section = (JSONObject) sections.opt(i);
            if (section != null)
                JsonMovieSectionListArrayAdapter.loadMovieSection(section, jsonMovieSectionDataList);
        }

        ArrayAdapter<JSONObject> arrayAdapter =
                new JsonMovieSectionListArrayAdapter(activity,
                                             R.layout.movie_list_item,
                                             jsonMovieSectionDataList);
        activity.setListAdapter(arrayAdapter);
    }

    private static View fillViewContents(View rowView, JSONObject data) {
        RelativeLayout sectionTitleLayout = rowView.findViewById(R.id.section_title_layout);
        TextView sectionTitle = rowView.findViewById(R.id.section_title);
        TextView movieTitle = rowView.findViewById(R.id.movie_title);
        TextView tagline = rowView.findViewById(R.id.movie_tagline);
        LinearLayout movieInfoIconContainer = rowView.findViewById(R.id.movie_info_icon_container);

        // The row's movie object is stored as the icon container's tag, so code handling that view
        // can read it back.
        movieInfoIconContainer.setVisibility(data.optBoolean("has_description", false) ? View.VISIBLE : View.GONE);
        movieInfoIconContainer.setTag(data);

        // Every view property is set on each call, because a recycled row would otherwise keep the
        // previous movie's header, tagline and visibility.
        String actualSectionTitle = data.optString(SECTION_TITLE_KEY, "");
        sectionTitleLayout.setVisibility(actualSectionTitle.length() > 0 ? View.VISIBLE : View.GONE);
        sectionTitle.setText(actualSectionTitle);
        movieTitle.setText(data.optString("title", "N/A"));
        tagline.setText(data.optString("tagline", ""));
        tagline.setVisibility(tagline.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // The icon URL is the API site and the relative icon_url joined by a slash; a missing
        // icon_url leaves an empty path after the slash.
        String imageIconUrl = String.format(Locale.US, "%s/%s", MovieReadingAPI.getApiUrlSite(), data.optString("icon_url"));
        ImageView icon = rowView.findViewById(R.id.movie_icon);
        Picasso.get().load(imageIconUrl).into(icon);

        return rowView;
    }

    private static void loadMovieSection(JSONObject section, ArrayList<JSONObject> jsonMovieSectionDataList) {
        JSONArray movies = section.optJSONArray("movies");
        if (movies == null)
            return;

        // A section without a movies array adds no rows, so its title is never shown.
        String sectionTitle = section.optString("title", "N/A");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = (JSONObject) movies.opt(i);
            if (movie != null)
                JsonMovieSectionListArrayAdapter.loadMovie(movie, jsonMovieSectionDataList, i == 0 ? sectionTitle : null);
        }
    }

    private static void loadMovie(JSONObject movie, ArrayList<JSONObject> jsonMovieSectionDataList, String sectionTitle) {
        JSONObject unifiedData;
        try {
            // The movie is copied by serializing and reparsing it, so the section key goes into
            // the copy and the caller's JSON stays unchanged. If reparsing fails, the movie is
            // dropped from the list.
            unifiedData = (JSONObject) new JSONTokener(movie.toString()).nextValue();
        } catch (JSONException e) {
            return;
        }

        if (sectionTitle != null) {
            try {
                unifiedData.put(JsonMovieSectionListArrayAdapter.SECTION_TITLE_KEY, sectionTitle);
            } catch (JSONException e) {
                // Should not happen...
            }
        }

        // Rows are appended in section order and, within a section, in movie order, which is the
        // order the list shows.
        jsonMovieSectionDataList.add(unifiedData);
    }

    @Override @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView;

        if (convertView == null) {
            rowView = this.inflater.inflate(this.resource, parent, false);
        } else {
            rowView = convertView;
        }
        JsonMovieSectionListArrayAdapter.fillViewContents(rowView, Objects.requireNonNull(getItem(position)));

        return rowView;
    }
}
