/*
 * A WebView set up for SDK pages. Construction enables JavaScript, storage and multiple windows,
 * installs its own client pair, and on newer platforms registers the view with Google Mobile Ads.
 * The host calls addJsInterface before setting bridge listeners and before loading, then loads
 * through loadTrustedUrl, which records the origin that bridge calls are checked against. The web
 * view client updates pageUrl as each page starts, so the trust check compares against the latest
 * page.
 */
package com.transsion.gamead.view.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.transsion.gamead.proguard.MainThreadPoster;

public class H5WebView extends WebView {

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public H5WebView(Context context) {
        super(context);
        init();
    }

    public void addJsInterface() {
        // A second call reuses the existing common bridge, so listeners already set on it are
        // kept; the activity bridge is new each time.
        if (commonBridge == null) {
            commonBridge = new H5Bridge.CommonBridge(getContext(), this);
        }
        // Pages see these objects only once the next load starts, so this must run before
        // loadTrustedUrl.
        addJavascriptInterface(commonBridge, H5Bridge.COMMON_BRIDGE_KEY);
        addJavascriptInterface(new H5Bridge.H5ActivityBridge(this), H5Bridge.H5_ACTIVITY_BRIDGE_KEY);
    }

    /** Loads a url the SDK opens: pages on its origin may use the bridges that act outside the page. */
    public void loadTrustedUrl(String url) {
        // Set before loading, so the check already holds when the page starts.
        trustedOrigin = origin(url);
        loadUrl(url);
    }

    /** Whether the page shown is on the origin of the url the SDK opened. */
    boolean isPageTrusted() {
        // A null on either side fails the check, e.g. when nothing has been loaded through
        // loadTrustedUrl yet or a url has no scheme.
        return trustedOrigin != null && trustedOrigin.equals(origin(pageUrl));
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() == null ? null : uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    public void setCommonBridgeListener(H5Bridge.CommonBridge.Listener listener) {
        // Ignored until addJsInterface has created the bridge.
        if (commonBridge != null) {
            commonBridge.setListener(listener);
        }
    }

    public void setCommonBridgeUIListener(final H5Bridge.CommonBridge.UIListener listener) {
        if (commonBridge != null) {
            // The UI listener is attached later on the main thread, so bridge calls that arrive
            // before then see none.
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    commonBridge.setUiListener(listener);
                }
            });
        }
    }

    public void setEventListener(H5WebViewEventListener listener) {
        // Both clients get the same listener; init creates them, so they exist from construction
        // on.
        if (client != null) {
            client.setListener(listener);
        }
        if (chromeClient != null) {
            chromeClient.setListener(listener);
        }
    }

    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 21) {
            // Blocks http content inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open and links that target a new window go
        // through H5WebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // Appends the marker directly, without a separating space.
        webSettings.setUserAgentString(userAgent + "GameSDK");
        setWebViewClient(client = new H5WebViewClient());
        setWebChromeClient(chromeClient = new H5WebChromeClient());
        if (sdkVersion >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            MobileAds.registerWebView(this);
        }
    }

    private H5WebViewClient client;
    private H5WebChromeClient chromeClient;
    private H5Bridge.CommonBridge commonBridge;
    /**
     * Origin of the last url passed to loadTrustedUrl; volatile because bridge methods read it off
     * the UI thread.
     */
    private volatile String trustedOrigin;
    /** The page shown, as the web view client last saw one start. */
    volatile String pageUrl;
}
