/*
 * Shows a native patch ad in a FrameLayout that the constructor adds over the activity's decor
 * view, sized and placed from manifest meta-data keyed by mParam. initAd records the start time,
 * creates the delay handler and asks AdHelper to load an ad. showAd then checks the activity,
 * openId readiness, blank time, minimum interval, daily limit and show rate. Only then does it
 * post a ShowAdTask, which calls bindAndShow after the configured delay. bindAndShow builds the
 * view binder and native ad view once, puts the ad view in the container and hands both to
 * AdHelper.showNative. With a refresh interval set, refreshRunnable closes and re-shows the ad
 * each period until closePatch or destroyAd cancels it.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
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
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.PatchWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;

/**
 * 原生贴片管理类
 */
public class NativePatchManager extends PatchWrapper {

    private static final String TAG = "NativePatchManager";

    // 是否输出日志
    public boolean debugLog;
    // 首次加载广告时间
    public long initTime;
    // 上次展示广告时间
    public long lastShowTime;
    // 缓存展示广告相关对象
    public FrameLayout container;
    /**
     * Inflated on the first bindAndShow and reused for every later show, being moved back into
     * container each time.
     */
    public GameNativeAdView adNativeView;
    // 轮播时间间隔
    public int refreshInterval;
    // 控制自动刷新的切换
    public boolean refreshEnabled = false;
    // 尺寸
    public int widthDp;
    /**
     * Both stay 0 when the size meta-data is missing or has no '*', which makes the container wrap
     * its content.
     */
    public int heightDp;
    /**
     * Reset by closePatch and destroyAd so the next showAd arms the timer again; stays false while
     * refresh is disabled.
     */
    public boolean refreshScheduled = false; // 标记是否已启动定时任务
    /**
     * Built from the patch layout inflated on the first show and reused afterwards.
     */
    public GameNativeAdViewBinder adViewBinder;
    // 延迟展示广告任务处理器
    public Handler delayHandler;
    /**
     * The no-argument Handler binds to the looper of the thread constructing this manager, so
     * construction needs a thread with a Looper, normally the main thread.
     */
    public Handler refreshHandler = new Handler();
    /**
     * Each run closes the current native ad and goes through showAd again, so every gate there
     * also applies to refreshes, and a rejected refresh does not stop the cycle. Removing pending
     * copies before reposting leaves one queued run, e.g. refreshInterval 30 posts the next run
     * 30000 ms later.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 定时刷新广告的逻辑
            AdHelper.closeNative();
            showAd();
            refreshHandler.removeCallbacks(refreshRunnable);
            if (refreshEnabled) {
                refreshHandler.postDelayed(refreshRunnable, refreshInterval * 1000);
            }
        }
    };


    public NativePatchManager(PatchParams patchParams) {

        // Delegates with the holder's fields, so patchParams must not be null.
        this(patchParams.activity, patchParams.type, patchParams.openId, patchParams.param, patchParams.extra);
    }

    public NativePatchManager(Activity activity, String type, String openId, int param, int extra) {
        // Boolean.parseBoolean is true only for the text "true" in any case, so a missing SHOW_LOG
        // entry leaves debugLog false.
        String showLog = AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG");
        debugLog = Boolean.parseBoolean(showLog);
        // 初始化广告基础资料
        init(activity, type, openId, param, extra);

        // 初始化原生贴片广告坐标位置
        loadPosition();
        // 尺寸
        loadSize();
        // 轮播时间
        // 定时刷新
        loadRefreshInterval();


        // The load steps above must finish before this point because the layout params read
        // widthDp, heightDp and mPositionBean.
        container = new FrameLayout(activity);
        // 设置容器的布局参数
        FrameLayout.LayoutParams layoutParams;
        // A positive width with a positive height gives a fixed box, e.g. "320*50" gives 320x50 dp
        // converted to pixels. A positive width alone gives a fixed width and wrapped height.
        // Otherwise both sides wrap, even if a height is set.
        if (0 < widthDp) {
            if (0 < heightDp) {
                layoutParams = new FrameLayout.LayoutParams(
                        DensityUtils.dp2px(activity, widthDp),
                        DensityUtils.dp2px(activity, heightDp));
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        DensityUtils.dp2px(activity, widthDp),
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // Gravity and the four margins come from the position bean read in loadPosition.
        layoutParams.gravity = mPositionBean.getGravity();  // 设置位置
        layoutParams.topMargin = mPositionBean.getTopMargin();
        layoutParams.bottomMargin = mPositionBean.getBottomMargin();
        layoutParams.leftMargin = mPositionBean.getLeftMargin();
        layoutParams.rightMargin = mPositionBean.getRightMargin();
        // 设置给容器
        container.setLayoutParams(layoutParams);

        // Adding straight to the decor view overlays the container on the whole window rather than
        // inside the activity's content layout.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(container);
    }

    /**
     * 初始化原生贴片广告坐标位置
     */
    public final void loadPosition() {
        // The key is suffixed with mParam, so each param has its own entry, e.g. param 1 reads
        // native_patch_position_1.
        String metaName = "native_patch_position_" + mParam;
        super.mPositionBean = initPosition(mActivity.get(), metaName);
        LogUtils.e(TAG, "'原生贴片广告'(param=" + mParam + ") 位置:" + super.mPositionBean.toString());
    }

