/*
 * Opens the URL from the mobile_url extra in a JavaScript-enabled WebView with a close button. Its
 * WebViewClient shows a spinner dialog while each page loads and ignores tel: links. It hands http
 * links ending in mp4 to an external video player through ACTION_VIEW, and other links load in
 * place.
 */
package com.velvivio.moviereading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvivio.umaclient.R;

public class MobileUrlActivity extends Activity {
	
	public static final String FIELD_MOBILE_URL = "mobile_url";

	private ProgressDialog progressDialog;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mobile_url_activity);
		
		WebView webView = findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		progressDialog = MovieReadingCommon.createSpinnerProgress(this,
				getString(R.string.progress_please_wait));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				Uri uri = Uri.parse(url);

				// Returning true means the WebView neither loads nor dials the link.
				if (uri.getScheme().equals("tel")) {
					return true;
				}

				// Only plain http is matched here; an https mp4 link loads inside the WebView.
				if (uri.getScheme().equals("http")
						&& uri.getPath().endsWith("mp4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/*");
					view.getContext().startActivity(intent);
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(final WebView view, final String url,
					final Bitmap favicon) {
				progressDialog.show();
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				progressDialog.dismiss();
			}
		});
		// The activity must be started with FIELD_MOBILE_URL in its extras.
		String url = getIntent().getExtras().getString(FIELD_MOBILE_URL);
		webView.loadUrl(url);
		
		findViewById(R.id.button_close).setOnClickListener((View v) -> {
				onBackPressed();
			});
	}
	
	@Override
	protected void onDestroy() {
		// A page still loading leaves the dialog shown; it goes with the screen.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Returns true with no items added.
	 */
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

}
