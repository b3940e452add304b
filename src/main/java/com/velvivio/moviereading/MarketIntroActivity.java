/*
 * Shows a market intro page in a WebView, loading the URL from the page_url extra; without that
 * extra the view stays blank.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.velvivio.umaclient.R;

public class MarketIntroActivity extends Activity {

    public static final String FIELD_MARKET_INTRO_PAGE_URL = "page_url";
    public static final String FIELD_MARKET_INTRO_IMAGE_URL = "image_url";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.market_intro_activity);

		WebView webView = findViewById(R.id.web_view);
		String url = getIntent().getStringExtra(FIELD_MARKET_INTRO_PAGE_URL);
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Back closes the screen at once instead of going back through the WebView history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
    /**
     * Returning false shows no options menu; onSearchRequested likewise blocks search.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
	public boolean onSearchRequested() {
		return false;
	}

}
