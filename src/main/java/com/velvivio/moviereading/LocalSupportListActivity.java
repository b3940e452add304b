package com.velvivio.moviereading;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

/**
 * Lists the supports of one local movie, passed as LOCAL_MOVIE_ID, and starts the chosen one.
 */
public class LocalSupportListActivity extends ListActivity
{
    private LocalMovie localMovie;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_support_list_activity);
        localMovie = LocalMovie.load(getIntent().getIntExtra("LOCAL_MOVIE_ID", -1));
        // The movie may have been deleted since the list was shown.
        if (localMovie == null)
        {
            finish();
            return;
        }
        final TextView mainTitle = findViewById(R.id.main_title);
        mainTitle.setText(localMovie.getTitle());
        LocalSupportArrayAdapter.updateAdapter(this, LocalSupport.loadAll(localMovie.getMovieId()));
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id)
    {
        final LocalSupport localSupport = (LocalSupport)getListAdapter().getItem(position);
        MovieReadingApplication.startSupport(this, localMovie, localSupport);
        // Back from the playback screen returns to My Movies.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return false;
    }

    @Override
    public boolean onSearchRequested()
    {
        return false;
    }
}
