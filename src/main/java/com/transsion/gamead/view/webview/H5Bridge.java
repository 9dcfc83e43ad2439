/*
 * Defines the two objects that pages in H5WebView can call from JavaScript, registered under the
 * names in COMMON_BRIDGE_KEY and H5_ACTIVITY_BRIDGE_KEY. Calls that reach outside the page first
 * ask the owning web view whether the shown page is on the trusted origin, and return an empty or
 * unavailable result when it is not. These calls cover request headers, the advertising id, deep
 * links and starting activities. The remaining calls pass title style, close, tracking, red dot
 * and load-finished events to listeners set by the host.
 */
package com.transsion.gamead.view.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.bean.BaseRequestBody;
import com.transsion.gamead.deeplink.DeepLinkUtil;
import com.transsion.gamead.policy.activity.ActivityPolicy;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.DeviceParams;

import java.util.HashMap;

public class H5Bridge {

    private static final String TAG = "H5Bridge";
    private static final boolean DEBUG = false;

    public static final String COMMON_BRIDGE_KEY = "commonBridge";
    public static final String H5_ACTIVITY_BRIDGE_KEY = "activityBridge";

    public static class CommonBridge {

        private final Gson gson;
        private final Context context;
        private final H5WebView webView;
        private Listener listener;
        /**
         * Set through H5WebView on the main thread; calls made before that are dropped because the
         * field is still null.
         */
        private UIListener uiListener;

        /**
         * Requests a page makes of the host screen. They arrive on the WebView's JavaScript bridge
         * thread, not the UI thread.
         */
        public interface UIListener {
            int TITLE_SHOW_ALL = 0;
            int TITLE_SHOW_NO_SHARED = 1;
            int TITLE_NO_SHOW = 2;
            /**
             * @see H5Bridge.CommonBridge.UIListener#TITLE_SHOW_ALL
             * @see H5Bridge.CommonBridge.UIListener#TITLE_SHOW_NO_SHARED
             * @see #TITLE_NO_SHOW
             */
            void titleStyle(int style);
            void finish();
        }

        public interface Listener {
            void receiverPageLoadFinish();
            void receiverRedDotsNumber(int number);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void setUiListener(UIListener uiListener) {
            this.uiListener = uiListener;
        }

        private String mapValueHasDefault(HashMap<String, String> map, String key,
                String defValue) {
            // A missing key and a key mapped to null both give defValue.
            return map.get(key) != null ? map.get(key) : defValue;
        }

        public CommonBridge(Context context, H5WebView webView) {
            this.context = context;
            this.webView = webView;
            gson = new Gson();
        }

        @JavascriptInterface
        public String obtainHttpHeader() {
            if (!webView.isPageTrusted()) {
                return "";
            }
            // Returns the JSON form of a BaseRequestBody built from the core app key.
            BaseRequestBody httpRequest = new BaseRequestBody(GameCoreInitializer.get().appKey);
            return gson.toJson(httpRequest);
        }

        @JavascriptInterface
        public String obtainGAID() {
            if (!webView.isPageTrusted()) {
                return "";
            }
            return DeviceParams.gAId();
        }

        @JavascriptInterface
        public boolean goByUrl(String url) {
            if (!webView.isPageTrusted()) {
                return false;
            }
            // Returns whatever the deep link helper reports; an untrusted page gets false without
            // the helper being called.
            return DeepLinkUtil.goByUrl(url, context);
        }

        @JavascriptInterface
        public void titleStyle(int style) {
            if (uiListener != null) {
                uiListener.titleStyle(style);
            }
        }

        @JavascriptInterface
        public void finish() {
            if (uiListener != null) {
                uiListener.finish();
            }
        }

        @JavascriptInterface
        public void trace(String trace) {
            if (!TextUtils.isEmpty(trace)) {
                HashMap<String, String> map = null;
                try {
                    map = gson.fromJson(trace,
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                } catch (Exception ignore) {}
                if (map != null) {
                    AdSdk.track(mapValueHasDefault(map, "target", ""),
                            mapValueHasDefault(map, "action", ""),
                            mapValueHasDefault(map, "result", ""),
                            mapValueHasDefault(map, "value", ""));
                }
            }
        }

        @JavascriptInterface
        public void receiverRedDotsNumber(int number) {
            if (listener != null) {
                listener.receiverRedDotsNumber(number);
            }
        }

        @JavascriptInterface
        public void receiverPageLoadFinish() {
            if (listener != null) {
                listener.receiverPageLoadFinish();
            }
        }
    }

    public static class H5ActivityBridge {
        private final H5WebView webView;

        public H5ActivityBridge(H5WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public int startActivity(String pkg, int flag, String url) {
            // An untrusted page gets STATE_UNAVAILABLE without touching the policy.
            if (!webView.isPageTrusted()) {
                return ActivityPolicy.STATE_UNAVAILABLE;
            }
            ActivityPolicy policy = ActivityPolicy.getInstance();
            // Only a ready policy starts anything. The state is read again after the start, so the
            // page sees whatever state starting moved it to.
            if (policy.getState() == ActivityPolicy.STATE_READY) {
                policy.start(pkg, flag, url);
            }
            return policy.getState();
        }

        @JavascriptInterface
        public int obtainActivityResult(String pkg, int flag) {
            // Reads the policy's recorded result for this package and flag pair.
            return ActivityPolicy.getInstance().getResult(pkg, flag);
        }
    }
}
