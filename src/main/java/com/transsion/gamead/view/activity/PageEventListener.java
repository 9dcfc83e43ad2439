package com.transsion.gamead.view.activity;

import android.webkit.WebView;

import com.transsion.gamead.view.webview.H5WebViewEventListener;

/** Moves H5Activity's loading bar with the page progress and shows the page title. */
class PageEventListener extends H5WebViewEventListener {
    final H5Activity activity;

    PageEventListener(H5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.updateLoadingProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.shareTitle = title;
        H5Activity.setTitleText(activity, title);
    }
}
