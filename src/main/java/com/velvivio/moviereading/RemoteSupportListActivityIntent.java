/*
 * Builds the intent that opens the support list for a movie. The movie JSON is passed as a string
 * under the movie-data key and parsed back on creation.
 */
package com.velvivio.moviereading;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class RemoteSupportListActivityIntent {

    public static final String FIELD_MOVIE_DATA = "MOVIE_DATA";

    public static Intent create(Context packageContext, JSONObject jsonMovieData) {
        Intent intent = new Intent(packageContext, RemoteSupportListActivity.class);
        intent.putExtra(FIELD_MOVIE_DATA, jsonMovieData.toString());
        return intent;
    }

}
