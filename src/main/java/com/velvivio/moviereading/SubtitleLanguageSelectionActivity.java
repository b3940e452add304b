/*
 * Lists the subtitle supports of one local movie and returns the chosen one's code to the caller.
 * The movie comes from the LOCAL_MOVIE_ID intent extra. updateAdapter loads every support for that
 * movie, keeps those of type "sdb" and hands them to LocalSupportArrayAdapter; this runs on
 * create, resume and configuration change. A tap on a row sets RESULT_OK with that support's code
 * under FIELD_CODE and closes the activity.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.umaclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubtitleLanguageSelectionActivity extends ListActivity
{
    private LocalMovie localMovie;

    /**
     * Extra key under which the selected support's code is returned in the result intent.
     */
    public static final String FIELD_CODE = "com.velvivio.moviereading.SubtitleLanguageSelectionActivity.CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_support_list_activity);
        final int localMovieId = getIntent().getIntExtra("LOCAL_MOVIE_ID", -1);
        // -1 is the default of getIntExtra, so it means the extra was missing; nothing here can
        // work without a movie.
        if (localMovieId == -1)
        {
            throw new AssertionError("localMovieId == -1");
        }
        localMovie = LocalMovie.load(localMovieId);
        final TextView mainTitle = findViewById(R.id.main_title);
        //noinspection ConstantConditions
        mainTitle.setText(localMovie.getTitle());
        updateAdapter();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateAdapter();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        updateAdapter();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id)
    {
        // Rows hold the LocalSupport objects passed in by updateAdapter, so the position maps
        // straight to a support.
        final LocalSupport localSupport = (LocalSupport)getListAdapter().getItem(position);
        final Intent intent = new Intent().putExtra(FIELD_CODE, localSupport.getCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateAdapter()
    {
        final LocalSupport[] allSupports = LocalSupport.loadAll(localMovie.getMovieId());
        final List<LocalSupport> localSupportList = new ArrayList<>();
        for (final LocalSupport localSupport : Arrays.asList(allSupports))
        {
            if (localSupport.getType().equals("sdb"))
            {
                localSupportList.add(localSupport);
            }
        }
        // With no "sdb" support the array is empty and the list shows no rows.
        final LocalSupport[] subtitleSupports = localSupportList.toArray(new LocalSupport[localSupportList.size()]);
        LocalSupportArrayAdapter.updateAdapter(this, subtitleSupports);
    }

    /**
     * Returning false here and in onSearchRequested shows no options menu and refuses search.
     */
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
