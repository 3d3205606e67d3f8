// Stand-in for the story video ad SDK's in-app browser: a web view that opens the "extra_url" it is
// started with.
package com.ellevan.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.ads.BrowserChromeClient2;

public class InneractiveInternalBrowserActivity extends Activity {

    public interface BrowserListener {
        void onBrowserClosed();
    }

    private static BrowserListener browserListener;

    private WebView webView;

    public static WebView getWebView(InneractiveInternalBrowserActivity activity) {
        return activity.webView;
    }

    public static BrowserListener getBrowserListener() {
        return browserListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebChromeClient(new BrowserChromeClient2(this));
        setContentView(webView);
        String url = getIntent().getStringExtra("extra_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
