/*
 * Lists the movies stored on the device and reads the list again on every resume, while setting
 * the shared main title. Tapping a row opens that movie's supports, and the info icon opens its
 * description. Both the search key and the options menu are swallowed.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.umaclient.R;

/**
 * My Movies tab list of the movies stored on the device, newest first and without test movies.
 */
public class LocalMovieListActivity extends ListActivity {

    /**
     * This key names the activity when LocalMovieListActivityGroup starts it as its child.
     */
    public static final String ID = "com.velvivio.moviereading.LocalMovieListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.local_movie_list_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.getInstance().getMainTitle().setText(R.string.tab_title_my_movies);
        // Movies are downloaded from other screens, so the list is read again on every resume.
        updateAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means no options menu is ever shown.
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key is consumed here, so the default handling never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onBackPressed() {
        // In theater mode back does nothing. Otherwise an exit prompt with yes and no buttons is
        // shown on the parent group. Super is never called, so back alone never closes this
        // screen.
        if (!MovieReadingApplication.isTheaterMode()) {
            MovieReadingApplication.createFinishPrompt(getParent(), this,
                    R.string.dialog_prompt_exit, R.string.button_yes, R.string.button_no)
                    .show();
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        LocalMovie localMovie = (LocalMovie) getListAdapter().getItem(position);

        // The support list reads this extra with a default of -1 and finishes itself if no movie
        // loads for it.
        MainActivity.getInstance().startActivity(new Intent(this, LocalSupportListActivity.class)
                .putExtra("LOCAL_MOVIE_ID", localMovie.getMovieId()));
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    private void updateAdapter() {
        // loadAll already leaves out test movies and sorts newest first.
        LocalMovieArrayAdapter.updateAdapter(this, LocalMovie.loadAll());
    }

    public void onMovieInfoIconClicked(View view) {
        // A view whose tag is null or not a LocalMovie is ignored.
        if (!(view.getTag() instanceof LocalMovie)) {
            return;
        }
        LocalMovie localMovie = (LocalMovie) view.getTag();
        Intent movieDescriptionIntent = new Intent(
                MovieReadingApplication.getInstance().getApplicationContext(),
                DescriptionActivity.class);
        movieDescriptionIntent.putExtra(DescriptionActivity.FIELD_MOVIE_ID, localMovie.getMovieId());
        movieDescriptionIntent.putExtra(DescriptionActivity.FIELD_TITLE, localMovie.getTitle());
        startActivity(movieDescriptionIntent);
    }
}
