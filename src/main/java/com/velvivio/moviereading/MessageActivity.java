/*
 * Renders one message by filling the bundled message.html template. The title extra replaces the
 * title marker after HTML escaping, and the contents extra replaces the body marker and is
 * inserted as HTML. If the asset cannot be read, whatever was read so far, possibly nothing, is
 * still loaded.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.WebView;

import com.velvivio.umaclient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MessageActivity extends Activity {

	private static final String BODY_MARKER = "%%BODY%%";
	private static final String ENCODING = "UTF8";
	private static final String MIME_TYPE = "text/html";
	private static final String TITLE_MARKER = "%%TITLE%%";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_activity);
		WebView webView = findViewById(R.id.web_view);

		String title = getIntent().getStringExtra(MessageListActivity.FIELD_MESSAGE_TITLE);
		String contents = getIntent().getStringExtra(MessageListActivity.FIELD_MESSAGE_CONTENTS);

		StringBuilder html = new StringBuilder();

		BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("message.html")));
            // Lines are joined without their line breaks, which HTML treats as whitespace in most
            // places.
            for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
				html.append(s);
			}
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

		// With a null base URL, relative links in the template have no server to resolve against.
		webView.loadDataWithBaseURL(null,
				html.toString().replace(TITLE_MARKER, TextUtils.htmlEncode(title)).replace(BODY_MARKER, contents),
				MIME_TYPE, ENCODING, null);
	}
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
	public boolean onSearchRequested() {
		return false;
	}

}
