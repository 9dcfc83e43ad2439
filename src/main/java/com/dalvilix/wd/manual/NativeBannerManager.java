/*
 * Shows a native banner ad from the AdHelper SDK inside a FrameLayout laid over the activity's
 * decor view, with position, size and refresh interval read from manifest meta-data keyed by
 * mParam. The constructor reads that config and attaches the container; initAd records the start
 * time, creates the delay handler and loads an ad, reporting readiness or failure to mListener.
 * showAd passes a chain of gates, counts the show per day and posts a RefreshTask that calls
 * renderNativeAd after a delay. While refreshEnabled, refreshRunnable closes and re-shows the ad
 * every refreshInterval seconds; closeBanner stops that cycle, and destroyAd also detaches the
 * container.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WBannerListener;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;

/**
 * 自定义原生Banner广告
 */
public class NativeBannerManager extends BannerWrapper {

    private static final String TAG = "NativeBannerManager";
    private static final String SPTAG = "wd_share";

    /**
     * Holds the rendered ad view; it is added to the decor view once in the constructor, emptied
     * by closeBanner and renderNativeAd, and detached by destroyAd.
     */
    public FrameLayout container;
    /**
     * Ad size in dp from the native_banner_size meta-data; both stay 0 when that value is missing
     * or has no star, which the constructor treats as full width and wrap-content height.
     */
    public int width, height;
    /**
     * True only when the SHOW_LOG meta-data parses as "true" (case-insensitive); a missing value
     * gives false.
     */
    public boolean logEnabled;

    /**
     * Built on the first renderNativeAd call and reused by every later render.
     */
    public GameNativeAdViewBinder viewBinder;
    /**
     * Created on the first renderNativeAd call and reused, so each refresh binds the same view
     * again.
     */
    public GameNativeAdView adNativeView;

    /**
     * Set by initAd; showAd rejects calls made within blankTime seconds of it.
     */
    public long initTime;
    /**
     * Time in milliseconds of the last showAd call that passed the blank-time and interval gates;
     * it starts at 0, so the first call passes the interval gate.
     */
    public long lastShowTime;

    /**
     * Makes showAd schedule refreshRunnable only once per cycle; closeBanner and destroyAd clear
     * it so the next showAd starts the timer again.
     */
    public boolean timerStarted = false;
    /**
     * Created in initAd, so showAd can only post its render after initAd has run; destroyAd drops
     * all of its pending tasks.
     */
    public Handler delayHandler;

