/*
 * Shows the movies stored on the device in a ListActivity, leaving out those whose getTest is
 * true. updateAdapter filters the array and installs a new adapter. getView recycles or inflates a
 * movie_list_item row, and fillViewContents fills in the title, tagline, description icon and the
 * icon image decoded from the movie's stored bytes.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Array adapter for locally stored movies; test movies are left out.
 */
class LocalMovieArrayAdapter extends ArrayAdapter<LocalMovie> {
    private final int resource;
    private final LayoutInflater inflater;

    private LocalMovieArrayAdapter(Context context, int resource, List<LocalMovie> movies) {
        super(context, resource, movies);
        this.resource = resource;
        this.inflater = Objects.requireNonNull((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Updates the list adapter associated with the given ListActivity to use the
     * movies specified in the given array.
     * @param activity ListActivity to use
     * @param movies Movies to include in the list
     */
    public static void updateAdapter(ListActivity activity, LocalMovie movies[]) {
        ArrayList<LocalMovie> localMovies = new ArrayList<>();
        for(LocalMovie movie : movies) {
            // Test movies are dropped here, so adapter positions count only the kept movies; an
            // empty or all-test array gives an empty list.
            if (!movie.getTest()) {
                localMovies.add(movie);
            }
        }
        ArrayAdapter<LocalMovie> arrayAdapter =
                new LocalMovieArrayAdapter(activity,
                                                    R.layout.movie_list_item,
                                                    localMovies);
        activity.setListAdapter(arrayAdapter);
    }

    private static View fillViewContents(View rowView, LocalMovie movie) {
        TextView title = rowView.findViewById(R.id.movie_title);
        TextView tagline = rowView.findViewById(R.id.movie_tagline);
        LinearLayout movieInfoIconContainer = rowView.findViewById(R.id.movie_info_icon_container);
        RelativeLayout sectionTitleLayout = rowView.findViewById(R.id.section_title_layout);

        // The row layout has a section header, which is always hidden for local movies.
        sectionTitleLayout.setVisibility(View.GONE);
        movieInfoIconContainer.setVisibility(movie.getHasDescription() ? View.VISIBLE : View.GONE);
        // The tag here is the LocalMovie itself, so code reading this view's tag gets a LocalMovie
        // rather than a JSONObject.
        movieInfoIconContainer.setTag(movie);
        title.setText(movie.getTitle());
        tagline.setText(movie.getTagline());
        // The tagline is hidden when empty; visibility is set both ways because rows are recycled.
        tagline.setVisibility(tagline.getText().length() > 0 ? View.VISIBLE : View.GONE);

        ImageView iconView = rowView.findViewById(R.id.movie_icon);
        // When the row has no icon view, no image is set.
        if (iconView != null) {
            byte[] iconImage = movie.getIconData();
            if (iconImage != null && iconImage.length > 0) {
                // decodeByteArray returns null for bytes it cannot decode, which leaves the view
                // with no image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(iconImage, 0, iconImage.length);
                iconView.setImageBitmap(bitmap);
            } else {
                // A movie without stored icon bytes gets a transparent placeholder, so a recycled
                // row does not keep another movie's icon.
                iconView.setImageResource(R.drawable.movie_transparent);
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
        LocalMovieArrayAdapter.fillViewContents(rowView, Objects.requireNonNull(getItem(position)));

        return rowView;
    }
}
