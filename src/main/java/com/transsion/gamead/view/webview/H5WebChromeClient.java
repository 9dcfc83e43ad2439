/*
 * Passes page load progress and title changes to the listener set by H5WebView. It also sends
 * pages that scripts open in new windows back into the web view that asked for them. Console
 * messages keep the platform's default handling.
 */
package com.transsion.gamead.view.webview;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class H5WebChromeClient extends WebChromeClient {

    private H5WebViewEventListener listener;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {
        // the new window's page opens in this view; the window itself is never shown
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            // The first url the new window tries to load goes to the opener instead; destroying
            // the window and returning true stop it from loading there.
            @Override
            public boolean shouldOverrideUrlLoading(WebView window, String url) {
                view.loadUrl(url);
                window.destroy();
                return true;
            }
        });
        ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    public void setListener(H5WebViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener != null) {
            listener.onReceivedTitle(view, title);
        }
    }
}
