package jp.dralarel.rocknapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (the wiki page link given in EXTRA_URL) in a web view.
 */
public class InfoDetailActivity extends Activity {
    public static final String EXTRA_URL = "dancenapp.EXTRA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, tapped links would leave this view for another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Subclasses may override getPageUrl to supply the address.
        webView.loadUrl(getPageUrl());
    }

    /**
     * Null when the intent has no EXTRA_URL.
     */
    String getPageUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }
}
