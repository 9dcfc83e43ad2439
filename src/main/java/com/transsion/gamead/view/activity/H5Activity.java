/*
 * Hosts a full-screen web page for the ad SDK. onCreate reads the url extra and finishes at once
 * when it is empty; otherwise it binds the layout, wires the web view's page events, JavaScript
 * bridges and bridge UI callbacks to this activity, and loads the page as trusted. Progress
 * updates slide the loading bar's markers in proportion to progress until 100 hides the bar. A new
 * intent with a different url reloads in place and restarts the bar. Back navigation walks web
 * history before closing, and the share button sends the title and url as plain text.
 */
package com.transsion.gamead.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.transsion.gamead.AdSdk;
import com.transsion.gamead.R;
import com.transsion.gamead.view.webview.H5Bridge;
import com.transsion.gamead.view.webview.H5WebView;

public class H5Activity extends AppCompatActivity implements View.OnClickListener {

    private static final String ACTIVITY_NAME = "H5Activity";
    private AppCompatTextView titleView;
    private AppCompatImageView backButton;
    private AppCompatImageView shareButton;
    private H5WebView webView;
    private ConstraintLayout titleBar;
    String shareTitle;
    String url;
    private View loadingView;
    private AppCompatImageView progressImage;
    private AppCompatImageView socketImage;
    private ConstraintLayout loadingRoot;
    /**
     * Last progress value below 100 that moved the markers; each update moves them only by the
     * difference from this value.
     */
    private int lastProgress;
    public static final int PROGRESS_START = 0;

    /**
     * Makes sure the "show" event is tracked once per activity instance, even across repeated
     * resumes.
     */
    private boolean showReported = false;
    /**
     * Set once progress reaches 100; while true, progress updates only keep the loading overlay
     * hidden. It is cleared when a new url is loaded.
     */
    private boolean loadingFinished = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("key.url");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_h5_layout);
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.ic_back);
        shareButton = findViewById(R.id.ic_share);
        titleBar = findViewById(R.id.rl_title);
        webView = findViewById(R.id.wv);
        loadingView = findViewById(R.id.v_loading);
        socketImage = findViewById(R.id.iv_loading_socket);
        progressImage = findViewById(R.id.iv_loading_progress);
        loadingRoot = findViewById(R.id.cl_loading_root);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        webView.setEventListener(new PageEventListener(this));
        // Must run before the next line: the UI listener is only attached when the common bridge
        // exists, and addJsInterface creates it. Bridges are also added before loadUrl so that the
        // first page sees them.
        webView.addJsInterface();
        webView.setCommonBridgeUIListener(new BridgeUiListener(this));
        setTitleText(this, shareTitle);
        loadUrl();
        AdSdk.track(ACTIVITY_NAME, "loading_begin", "", url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old url is kept so that an empty or unchanged extra can restore it and leave the
        // current page alone.
        String previousUrl = url;
        if (intent != null) {
            url = intent.getStringExtra("key.url");
        }
        if (TextUtils.isEmpty(url) || TextUtils.equals(previousUrl, url)) {
            url = previousUrl;
            return;
        }
        // Only a real change replaces the activity's intent, so getIntent keeps the last url that
        // was actually loaded.
        setIntent(intent);
        loadingFinished = false;
        loadUrl();
        // Resetting to 0 moves the markers back by the distance covered so far, because movement
        // is measured from lastProgress; e.g. lastProgress 60 gives a move of minus 60 percent of
        // the bar width.
        updateLoadingProgress(PROGRESS_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!showReported) {
            showReported = true;
            AdSdk.track(ACTIVITY_NAME, "show", "1", url);
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Web history is used first; the activity only closes when there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            boolean handled = false;
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
            if (!handled) {
                finish();
            }
        } else if (v == shareButton) {
            String title = shareTitle;
            String shareUrl = url;
            // The text is "title\nurl", or just whichever part is non-empty; with both empty, no
            // share is started.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(title)) {
                builder.append(title);
            }
            if (!TextUtils.isEmpty(shareUrl)) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(shareUrl);
            }
            if (builder.length() > 0) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                if (!TextUtils.isEmpty(title)) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                }
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                // A failure to start the chooser, such as no app handling the share, is swallowed,
                // so the click then does nothing.
                try {
                    startActivity(shareIntent);
                } catch (Exception e) {
                }
            }
            // The click is tracked whether or not anything was shared.
            AdSdk.track(ACTIVITY_NAME + "_Shared", "click", "", url);
        }
    }

    static void setTitleText(H5Activity h5Activity, String titleText) {
        // A null or empty title shows the placeholder "Loading".
        if (TextUtils.isEmpty(titleText)) {
            h5Activity.titleView.setText("Loading");
            return;
        }
        h5Activity.titleView.setText(titleText);
    }

    static void applyTitleStyle(H5Activity h5Activity, int style) {
        // Calls that arrive while the activity is finishing, or after it is destroyed, change
        // nothing.
        if (!h5Activity.isFinishing() && !h5Activity.isDestroyed()) {
            if (style == H5Bridge.CommonBridge.UIListener.TITLE_NO_SHOW) {
                h5Activity.titleBar.setVisibility(View.GONE);
            } else if (style == H5Bridge.CommonBridge.UIListener.TITLE_SHOW_NO_SHARED) {
                h5Activity.titleBar.setVisibility(View.VISIBLE);
                h5Activity.shareButton.setVisibility(View.INVISIBLE);
            } else {
                h5Activity.titleBar.setVisibility(View.VISIBLE);
                h5Activity.shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    final void loadUrl() {
        if (webView != null) {
            // loadTrustedUrl also records this url's origin. The bridges compare the shown page
            // against that origin before acting outside the page.
            webView.loadTrustedUrl(url);
        }
    }

    final void updateLoadingProgress(int progress) {
        // After completion the overlay stays hidden, even if the page reports lower progress
        // again, until onNewIntent clears the flag.
        if (loadingFinished) {
            if (loadingRoot.getVisibility() != View.GONE) {
                loadingRoot.setVisibility(View.GONE);
            }
            return;
        }

        if (progress < 100) {
            if (loadingRoot.getVisibility() != View.VISIBLE) {
                loadingRoot.setVisibility(View.VISIBLE);
            }
            // Progress is a percentage of the progress image width; e.g. width 200, lastProgress
            // 30 and progress 50 give 200 * 20 * 0.01 = 40 pixels.
            float movement = progressImage.getWidth() * (progress - lastProgress) * 0.01f;
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)layoutParams;
                // The loading view's start margin grows by the movement; the int cast drops any
                // fraction.
                float marginStart = params.getMarginStart() + movement;
                params.setMarginStart((int)marginStart);
                loadingView.setLayoutParams(params);
            }
            layoutParams = socketImage.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)layoutParams;
                // The socket image moves by the same amount, added to its own start margin.
                movement += params.getMarginStart();
                params.setMarginStart((int)movement);
                socketImage.setLayoutParams(params);
            }
            lastProgress = progress;
        } else {
            // Reaching 100 or more ends loading and tracks loading_end once; later calls return
            // through the first branch.
            loadingFinished = true;
            loadingRoot.setVisibility(View.GONE);
            AdSdk.track(ACTIVITY_NAME, "loading_end", "", url);
        }
    }
}
