/*
 * Base for receivers of H5WebView page events. Every method is a no-op or returns false, so
 * subclasses override only the events they need. It joins the web view client and chrome client
 * callbacks, so one object can follow a page from start to finish.
 */
package com.transsion.gamead.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public abstract class H5WebViewEventListener {

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // False lets WebView load the url itself.
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) { }

    public void onPageFinished(WebView view, String url) { }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    { }

    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) { }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { }

    public void onProgressChanged(WebView view, int newProgress) { }

    public void onReceivedTitle(WebView view, String title) { }
}
