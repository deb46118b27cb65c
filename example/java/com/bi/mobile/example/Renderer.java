package com.bi.mobile.example;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The renderer's part of a page load (robolectric.properties names it for every run): the page
 * starts and finishes loading, as a device's WebView reports, so Cordova's load timeout is
 * cleared.
 */
@Implements(WebView.class)
public class Renderer extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        WebViewClient client = getWebViewClient();
        if (client != null) {
            client.onPageStarted(webView, url, null);
            client.onPageFinished(webView, url);
        }
    }
}
