/*
 * Confirms and starts one locally stored support of a movie. onCreate reads the movie id, support
 * type and support code from the intent and loads the movie and its stored supports. It closes at
 * once if the movie, or a support matching both type and code, is missing. Otherwise the OK button
 * starts that support through MovieReadingApplication and then closes this screen, which keeps the
 * display awake while it is open.
 */
package com.velvivio.moviereading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

public class LaunchActivity extends Activity {
    /**
     * Intent extra keys; type and code are matched case-insensitively against the stored supports.
     */
    public static final String FIELD_MOVIE_ID  = "movie_id";
    public static final String FIELD_SUPPORT_TYPE = "support_type";
    public static final String FIELD_SUPPORT_CODE  = "support_code";

    @SuppressLint("KeepScreenOn")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or Android throws when the
        // content is already set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.movie_launch_activity);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        Intent intent = getIntent();

        // A missing movie id gives -1, which is still passed to LocalMovie.load.
        int movieId = intent.getIntExtra(LaunchActivity.FIELD_MOVIE_ID, -1);
        String supportType = intent.getStringExtra(LaunchActivity.FIELD_SUPPORT_TYPE);
        String supportCode = intent.getStringExtra(LaunchActivity.FIELD_SUPPORT_CODE);

        // finish does not stop onCreate, so each finish below is followed by a return.
        LocalMovie localMovie = LocalMovie.load(movieId);
        if (localMovie == null) {
            // Movie not present at all
            LaunchActivity.this.finish();
            return;
        }

        LocalSupport localSupportList[] = LocalSupport.loadAll(movieId);
        LocalSupport localSupport = null;
        for(LocalSupport support : localSupportList) {
            final String theType  = support.getType();
            final String theCode  = support.getCode();

            // equalsIgnoreCase returns false for a null argument, so without the type or code
            // extra no support matches and the activity finishes.
            if (theType.equalsIgnoreCase(supportType) && theCode.equalsIgnoreCase(supportCode)) {
                localSupport = support;
                break;
            }
        }
        if (localSupport == null) {
            // Starting data not present
            LaunchActivity.this.finish();
            return;
        }

        // Copied into an effectively final variable so the click lambda can capture it.
        LocalSupport finalLocalSupport = localSupport;
        View button  = this.findViewById(R.id.button_ok);
        button.setOnClickListener(view -> {
            MovieReadingApplication.startSupport(LaunchActivity.this, localMovie, finalLocalSupport);
            // Finishing after startSupport removes this confirmation screen from the back stack.
            LaunchActivity.this.finish();
        });
    }
}
