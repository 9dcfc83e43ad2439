/*
 * Shows a single float ad from the shared AdCache in a full-screen RelativeLayout of the host
 * activity and reports shows, closes and clicks to a NativeAdListener and to the caller's
 * GameAdShowListener. showFloat and switchAndShow record the float type (valid 1 to 4) and call
 * showAd, which takes the next cached entry, creates or reattaches a FloatAdView sized from
 * AD_SIZE_RATIOS, binds its image and click handlers and reports through notifyShowResult. The
 * atomic showStatus together with showPending decides whether close removes the views, and
 * onAdLoaded retries a show only while a switch is waiting. Clicks reach handleClick, which opens
 * a target according to the ad type.
 */
package com.transsion.gamead.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.transsion.core.CoreUtil;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.FloatAdView;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.R;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.deeplink.DeepLinkUtil;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class FloatAdController extends BaseAdLoader implements AdCache.AdCacheListener {
    /**
     * Read once at class load from the log level of the GameFloatAd tag.
     */
    public static final boolean DEBUG = Log.isLoggable("GameFloatAd", Log.VERBOSE);
    private static final int SHOW_STATUS_IDLE = 0;
    private static final int SHOW_STATUS_SWITCHING = 4;
    private static final int SHOW_STATUS_SHOWED = 5;
    // 当前的显示状态：空闲、切换中或已显示
    private final AtomicInteger showStatus = new AtomicInteger(SHOW_STATUS_IDLE);

    // 记录最后一次显示广告所使用的广告类型值
    private int floatType = -1;
    final NativeAdListener eventListener;
    private FloatAdView floatAdView;
    /**
     * The activity's float_ad_container when it is a RelativeLayout and the activity was alive at
     * setup; null otherwise, which makes showAd report noView and close return early.
     */
    private RelativeLayout container;
    private final AdCache adCache;
    GameAdShowListener floatShowListener;
    public final Activity activity;

    /**
     * Row floatType - 1 holds width and height as fractions of the screen width. Example on a 1080
     * px wide screen: type 1 gives 486 × 270 px, type 2 gives 410 × 226 px after truncation, type
     * 4 gives a 118 px square.
     */
    static final double[][] AD_SIZE_RATIOS = {
            {9 / 20d, 5 / 20d},
            {19 / 50d, 21 / 100d},
            {3 / 10d, 17 / 100d},
            {11 / 100d, 11 / 100d}};

    // 切换时广告已在显示，关闭时仍需移除当前的广告视图
    private volatile boolean showPending;

    /**
     * Registers with the cache before building the container; no FloatAdView is created here
     * because floatType is still -1, so the view first appears during the first show.
     */
    public FloatAdController(Activity activity, ViewGroup.LayoutParams params, NativeAdListener eventListener) {
        super("Float");
        this.activity = activity;
        adCache = AdSdk.getFloatAdCache();
        adCache.addListener(this);
        setupContainer(params);
        this.eventListener = eventListener;
        if (DEBUG) Log.v("GameFloatAd", "GameFloatAd()-> ");
    }

    /**
     * Accepts 1 to 4, the rows of AD_SIZE_RATIOS; the initial -1 fails, so setupContainer skips
     * view creation until a show sets the type.
     */
    private boolean isFloatTypeValid() {
        if (floatType < 1 || floatType > 4) {
            GameSDKUtils.LOG.e("Float type is error！");
            return false;
        }
        return true;
    }

    public void closeByUser() {
        close(false);
    }

    /**
     * Launches the TransparentActivity of the package named by the ad, passing the host package,
     * ad id and image URL. startActivity throws when that package or activity is not installed,
     * which is caught and returns false so handleClick falls back to the ad's URLs; eventListener
     * is told only after a successful start.
     */
    public boolean startTransparentActivity(AdInfo adInfo) {
        boolean startSuccess = false;
        String pkgName = adInfo.pkg;
        try { // 防止没有辅助Apk时抛出异常
            Intent intent = new Intent();
            intent.setClassName(pkgName, "com.transsion.game.analytics.TransparentActivity");
            intent.putExtra("pkg", activity.getPackageName());
            intent.putExtra("floatId", adInfo.id);
            intent.putExtra("imgUrl", adInfo.imageUrl);
            activity.startActivity(intent);
            startSuccess = true;
            if (eventListener != null) {
                eventListener.onAdError(adInfo, "start");
            }
        } catch (Exception e) {
            startSuccess = false;
            e.printStackTrace();
        }
        return startSuccess;
    }

    /**
     * Three cases: with no container but params given, a RelativeLayout with the container id is
     * created and added full size; an existing container with params takes those params; with
     * params null the found view is used unchanged, or none is made. The result is kept only if it
     * is a RelativeLayout in a live activity, and a view is created only when the type is valid
     * and none exists.
     */
    public void setupContainer(ViewGroup.LayoutParams params) {
        View container = activity.findViewById(R.id.float_ad_container);
        if (container == null && params != null) {
            container = new RelativeLayout(activity);
            // Writes into the caller's params object, so its size changes for the caller too.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setId(R.id.float_ad_container);
            activity.addContentView(container, params);
        } else if (container != null && params != null) {
            container.setLayoutParams(params);
        }
        if (container instanceof RelativeLayout
                && !activity.isDestroyed() && !activity.isFinishing()) {
            this.container = (RelativeLayout) container;
        } else {
            this.container = null;
        }
        if (isFloatTypeValid()) {
            if (floatAdView == null)
                floatAdView = createFloatView(floatType);
        }
    }

    /**
     * On failure the show listener always gets code -3 with "not ready", whatever failReason says;
     * the reason reaches only eventListener inside the AdResult.
     */
    private void notifyShowResult(AdInfo realShowAdInfo, boolean success, String failReason) {
        if (this.floatShowListener != null) {
            if (success) {
                this.floatShowListener.onShow();
                this.floatShowListener.onAdImpression();
                GameSDKUtils.LOG.d("Float AD onShow");
                AdLog.logDebug("GAD_Float", "Show float ad success.");
            } else {
                this.floatShowListener.onShowFailed(-3, "not ready");
                GameSDKUtils.LOG.d("Float AD onShowFailed. not ready");
                AdLog.logDebug("GAD_Float", "Show float ad fail, due to ad is not ready.");
            }
        }
        if (eventListener != null) {
            eventListener.onAdCloseResult(realShowAdInfo
                    , new AdResult<>(success, failReason, null));
        }
    }

    /**
     * Returns early when nothing can be removed. Views are removed only if the ad was showing or a
     * switch replaced a showing ad; floatAdView itself is kept, so the next showAd, seeing a
     * status other than SHOWED, reattaches it to the container.
     */
    void close(boolean byUser) {
        if (activity == null || container == null || floatAdView == null) {
            AdLog.logDebug("GAD_Float", "Float ad is not exist.");
            return;
        }
        GameSDKUtils.LOG.d("Float AD onClose. userOperator = " + byUser);
        AdLog.logDebug("GAD_Float", "Close float ad.");
        // Atomic swap to IDLE: of two successive closes, only the first can see SHOWED.
        int currentShowStatus = showStatus.getAndSet(SHOW_STATUS_IDLE);
        // 在悬浮广告已经展示的情况下，需要做以下操作
        if (currentShowStatus == SHOW_STATUS_SHOWED || showPending) {
            // Taken before clearing so the closed entry can still be reported.
            AdInfo shownAdInfo = floatAdView.getFloatAdInfo();
            floatAdView.clearFloatAdInfo();
            container.removeView(floatAdView);
            container.removeView(floatAdView.getCloseLayout());

            if (floatShowListener != null) {
                floatShowListener.onClose();
            }
            if (eventListener != null && shownAdInfo != null) {
                eventListener.onAdLoadState(shownAdInfo, byUser);
            }

        }
        showPending = false;
    }

    /**
     * Synchronized so a user show and an onAdLoaded retry cannot attach views at the same time.
     * With no cache entry it reports noCache and returns before touching showStatus, so a switch
     * stays in SWITCHING for onAdLoaded to retry. The parameter only chooses the type of a newly
     * created view; binding reads the floatType field, which callers set to the same value first.
     */
    private synchronized boolean showAd(int floatType) {
        GameSDKUtils.LOG.d("Float: AD begin show");
        AdLog.logDebug("GAD_Float", "Prepare to show float ad.");
        AdInfo adInfo = AdCache.getInstance().getAdInfo();
        if (adInfo == null) {
            AdLog.logError("GAD_Float", "Can not get float ad cache.");
            notifyShowResult(null, false, "noCache");
            return false;
        }
        if (this.eventListener != null) {
            this.eventListener.onAdShow(adInfo);
        }

        // The previous status decides below whether an existing view must be reattached.
        int preShowStatus = showStatus.getAndSet(SHOW_STATUS_SHOWED);
        showPending = false;

        FrameLayout existingView = floatAdView;

        if (existingView == null) {
            floatAdView = createFloatView(floatType);
        } else if (preShowStatus != SHOW_STATUS_SHOWED && container != null) {
            ViewParent parent = existingView.getParent();
            if (parent != container) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(existingView);
                    container.addView(existingView);
                } else if (parent == null) {
                    container.addView(existingView);
                }
            }
            if (floatAdView.getCloseLayout().getParent() == null) {
                container.addView(floatAdView.getCloseLayout());
            }
        }
        Activity topActivity = activity;
        boolean activityAvailable = topActivity != null
                && !topActivity.isDestroyed() && !topActivity.isFinishing();
        if (activityAvailable && container != null && floatAdView != null) {
            AdLog.logDebug("GAD_Float", "Set float info.");
            floatAdView.showFloatAd(this.floatType, adInfo);
            AppCompatImageView adImage = floatAdView.getAdView();
            // Type 4 loads the remote icon through Glide; types 1 to 3 show the local image file.
            if (this.floatType == 4) {
                Glide.with(activity).load(adInfo.adIcon).into(adImage);
            } else {
                adImage.setImageURI(Uri.fromFile(adInfo.imageFile));
            }
            floatAdView.setVisibility(View.VISIBLE);
            AdLog.logDebug("GAD_Float", "Set float ad view visible.");
            // Rebound on every show so the click handler carries the entry now displayed.
            adImage.setOnClickListener(new AdItemClickListener(this, adInfo));
            floatAdView.getCloseLayout().setOnClickListener(new CloseClickListener(this));
        } else {
            AdLog.logError("GAD_Float", "Can not show float ad, the activity, its container or the float view is gone.");
            notifyShowResult(adInfo, false, "noView");
            return false;
        }
        this.notifyShowResult(adInfo, true, null);
        return true;
    }

    /**
     * If the queue already holds entries the listener fires at once and is cleared, so it fires
     * once; otherwise it stays stored for onAdLoaded.
     */
    public void setLoadListener(GameAdLoadListener loadListener) {
        this.loadListener = loadListener;
        boolean hasCache = adCache.hasPendingAds();
        if (hasCache) {
            GameAdLoadListener listener = this.loadListener;
            this.loadListener = null;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    }

    /**
     * Returns false without launching for an empty URL or an appId query of "0". Play Store links
     * get a referrer value built from package name, app key and ad id; other links get utm_source
     * set to the app key unless one is present. The view intent opens in a new task, and any
     * exception from startActivity yields false.
     */
    private boolean openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String appId = uri.getQueryParameter("appId");
        final String ZERO = "0";
        if (!TextUtils.isEmpty(appId) && appId.equals(ZERO)) {
            return false;
        }
        if (uri.getHost().contains("play.google.com")) {
            try {
                AdInfo adInfo = floatAdView.getFloatAdInfo();
                if (adInfo != null) {
                    String param = "utm_source=" + CoreUtil.getContext().getPackageName()
                            + "&utm_medium=float&utm_term="
                            + GameCoreInitializer.get().appKey + "&utm_content="
                            + adInfo.id + "&utm_campaign=none";
                    // Encoded so the inner & and = separators become part of the single referrer
                    // value instead of new parameters.
                    String referrer = URLEncoder.encode(param, "UTF-8");
                    uri = uri.buildUpon().appendQueryParameter("referrer", referrer).build();
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            if (TextUtils.isEmpty(uri.getQueryParameter("utm_source"))) {
                uri = uri.buildUpon().appendQueryParameter("utm_source", AdInitializer.get().getAppKey()).build();
            }
        }
        boolean ok = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Stores the type and listener first because showAd and a later onAdLoaded read these fields.
     */
    public void showFloat(int floatType, GameAdShowListener showListener) {
        this.floatType = floatType;
        this.floatShowListener = showListener;
        boolean activityAvailable = activity != null;
        if (activityAvailable) {
            boolean success = this.showAd(floatType);
            if (!success) {
                this.notifyShowResult(null, false, "notReady");
            }
        } else {
            if (floatShowListener != null) {
                floatShowListener.onShowFailed(-1, "activity is null or destroyed");
                AdLog.logError("GAD_Float", "Show float ad fail ,due to activity is destroy.");
            }
            GameSDKUtils.LOG.d("Float AD onShowFailed. activity is null or destroyed");
        }
    }

    /**
     * Empty: entries come from the shared AdCache, not from this loader.
     */
    @Override
    protected void startLoad() {

    }

    /**
     * Notifies eventListener first, then acts by adType: 0 tries the TransparentActivity and falls
     * back to URLs, 1 opens downUrl through DeepLinkUtil, 3 opens downUrl with openUrl, and other
     * types do nothing more. Types 1 and 3, and type 0 when the activity fails, end with
     * onAdLoadResult carrying success and the URL used.
     */
    static void handleClick(FloatAdController controller, AdInfo adInfo, Activity activity) {
        if (controller.eventListener != null) {
            controller.eventListener.onAdClose(adInfo);
        }
        switch (adInfo.adType) {
            case 0: {
                boolean started = controller.startTransparentActivity(adInfo);
                if (!started) {
                    // 启动透明Activity失败，使用广告对应的url打开浏览器
                    boolean ok = controller.openUrl(activity, adInfo.downUrlBackup);
                    // 如果第一个url打开失败，则替补成第二个url
                    boolean downUrlOpened = false;
                    // Fallback trace: downUrlBackup opens, so downUrlBackup is reported; it fails
                    // and downUrl opens, so downUrlOpened is true and downUrl is reported; both
                    // fail, so a failure with a null URL is reported.
                    if (!ok) {
                        ok = controller.openUrl(activity, adInfo.downUrl);
                        downUrlOpened = ok;
                    }
                    String apkUrlClicked = null;
                    if (ok) {
                        // open success
                        apkUrlClicked = !downUrlOpened ? adInfo.downUrlBackup : adInfo.downUrl;
                        if (controller.eventListener != null) {
                            controller.eventListener.onAdLoadResult(
                                    adInfo, new AdResult<>(true, null, apkUrlClicked));
                        }
                    } else {
                        // open fail
                        if (controller.eventListener != null) {
                            controller.eventListener.onAdLoadResult(
                                    adInfo, new AdResult<>(false, null, apkUrlClicked));
                        }
                    }
                }
                break;
            }
            case 1: {
                // open webview
                boolean ok = false;
                String urlClicked = null;
                // A null downUrl or an exception from goByUrl leaves ok false, reported as a
                // failure with a null URL.
                try {
                    String webUrl = adInfo.downUrl;
                    if (webUrl != null) {
                        DeepLinkUtil.goByUrl(webUrl, activity);
                        controller.eventListener.onAdCloseError(adInfo, "webview");
                        ok = true;
                        urlClicked = webUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ok) {
                    // open success
                    if (controller.eventListener != null) {
                        controller.eventListener.onAdLoadResult(
                                adInfo, new AdResult<>(true, null, urlClicked));
                    }
                } else {
                    // open fail
                    if (controller.eventListener != null) {
                        controller.eventListener.onAdLoadResult(
                                adInfo, new AdResult<>(false, null, urlClicked));
                    }
                }
                break;
            }
            case 3: {
                // open download url
                boolean ok = controller.openUrl(activity, adInfo.downUrl);
                String urlClicked = ok ? adInfo.downUrl : null;
                if (ok) {
                    // open success
                    if (controller.eventListener != null) {
                        controller.eventListener.onAdLoadResult(
                                adInfo, new AdResult<>(true, null, urlClicked));
                    }
                } else {
                    // open fail
                    if (controller.eventListener != null) {
                        controller.eventListener.onAdLoadResult(
                                adInfo, new AdResult<>(false, null, urlClicked));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns null for an invalid type or no container; otherwise adds a FloatAdView aligned to
     * the container's bottom, sized from the screen width rather than the container's, and left
     * INVISIBLE until showAd binds it. Types 1 to 3 keep the close layout inside the ad view; type
     * 4 moves it into the container beside the ad.
     */
    private FloatAdView createFloatView(int floatType) {
        AdLog.logDebug("GAD_Float", "Create and attach float ad view.");
        if (!isFloatTypeValid())
            return null;
        RelativeLayout container = this.container;
        if (container == null) {
            AdLog.logWarn("GAD_Float", "Can not get container view while show float ad.");
            return null;
        }
        Context context = container.getContext();
        FloatAdView floatAdView = new FloatAdView(context, floatType);
        floatAdView.setId(R.id.float_ad);
        double containerWidth = context.getResources().getDisplayMetrics().widthPixels;
        int adWidth = (int) (containerWidth * AD_SIZE_RATIOS[floatType - 1][0]);
        int adHeight = (int) (containerWidth * AD_SIZE_RATIOS[floatType - 1][1]);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        floatAdView.setLayoutParams(adParams);
        this.container.addView(floatAdView);
        if (container != null) {
            if (floatType == 1
                    || floatType == 2
                    || floatType == 3) {
                floatAdView.requestLayout();
                // hide default
                floatAdView.setVisibility(ViewGroup.INVISIBLE);
                return floatAdView;
            } else if (floatType == 4) {
                LinearLayout closeLayout = floatAdView.getCloseLayout();
                // A view can have only one parent and addView throws otherwise, so the close
                // layout leaves the ad view before joining the container.
                floatAdView.removeView(floatAdView.getCloseLayout());
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                // These rules find the ad by the id set above, so that id must be assigned before
                // layout.
                closeParams.addRule(RelativeLayout.ABOVE, R.id.float_ad);
                closeParams.addRule(RelativeLayout.END_OF, R.id.float_ad);
                int startMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0F,
                        context.getResources().getDisplayMetrics());
                int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F,
                        context.getResources().getDisplayMetrics());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F,
                        context.getResources().getDisplayMetrics());
                // Negative margins pull the close button onto the ad's top-end corner; at density
                // 2 that is -18 px start, -16 px bottom and 8 px padding.
                closeParams.setMarginStart(-startMargin);
                closeParams.bottomMargin = -marginBottom;
                floatAdView.getCloseLayout().setLayoutParams(closeParams);
                floatAdView.getCloseLayout().setPadding(padding, padding, padding, padding);
                this.container.addView(closeLayout);
                floatAdView.requestLayout();
                // hide default
                floatAdView.setVisibility(ViewGroup.INVISIBLE);
                return floatAdView;
            }
        }
        return null;
    }

    /**
     * A changed type drops the old view and its close layout from the activity's container and
     * clears the reference so showAd creates a view of the new type; the same type reuses the
     * view. Status goes to SWITCHING, and if an ad was showing, showPending makes a close remove
     * the shown views even when no entry is available and the status stays SWITCHING.
     */
    public void switchAndShow(int newFloatType, GameAdShowListener listener) {
        if (newFloatType != floatType) {
            RelativeLayout container = this.activity.findViewById(R.id.float_ad_container);
            FloatAdView oldView = this.floatAdView;
            if (oldView != null && container != null) {
                container.removeView(oldView);
                container.removeView(oldView.getCloseLayout());
                this.floatAdView = null;
            }
        }
        this.floatType = newFloatType;
        this.floatShowListener = listener;

        boolean activityAvailable = this.activity != null;
        if (activityAvailable) {
            int preStatus = showStatus.getAndSet(SHOW_STATUS_SWITCHING);

            GameSDKUtils.LOG.v("Float: show()-> current show status = " + preStatus);

            // 切换时若广告已在显示，则记录挂起状态，关闭时仍会移除旧视图
            if (preStatus == SHOW_STATUS_SHOWED) {
                showPending = true;
            }
            this.showAd(newFloatType);
        } else {
            if (listener != null) {
                listener.onShowFailed(-1, "activity is null or destroyed");
            }
            GameSDKUtils.LOG.d("Float AD onShowFailed. activity is null or destroyed");
        }
    }

    /**
     * Passes the load event to the stored load listener once, then shows again only when a
     * switchAndShow found no entry and left the status at SWITCHING; a failed showFloat is not
     * retried here.
     */
    @Override
    public void onAdLoaded() {
        int preShowStatus = showStatus.get();
        boolean needShow = preShowStatus == SHOW_STATUS_SWITCHING;
        GameAdLoadListener listener = this.loadListener;
        this.loadListener = null;
        if (listener != null) {
            listener.onAdLoaded();
        }
        GameSDKUtils.LOG.d("Float AD onAdLoaded ");

        if (needShow && isFloatTypeValid()) {
            AdLog.logDebug("GAD_Float", "Call to show float.");
            showAd(this.floatType);
        }
    }

    /**
     * Forwards cache events to eventListener; this and onAdResult do nothing when it is null.
     */
    @Override
    public void onAdReady(AdInfo adInfo) {
        if (this.eventListener != null) {
            this.eventListener.onAdRequest(adInfo);
        }
    }

    @Override
    public void onAdResult(AdInfo adInfo, boolean success, String reason) {
        if (this.eventListener != null) {
            this.eventListener.onAdRequestResult(adInfo
                    , new AdResult<>(success, reason, null));
        }
    }
}
