/*
 * Passes each page navigation and error callback to an optional H5WebViewEventListener, and falls
 * back to the platform defaults when none is set. As each page starts, it also records that page's
 * url on H5WebView. The view uses that url to decide whether the current page may use its
 * privileged bridges.
 */
package com.transsion.gamead.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class H5WebViewClient extends WebViewClient {

    private static final String TAG = "H5WebViewClient";
    private H5WebViewEventListener listener;

    public void setListener(H5WebViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // With a listener set, its answer alone decides: true stops WebView from loading the url,
        // and the listener's default false lets it load.
        if (listener != null) {
            return listener.shouldOverrideUrlLoading(view, request);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            return listener.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Recorded before the listener runs, so any bridge call from the new page is checked
        // against it; views of other types are left alone.
        if (view instanceof H5WebView) {
            ((H5WebView) view).pageUrl = url;
        }
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        super.onReceivedError(view, errorCode, description, url);
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        // Reported for any resource the page requests, not only the main document.
        super.onReceivedHttpError(view, request, errorResponse);
        if (listener != null) {
            listener.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The platform default cancels the request on an SSL error before the listener hears of
        // it.
        super.onReceivedSslError(view, handler, error);
        if (listener != null) {
            listener.onReceivedSslError(view, handler, error);
        }
    }
}
