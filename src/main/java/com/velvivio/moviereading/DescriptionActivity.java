/*
 * Shows a movie's description in a WebView by filling the HTML template asset description.html.
 * onCreate reads the template synchronously and only then asks MovieReadingAPI for the description
 * text of the movie id passed in the intent, so the buffer is complete when the callback uses it.
 * The callback replaces the title marker with the HTML-escaped title and the body marker with the
 * downloaded text. It then loads the result on the UI thread, since the callback is not assumed to
 * run there.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.WebView;

import com.velvivio.umaclient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DescriptionActivity extends Activity {
    /**
     * Intent extra keys set by the caller: the movie id is required, and the title is put in place
     * of TITLE_MARKER.
     */
    public static final String FIELD_MOVIE_ID = "movie_id";
    public static final String FIELD_TITLE = "title";

    private static final String ENCODING = "UTF8";
    private static final String MIME_TYPE = "text/html";
    /**
     * These placeholders are filled by plain string replacement, so every occurrence of each
     * marker in the template is substituted.
     */
    private static final String TITLE_MARKER = "%%TITLE%%";
    private static final String BODY_MARKER = "%%BODY%%";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description_activity);

        WebView webView = this.findViewById(R.id.web_view);

        Intent intent = getIntent();
        final int movieId = intent.getIntExtra(FIELD_MOVIE_ID, -1);
        final String title = intent.getStringExtra(FIELD_TITLE);
        // Without a movie id, nothing is downloaded and the WebView stays empty.
        if (movieId == -1)
            return;

        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        try {
            // readLine strips line terminators, so the template's lines are concatenated with no
            // newline between them.
            reader = new BufferedReader( new InputStreamReader(this.getAssets().open("description.html"))); 

            String str;
            while ((str = reader.readLine()) != null) {
              buffer.append(str);
            }
        } catch (IOException e) {
            // On a read error, the buffer keeps whatever was read so far, and the download below
            // still goes ahead.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        MovieReadingAPI.downloadMovieDescription(movieId, new IJsonResponseHandler() {
            @Override
            public void onResponseReceived(Object response) {
                String data = (String)response;
                // Only the title is HTML-escaped, for example "A & B" becomes "A &amp; B". The
                // downloaded description is inserted as is and rendered as markup.
                String html = buffer.
                                toString().
                                replace(TITLE_MARKER, TextUtils.htmlEncode(title)).
                                replace(BODY_MARKER, data);
                // With a null base URL, the page is loaded from the string alone as text/html in
                // UTF8.
                DescriptionActivity.this.runOnUiThread(() ->
                                webView.loadDataWithBaseURL(null, html, 
                                        MIME_TYPE, ENCODING, null)
                            );
            }

            @Override
            public void onError() {
                
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false disables the search key on this screen.
        return false;
    }

}
