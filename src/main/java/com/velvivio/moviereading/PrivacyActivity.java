/*
 * Shows the privacy policy in a web view loaded from a fixed remote address. onCreateOptionsMenu
 * returns true without inflating anything, so the menu is enabled but empty.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.velvivio.umaclient.R;

public class PrivacyActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);

        WebView webView = findViewById(R.id.web_view);

        webView.loadUrl("https://api.app-vendor.example/privacy_mobile/");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