    /**
     * Seconds between automatic re-shows; multiplied by 1000 for postDelayed, so the default of 10
     * gives 10000 ms.
     */
    public int refreshInterval;
    public boolean refreshEnabled = false;
    /**
     * Created by the no-argument constructor during field initialisation, so it posts to the
     * Looper of the thread that constructs the manager.
     */
    public Handler refreshHandler = new Handler();
    /**
     * Each tick closes the current native ad, runs showAd again with all its gates, then reposts
     * itself. removeCallbacks first keeps at most one tick pending, the repost happens only while
     * refreshEnabled is true, and a rejected showAd does not stop the cycle.
     */
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            AdHelper.closeNative();
            showAd();
            refreshHandler.removeCallbacks(refreshRunnable);
            if (refreshEnabled) {
                refreshHandler.postDelayed(refreshRunnable, refreshInterval * 1000);
            }
        }
    };

    /**
     * Order matters here: the config loaders read mParam and mActivity, and the size they set
     * decides which layout parameters are built below.
     */
    public NativeBannerManager(Activity activity, String type, String openId, int param, int extra) {
        logEnabled = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));
        init(activity, type, openId, param, extra);
        //配置广告位置
        loadPositionConfig();
        //配置广告尺寸
        loadSize();
        //配置轮播间隔
        loadRefreshInterval();
        //创建广告容器
        container = new FrameLayout(activity);
        Context context = mActivity.get().getApplicationContext();
        //根据尺寸创建布局参数
        FrameLayout.LayoutParams params;
        // A positive dimension is converted with dp2px, a non-positive width becomes MATCH_PARENT
        // and a non-positive height becomes WRAP_CONTENT. For example, "320*0" gives 320 dp wide
        // with wrap-content height, and a missing size gives full width.
        if (width > 0 && height > 0) {
            LogUtils.e(TAG, "'原生Banner广告'宽度自定义，高度自定义");
            params = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, width), DensityUtils.dp2px(context, height));
        } else if (width > 0 && height <= 0) {
            LogUtils.e(TAG, "'原生Banner广告'宽度自定义，高度自适应");
            params = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, width), FrameLayout.LayoutParams.WRAP_CONTENT);
        } else if (width <= 0 && height <= 0) {
            LogUtils.e(TAG, "'原生Banner广告'宽度全屏，高度自适应");
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            LogUtils.e(TAG, "'原生Banner广告'宽度全屏，高度自定义");
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, height));
        }
        // Gravity and margins come from the position config; the margins are passed as they are,
        // without the dp conversion applied to the size.
        params.gravity = mPositionBean.getGravity();
        params.topMargin = mPositionBean.getTopMargin();
        params.bottomMargin = mPositionBean.getBottomMargin();
        params.leftMargin = mPositionBean.getLeftMargin();
        params.rightMargin = mPositionBean.getRightMargin();
        container.setLayoutParams(params);
        // Adding to the decor view places the banner over the whole window content rather than
        // inside the activity's own layout.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        viewGroup.addView(container);
    }

    /**
     * Unpacks a BannerArgs bundle into the main constructor.
     */
    public NativeBannerManager(BannerArgs bannerArgs) {
        this(BannerArgs.getActivity(bannerArgs), BannerArgs.getType(bannerArgs), BannerArgs.getOpenId(bannerArgs), BannerArgs.getParam(bannerArgs), BannerArgs.getExtra(bannerArgs));
    }

    /**
     * These static accessors let the listener classes in this package read the inherited mListener
     * and mParam.
     */
    public static WBannerListener listenerOf(NativeBannerManager manager) {
        return manager.mListener;
    }

    public static int paramOf(NativeBannerManager manager) {
        return manager.mParam;
    }

    /**
     * The meta-data name ends in mParam, so each param can have its own position.
     */
    public final void loadPositionConfig() {
        String metaName = "native_banner_position_" + mParam;
        mPositionBean = initPosition(mActivity.get(), metaName);
        LogUtils.e(TAG, "'原生Banner广告'(param=" + mParam + ") 位置:" + mPositionBean.toString());
    }

    public final void loadRefreshInterval() {
        String metaName = "native_banner_refresh_interval_" + mParam;
        LogUtils.e(TAG, "initRefreshInterval---metaName:" + metaName);
        String intervalStr = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), metaName);
        // An absent value falls back to 10 seconds, and a non-numeric value makes parseInt throw
        // NumberFormatException. Only a positive interval turns refreshing on, so 0 or a negative
        // value leaves it off.
        refreshInterval = TextUtils.isEmpty(intervalStr) ? 10 : Integer.parseInt(intervalStr);
        if (refreshInterval > 0) {
            refreshEnabled = true;
        }
        LogUtils.e(TAG, "'原生Banner广告'轮播时间间隔(s): " + refreshInterval);
    }

    /**
     * 尺寸
     */
    public final void loadSize() {
        // Expects "width*height" in dp; for example "320*50" gives width 320 and height 50. An
        // empty or star-less value only logs and leaves both fields unchanged, while "320*" has no
        // second element and throws ArrayIndexOutOfBoundsException.
        String metaName = "native_banner_size_" + mParam;
        LogUtils.e(TAG, "initSize---metaName:" + metaName);
        String sizeStr = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), metaName);
        if (TextUtils.isEmpty(sizeStr)) {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性不能为空");
        } else if (sizeStr.contains("*")) {
            // The star is escaped because split takes a regular expression.
            String[] strArr = sizeStr.split("\\*");
            width = Integer.parseInt(strArr[0]);
            height = Integer.parseInt(strArr[1]);
        } else {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性配置错误: 宽高必须以'*'分隔");
        }
        LogUtils.e(TAG, "'原生Banner广告'(param=" + mParam + ") 尺寸(dp) width:" + width + ", height:" + height);
    }

    /**
     * 关闭Banner广告
     */
    @Override
    public void closeBanner() {
        // Stops the refresh cycle and clears timerStarted so that a later showAd restarts it. The
        // container stays attached and is only emptied, so the banner can be shown again.
        refreshHandler.removeCallbacks(refreshRunnable);
        timerStarted = false;
        AdHelper.closeNative();
        container.removeAllViews();
        LogUtils.e(TAG, "close");
        if (mListener != null) mListener.onAdClose(mParam);
    }

    @Override
    public void destroyAd() {
        // Unlike closeBanner, this also cancels any pending delayed render, detaches the container
        // from the window and marks the ad as not ready, and it does not notify mListener.
        isAdReady = false;
        if (null != refreshHandler) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        timerStarted = false;
        if (null != delayHandler) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        // The instanceof check is false for a container that is already detached, whose parent is
        // null, so a second call skips the removal.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        AdHelper.closeNative();
    }

    @Override
    public void initAd() {
        // Without an activity nothing is set up, so initTime stays 0 and delayHandler stays null.
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'原生banner广告'初始化失败");
            return;
        }
        //记录本次初始化时间
        initTime = System.currentTimeMillis();
        // Bound to the calling thread's Looper, which is the thread where RefreshTask will render.
        delayHandler = new Handler();
        loadAd();
    }

    @Override
    public void loadAd() {
        // Loading only reports status by updating isAdReady and mListener; the ad is displayed
        // later through showAd and renderNativeAd.
        AdHelper.loadNative(new GameAdLoadListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.e(TAG, "onAdLoaded");
                isAdReady = true;
                if (mListener != null) mListener.onAdReady(mParam);
            }

            @Override
            public void onAdFailedToLoad(int code, String msg) {
                isAdReady = false;
                LogUtils.e(TAG, "onAdFailedToLoad code:" + code + "," + msg);
                if (mListener != null) mListener.onAdFailed(mParam, code + "," + msg);
            }
        });
    }

    /**
     * Gates run in a fixed order, and each rejection returns false and sends a code-prefixed
     * message to mListener. Only when every gate passes is the daily count raised and a render
     * posted after delayTime.
     */
    @Override
    public boolean showAd() {
        Activity activity = mActivity.get();
        if (activity == null) {
            LogUtils.e(TAG, "activity对象为空，'原生Banner广告'展示失败");
            if (mListener != null)
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'原生Banner广告'展示失败");
            return false;
        }
        if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'原生Banner广告'展示失败");
            if (mListener != null)
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'原生Banner广告'展示失败");
            return false;
        }
        // The refresh timer starts before the blank-time and interval gates, so it runs even when
        // this call is then rejected. timerStarted stops later calls, including those from
        // refreshRunnable, from scheduling it again.
        if (!timerStarted) {
            refreshHandler.removeCallbacks(refreshRunnable);
            if (refreshEnabled) {
                refreshHandler.postDelayed(refreshRunnable, refreshInterval * 1000);
                timerStarted = true;
            }
            LogUtils.e(TAG, "loadAd---启动定时任务");
        }
        //获取上一次展示时间间隔
        int interval = mAdBean.getInterval();
        //获取空白时间间隔
        long blankTime = mAdBean.getBlankTime();
        long nowTime = System.currentTimeMillis();
        // Example: with blankTime 30, a call 10 s after initAd gives 10000 < 30000, so it is
        // rejected.
        if ((nowTime - initTime) < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告");
            if (mListener != null)
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            return false;
        }
        // Example: with interval 20, a call 15 s after the last recorded show gives 15000 < 20000,
        // so it is rejected; interval * 1000 is int arithmetic.
        if ((nowTime - lastShowTime) < (interval * 1000)) {
            LogUtils.e(TAG, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用", logEnabled);
            if (mListener != null)
                mListener.onAdFailed(mParam, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
            return false;
        }
        // This is recorded before the free, limit and rate checks, so a call rejected by those
        // checks still starts a new interval.
        lastShowTime = nowTime;
        //展示次数
        int showLimit = mAdBean.getShowLimit();
        // The key joins WdUtils.getCurrentDay() with mParam, so each param keeps its own count for
        // each day value in the wd_share preferences, with 0 as the default.
        String key = WdUtils.getCurrentDay() + "_native_banner_" + mParam;
        int alreadyShowTimes = (int) SharedPrefsUtils.get(activity, SPTAG, key, 0);
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + showLimit);
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查'openId'是否正确配置");
            if (mListener != null) mListener.onAdFailed(mParam, "9999992,请检查'openId'是否正确配置");
            return false;
        }
        // A showLimit of -1 means no limit; otherwise, for example, a limit of 5 with 5 shows
        // already counted is rejected.
        if (alreadyShowTimes >= showLimit && showLimit != -1) {
            LogUtils.e(TAG, "展示次数已达上限，'原生banner广告'展示失败---已展示次数:" + alreadyShowTimes);
            if (mListener != null)
                mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'原生banner广告'展示失败");
            return false;
        }

        float rate = mAdBean.getShowRate();
        //根据概率调用
        if (!WdUtils.rate(rate)) {
            LogUtils.e(TAG, "本次不展示'原生Banner广告'---展示概率:" + rate);
            if (mListener != null) mListener.onAdFailed(mParam, "9999994,本次不展示'原生Banner广告'");
            return false;
        }
        // The count is raised here, before rendering, so a show that later fails in the SDK still
        // counts toward the limit.
        SharedPrefsUtils.put(activity, SPTAG, key, alreadyShowTimes + 1);

        LogUtils.e(TAG, "showAd方法调用成功");

        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", logEnabled);
        // delayTime goes straight to postDelayed, so it is in milliseconds; RefreshTask then calls
        // renderNativeAd on delayHandler's thread.
        delayHandler.postDelayed(new RefreshTask(NativeBannerManager.this), delayTime);

        return true;
    }

    /**
     * Resolves layouts and view ids by name through ResourceUtils, binds the SDK's native ad to
     * the cached view and binder, and places that view in the manager's container.
     */
    public static void renderNativeAd(NativeBannerManager manager) {
        String layoutName = "pld_native_banner";
        int layoutId = ResourceUtils.getLayoutId(manager.mActivity.get().getApplicationContext(), layoutName);
        LayoutInflater layoutInflater = LayoutInflater.from(manager.mActivity.get());
        View container = layoutInflater.inflate(layoutId, null, false);

        // Maps each ad asset to a view id looked up by name, against the pld_native_banner view
        // inflated on this call.
        if (null == manager.viewBinder) {
            LogUtils.e(TAG, "null==viewBinder,初始化viewBinder");
            int headLineId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_headline");
            int appIconId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_app_icon");
            int callToActionId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_call_to_action");
            int bodyId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_body");
            int mediaId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_media");
            int storeId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_store");
            int ratingId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_rating");
            int likesId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "likes");
            int priceId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_price");
            int advertiserId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "ad_advertiser");
            int downloadsId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "downloads");
            manager.viewBinder = new GameNativeAdViewBinder.Builder(container)
                    .titleId(headLineId)
                    .iconId(appIconId)
                    .callToActionId(callToActionId)
                    .descriptionId(bodyId)
                    .mediaId(mediaId)
                    .sponsoredId(advertiserId)
                    .ratingId(ratingId)
                    .likesId(likesId)
                    .priceId(priceId)
                    .storeId(storeId)
                    .downloadsId(downloadsId)
                    .build();
        }

        // adNativeView is the native_layout view taken from a freshly inflated pld_native layout.
        if (null == manager.adNativeView) {
            LogUtils.e(TAG, "null==adNativeView,初始化adNativeView");
            int adLayoutId = ResourceUtils.getLayoutId(manager.mActivity.get().getApplicationContext(), "pld_native");
            LayoutInflater inflater = LayoutInflater.from(manager.mActivity.get());
            View adNativeContainer = inflater.inflate(adLayoutId, null, false);
            int nativeLayoutId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "native_layout");
            manager.adNativeView = adNativeContainer.findViewById(nativeLayoutId);
        }

        // The container is emptied first because on a refresh adNativeView is already its child,
        // and adding a view that still has a parent throws IllegalStateException.
        if (null != manager.adNativeView) {
            manager.container.removeAllViews();
            manager.container.addView(manager.adNativeView);
        }

        // Show callbacks go to NativeShowListener, which forwards them to mListener together with
        // mParam.
        AdHelper.showNative(manager.adNativeView, manager.viewBinder, new NativeShowListener(manager));

        int closeImageId = ResourceUtils.getViewId(manager.mActivity.get().getApplicationContext(), "close_image");
        ImageView closeImage = container.findViewById(closeImageId);
        if (null != closeImage) {
            closeImage.setOnClickListener(new CloseClickListener(manager));
        }
    }

    /**
     * Holds the five constructor arguments so they can be passed as one object to
     * NativeBannerManager(BannerArgs); the static getters only read the public fields.
     */
    public static class BannerArgs {
        public Activity activity;
        public String type;
        public String openId;
        public int param;
        public int extra;

        public static Activity getActivity(BannerArgs args) {
            return args.activity;
        }

        public static String getType(BannerArgs args) {
            return args.type;
        }

        public static String getOpenId(BannerArgs args) {
            return args.openId;
        }

        public static int getParam(BannerArgs args) {
            return args.param;
        }

        public static int getExtra(BannerArgs args) {
            return args.extra;
        }
    }
}