    /**
     * 初始化原生贴片广告尺寸
     */
    public final void loadSize() {
        String metaName = "native_patch_size_" + mParam;
        LogUtils.e(TAG, "initSize---metaName:" + metaName);
        String metaValue = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), metaName);
        // A missing or empty value only logs; widthDp and heightDp keep their current values.
        if (TextUtils.isEmpty(metaValue)) {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性不能为空");
        } else if (metaValue.contains("*")) {
            // The value is width*height in dp; '*' is escaped because split takes a regex, and
            // Integer.parseInt throws NumberFormatException on non-numeric parts.
            String[] split = metaValue.split("\\*");
            widthDp = Integer.parseInt(split[0]);
            heightDp = Integer.parseInt(split[1]);
        } else {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性配置错误: 宽高必须以'*'分隔");
        }
        LogUtils.e(TAG, "'原生贴片广告'(param=" + mParam + ") 尺寸(dp) width:" + widthDp + ", height:" + heightDp);
    }

    /**
     * 初始化原生贴片广告轮播时间间隔
     */
    public final void loadRefreshInterval() {
        String metaName = "native_patch_refresh_interval_" + mParam;
        LogUtils.e(TAG, "initRefreshInterval---metaName:" + metaName);
        String metaValue = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), metaName);
        // A missing value gives 0; only a positive value turns refresh on, e.g. "30" means a 30
        // second period, while 0 or negative leaves refreshEnabled as it was.
        refreshInterval = TextUtils.isEmpty(metaValue) ? 0 : Integer.parseInt(metaValue);
        if (refreshInterval > 0) {
            refreshEnabled = true;
        }
        LogUtils.e(TAG, "'原生贴片广告'轮播时间间隔(s): " + refreshInterval);
    }

    @Override
    public boolean showAd() {
        // If mActivity no longer yields an activity, the show fails before any other check.
        if (null == mActivity.get()) {
            LogUtils.e(TAG, "activity对象为空，'原生贴片广告'展示失败");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'原生Banner广告'展示失败");
            }
            return false;
        }

        // openId数据尚未请求到时不展示广告
        if (!canShow) {
            // canShow comes from the base class; until it is true every show is rejected and
            // reported to mListener.
            LogUtils.e(TAG, "'openId'数据还未请求到，'原生贴片广告'展示失败");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'原生贴片广告'展示失败");
            }
            return false;
        }

        // 启动定时任务
        if (!refreshScheduled) {
            // The timer is armed here, before the timing and quota gates, so refresh starts even
            // when this first call is later rejected.
            refreshHandler.removeCallbacks(refreshRunnable);
            if (refreshEnabled) {
                refreshHandler.postDelayed(refreshRunnable, refreshInterval * 1000);
                refreshScheduled = true;
            }
            LogUtils.e(TAG, "loadAd---启动定时任务");
        }

        // interval and blankTime are in seconds and converted to milliseconds in the checks below.
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        // 时间间隔，不满足展示要求
        long now = System.currentTimeMillis();
        // The blank window counts from initTime set in initAd, e.g. blankTime 10 rejects any call
        // within 10000 ms after initAd.
        if (now - initTime < blankTime * 1000L) {
            LogUtils.e(TAG, "空白时间内不允许展示广告");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }

        // Minimum gap between attempts, e.g. interval 30 with lastShowTime 100000 rejects a call
        // at 120000 because 20000 < 30000.
        if (now - lastShowTime < interval * 1000) {
            String desc = "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用";
            LogUtils.e(TAG, desc, debugLog);
            if (null != mListener) {
                mListener.onAdFailed(mParam, desc);
            }
            return false;
        }

        // Recorded before the free, limit and rate checks, so a call rejected by those still
        // restarts the interval window.
        lastShowTime = now;

        // The key holds the current day and mParam, so counts in the wd_share preferences are kept
        // per day and per param.
        String key = WdUtils.getCurrentDay() + "_native_patch_" + mParam;
        int showCount = (Integer) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        int showLimit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + showLimit);
        // A bean flagged free is reported as a misconfigured openId and never shown.
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查'openId'是否正确配置");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,请检查'openId'是否正确配置");
            }
            return false;
        }
        // 展示次数达到上限，不再展示广告
        else if (showCount >= showLimit && showLimit != -1) {
            // A showLimit of -1 disables the daily cap; otherwise, with limit 5, a call finding
            // showCount 5 is rejected.
            LogUtils.e(TAG, "展示次数已达上限，'原生贴片广告'展示失败---已展示次数:" + showCount);
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'原生贴片广告'展示失败");
            }
            return false;
        }

        // 展示概率不满足条件
        float showRate = mAdBean.getShowRate();
        // WdUtils.rate decides from showRate whether this call proceeds; a miss is reported as a
        // failure.
        boolean isHit = WdUtils.rate(showRate);
        if (!isHit) {
            LogUtils.e(TAG, "本次不展示'原生贴片广告'---展示概率:" + showRate);
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999994,本次不展示'原生贴片广告'");
            }
            return false;
        }

        // 已展示次数自增1
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, showCount + 1);

        // The count was stored before the delayed show runs, so it counts accepted attempts even
        // if the show itself later fails.
        LogUtils.e(TAG, "showAd方法调用成功");

        // 展示延迟时间
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", debugLog);
        // delayHandler is created only in initAd, so initAd must have run before a show reaches
        // here; delayTime is in milliseconds.
        delayHandler.postDelayed(new ShowAdTask(this), delayTime);
        return true;
    }

    @Override
    public void initAd() {

        if (null == mActivity.get()) {
            LogUtils.e(TAG, "activity对象为空，'原生贴片广告'初始化失败");
            return;
        }

        // Starts the blank-time window checked in showAd; before this, initTime 0 lets that check
        // pass.
        initTime = System.currentTimeMillis();
        delayHandler = new Handler();
        // Loading is asynchronous; its outcome arrives through the listener in loadAd, not through
        // this method.
        loadAd();

    }

    @Override
    public void loadAd() {

        // The callbacks only update isAdReady and forward to mListener; showAd does not read
        // isAdReady.
        AdHelper.loadNative(new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int code, String msg) {
                isAdReady = false;
                LogUtils.e(TAG, "onAdFailedToLoad code:" + code + "," + msg);
                if (null != mListener) {
                    mListener.onAdFailed(mParam, code + "," + msg);
                }
            }

            @Override
            public void onAdLoaded() {
                LogUtils.e(TAG, "onAdLoaded");
                isAdReady = true;
                if (null != mListener) {
                    mListener.onAdReady(mParam);
                }
            }
        });
    }


    @Override
    public void destroyAd() {
        isAdReady = false;
        // Clearing pending refresh runs and refreshScheduled lets a later showAd arm the timer
        // again.
        if (null != refreshHandler) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshScheduled = false;
        if (null != delayHandler) {
            // A null token removes every pending callback and message, including all queued
            // ShowAdTask instances.
            delayHandler.removeCallbacksAndMessages(null);
        }
        // Detaches the container from the decor view; nothing in this class adds it back.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        AdHelper.closeNative();
    }

    @Override
    public void closePatch() {
        // Unlike destroyAd, this keeps the container attached and leaves queued ShowAdTask posts
        // in delayHandler, only stopping refresh and emptying the container.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshScheduled = false;
        AdHelper.closeNative();
        container.removeAllViews();
        LogUtils.e(TAG, "close");
        if (null != mListener) {
            mListener.onAdClose(mParam);
        }
    }

    /**
     * Static nested class holding an explicit manager reference; it forwards AdHelper show
     * callbacks to mListener with mParam, while onAdImpression only logs.
     */
    public static class PatchShowListener implements GameAdShowListener {
        public final NativePatchManager outerInstance;

        public PatchShowListener(NativePatchManager instance) {
            this.outerInstance = instance;
        }


        @Override
        public void onShow() {
            LogUtils.e(TAG, "onShow");
            if (null != outerInstance.mListener) {
                outerInstance.mListener.onAdShow(outerInstance.mParam);
            }
        }

        @Override
        public void onShowFailed(int code, String msg) {
            LogUtils.e(TAG, "onShowFailed");
            if (null != outerInstance.mListener) {
                outerInstance.mListener.onAdFailed(outerInstance.mParam, code + "," + msg);
            }
        }

        @Override
        public void onClose() {
            LogUtils.e(TAG, "onClose");
            if (null != outerInstance.mListener) {
                outerInstance.mListener.onAdClose(outerInstance.mParam);
            }
        }

        @Override
        public void onClick() {
            LogUtils.e(TAG, "onClick");
            if (null != outerInstance.mListener) {
                outerInstance.mListener.onAdClick(outerInstance.mParam);
            }
        }

        @Override
        public void onAdImpression() {
            LogUtils.e(TAG, "onAdImpression");
        }
    }

    /**
     * Posted by showAd after the delay; it runs bindAndShow on delayHandler's looper.
     */
    public static class ShowAdTask implements Runnable {
        public final NativePatchManager outerInstance;

        public ShowAdTask(NativePatchManager instance) {
            this.outerInstance = instance;
        }


        @Override
        public void run() {
            bindAndShow(outerInstance);
        }
    }

    /**
     * Each call inflates a fresh pld_native_patch layout, and all view and layout ids are looked
     * up by resource name through ResourceUtils at run time.
     */
    public static void bindAndShow(final NativePatchManager instance) {
        final int layoutId = ResourceUtils.getLayoutId(instance.mActivity.get().getApplicationContext(), "pld_native_patch");
        final View patchContainerView = LayoutInflater.from(instance.mActivity.get()).inflate(layoutId, null, false);

        final int nativeAdContainerId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "native_layout");
        // The binder is built once, from the patch layout inflated on the first call, and kept on
        // the instance for later shows.
        if (null == instance.adViewBinder) {
            LogUtils.e(TAG, "null==viewBinder,初始化viewBinder");

            int titleId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_headline");
            int mediaId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_media");
            int descId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_body");
            int iconId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_app_icon");
            int callToActionId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_call_to_action");
            int sponsoredId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_advertiser");
            int ratingId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_rating");
            int likesId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "likes");
            int priceId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_price");
            int storeId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "ad_store");
            int downloadsId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "downloads");

            instance.adViewBinder = new GameNativeAdViewBinder.Builder(patchContainerView)
                    .titleId(titleId)
                    .mediaId(mediaId)
                    .descriptionId(descId)
                    .iconId(iconId)
                    .callToActionId(callToActionId)
                    .sponsoredId(sponsoredId)
                    .ratingId(ratingId)
                    .likesId(likesId)
                    .priceId(priceId)
                    .storeId(storeId)
                    .downloadsId(downloadsId)
                    .build();
        }

        // The ad view comes from pld_native via the native_layout id and is placed in the
        // container only when that lookup finds it.
        if (null == instance.adNativeView) {
            LogUtils.e(TAG, "null==adNativeView,初始化adNativeView");

            int nativeAdLayoutId = ResourceUtils.getLayoutId(instance.mActivity.get().getApplicationContext(), "pld_native");
            View nativeAdContainer = LayoutInflater.from(instance.mActivity.get()).inflate(nativeAdLayoutId, null, false);
            instance.adNativeView = nativeAdContainer.findViewById(nativeAdContainerId);
        }

        if (null != instance.adNativeView) {
            // Emptying first keeps a single ad view in the container across repeated shows.
            instance.container.removeAllViews();
            instance.container.addView(instance.adNativeView);
        }

        // A new PatchShowListener per show routes that show's callbacks to mListener.
        AdHelper.showNative(instance.adNativeView, instance.adViewBinder, new PatchShowListener(instance));

        int closeId = ResourceUtils.getViewId(instance.mActivity.get().getApplicationContext(), "close_image");
        // The close image is looked up in the patch layout inflated in this call; when present,
        // clicking it runs closePatch.
        ImageView closeImage = patchContainerView.findViewById(closeId);
        if (null != closeImage) {
            LogUtils.e(TAG, "null != closeImage");
            closeImage.setOnClickListener(new PatchCloseClickListener(instance));
        }
    }

    /**
     * Bridges a click on the close image to closePatch on the held manager.
     */
    public static class PatchCloseClickListener implements View.OnClickListener {
        public final NativePatchManager outerInstance;

        public PatchCloseClickListener(NativePatchManager instance) {
            this.outerInstance = instance;
        }

        @Override
        public void onClick(View view) {
            outerInstance.closePatch();
        }
    }

    /**
     * Plain holder for the five arguments that the one-argument constructor passes on.
     */
    public static class PatchParams {

        public Activity activity;
        public String type;
        public String openId;
        public int param;
        public int extra;
    }
}
