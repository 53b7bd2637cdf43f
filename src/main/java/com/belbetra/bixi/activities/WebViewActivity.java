/*
 * Loads one web page in a WebView under an action bar, both taken from the starting arguments, and
 * treats the action bar's home button as Back.
 */
package com.belbetra.bixi.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbetra.bixi.R;

/**
 * Shows the web page given in ARG_URL, with ARG_AB as the action bar title. Links open in the
 * same view.
 */
public class WebViewActivity extends BaseActivity {

    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_AB = "ARG_AB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setActionBar(getStringArgument(ARG_AB));

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Without a WebViewClient, tapping a link would hand the URL to another app instead of
        // loading it here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getStringArgument(ARG_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes this screen the same way the Back key does.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
