/*
 * Shows the bundled user guide in a WebView. The guide asset is chosen by the device's default
 * language, with the English guide as the fallback. The options menu and search key are disabled,
 * and the back key simply finishes the activity.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.velvivio.umaclient.R;

import java.util.Locale;

public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_activity);

        WebView webView = this.findViewById(R.id.web_view);
        String lang = Locale.getDefault().getLanguage();
        // Each code goes through Locale so it compares in the same normalized form that
        // Locale.getDefault().getLanguage() returns. For example, on a Swedish device lang is "sv"
        // and guide-sv.html is loaded, while any of the other languages not listed here gets
        // guide-en.html.
        if(lang.equals(new Locale("pt").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-pt.html");
        } else if(lang.equals(new Locale("sv").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-sv.html");
        } else if(lang.equals(new Locale("nb").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-nb.html");
        } else if(lang.equals(new Locale("fi").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-fi.html");
        } else if(lang.equals(new Locale("hr").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-hr.html");
        } else if(lang.equals(new Locale("da").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-da.html");
        } else if(lang.equals(new Locale("et").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-et.html");
        } else if(lang.equals(new Locale("it").getLanguage())) {
            webView.loadUrl("file:///android_asset/guide-it.html");
        } else {
            webView.loadUrl("file:///android_asset/guide-en.html");
        }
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

    @Override
    public void onBackPressed() {
        // Back closes the help screen directly with finish.
        HelpActivity.this.finish();
    }
    
}
