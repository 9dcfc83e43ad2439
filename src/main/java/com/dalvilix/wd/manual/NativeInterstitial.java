/*
 * Shows a native ad as an interstitial over the current activity. The constructor attaches a
 * hidden dimming mask and a centred container to the window's decor view. initAd starts the blank
 * period, creates the Handler and loads an ad, whose outcome sets isAdReady and reaches the
 * listener. showAd passes a call through several gates (live activity, canShow, blank period,
 * interval, free flag, daily count, rate check), saves the new count and posts a ShowRunnable
 * after the configured delay. That runnable calls showNativeAd, which binds and reveals the ad;
 * closing hides the overlay and closes the ad in the SDK.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.utils.ScreenUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WInterstitialListener;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.InterstitialWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;

public class NativeInterstitial extends InterstitialWrapper{

    private static final String LOG_TAG = "NativeInterstitialManager";

    /**
     * maskLayout is a full-window translucent layer, and adContainer sits centred above it and
     * holds the native ad view; both are attached in the constructor and start hidden or empty.
     */
    public FrameLayout adContainer, maskLayout;

    /**
     * Set by initAd; showAd refuses to show until blankTime seconds have passed since this moment.
     */
    public long initTime;
    public long lastShowTime;
    /**
     * Both are built on the first showNativeAd call and reused on later shows.
     */
    public GameNativeAdViewBinder nativeViewBinder;
    public GameNativeAdView nativeAdView;

    /**
     * Created in initAd; showAd posts delayed displays to it, so initAd must run before showAd.
     */
    public Handler handler;
    /**
     * Only passed to the delay log line in showAd.
     */
    public boolean showLog;

    /**
     * Runs on the handler once showAd's delay has elapsed; it is static and takes the instance so
     * ShowRunnable can call it. If the activity is gone it returns without notifying the listener.
     */
    public static void showNativeAd(NativeInterstitial ni) {
        if (ni.mActivity.get() == null) {
            LogUtils.e(LOG_TAG, "activity\u5bf9\u8c61\u4e3a\u7a7a\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u65e0\u6cd5\u5c55\u793a");
            return;
        }

        // Layouts and view ids are looked up from their resource names through ResourceUtils
        // rather than from compiled constants.
        int layoutId = ResourceUtils.getLayoutId(ni.mActivity.get().getApplicationContext(), "pld_native_interstitial");
        View view = LayoutInflater.from(ni.mActivity.get()).inflate(layoutId, null, false);

        // The binder maps each SDK asset slot (title, icon, media, price and so on) to a view id
        // in the inflated layout; it is built once and kept for later shows.
        if (null == ni.nativeViewBinder) {
            LogUtils.e(LOG_TAG,"null==viewBinder,\u521d\u59cb\u5316viewBinder");
            int titleId = ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(), "ad_headline") ;
            int iconId = ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_app_icon") ;
            int callToActionId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_call_to_action") ;
            int descriptionId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_body") ;
            int mediaId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_media") ;
            int sponsoredId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_advertiser") ;
            int ratingId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_rating") ;
            int likesId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"likes") ;
            int priceId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_price") ;
            int storeId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"ad_store") ;
            int downloadsId =  ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"downloads") ;
            ni.nativeViewBinder = new GameNativeAdViewBinder.Builder(view)
                    .titleId(titleId)
                    .iconId(iconId)
                    .callToActionId(callToActionId)
                    .descriptionId(descriptionId)
                    .mediaId(mediaId)
                    .sponsoredId(sponsoredId)
                    .ratingId(ratingId)
                    .likesId(likesId )
                    .priceId(priceId)
                    .storeId(storeId)
                    .downloadsId(downloadsId)
                    .build();
        }

        // The ad view comes from its own layout and is cached; findViewById can return null when
        // the id is absent, which the next check guards.
        if (null == ni.nativeAdView){
            LogUtils.e(LOG_TAG,"null==adNativeView,\u521d\u59cb\u5316adNativeView");
            int nativeLayoutId = ResourceUtils.getLayoutId(ni.mActivity.get().getApplicationContext(), "pld_native");
            View nativeContainer = LayoutInflater.from(ni.mActivity.get()).inflate(nativeLayoutId, null, false);
            ni.nativeAdView = nativeContainer.findViewById(ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(),"native_layout"));
        }

        // Replaces whatever the container held and reveals the mask before the SDK draws the ad.
        if (null != ni.nativeAdView){
            ni.adContainer.removeAllViews();
            ni.adContainer.addView(ni.nativeAdView);
            ni.maskLayout.setVisibility(View.VISIBLE);
        }

        // The SDK renders into nativeAdView using the binder, and display events come back through
        // a new AdShowListener tied to this instance.
        AdHelper.showNative(ni.nativeAdView, ni.nativeViewBinder, new AdShowListener(ni));

        // If the close image is not found, no close handler is set here.
        ImageView closeImage = view.findViewById(ResourceUtils.getViewId(ni.mActivity.get().getApplicationContext(), "close_image"));
        if (null != closeImage){
            closeImage.setOnClickListener(new NativeInterstitialCloseClickListener(ni));
        }
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(LOG_TAG, "activity\u5bf9\u8c61\u4e3a\u7a7a\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u5c55\u793a\u5931\u8d25");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,activity\u5bf9\u8c61\u4e3a\u7a7a\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u5c55\u793a\u5931\u8d25");
            }
            return false;
        }

        if (!canShow) {
            LogUtils.e(LOG_TAG, "'openId'\u6570\u636e\u8fd8\u672a\u8bf7\u6c42\u5230\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u5c55\u793a\u5931\u8d25");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,'openId'\u6570\u636e\u8fd8\u672a\u8bf7\u6c42\u5230\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u5c55\u793a\u5931\u8d25");
            }
            return false;
        }

        // Interval and blank time are in seconds and are multiplied to milliseconds; with
        // blankTime 30 and initAd at t=0, any call before t=30000 ms fails, and with interval 60
        // and a last show at t=100000, calls before t=160000 fail.
        int intervalTime = mAdBean.getInterval();
        long currentTime = System.currentTimeMillis();
        long blankTime = mAdBean.getBlankTime();
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(LOG_TAG, "\u7a7a\u767d\u65f6\u95f4\u5185\u4e0d\u5141\u8bb8\u5c55\u793a\u5e7f\u544a");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,\u7a7a\u767d\u65f6\u95f4\u5185\u4e0d\u5141\u8bb8\u5c55\u793a\u5e7f\u544a");
            }
            return false;
        }
        if (currentTime - lastShowTime < intervalTime * 1000){
            LogUtils.e(LOG_TAG, "\u95f4\u9694\u65f6\u95f4\u4e0d\u591f" + intervalTime + "\u79d2\uff0c\u8c03\u7528\u8fc7\u4e8e\u9891\u7e41\uff0c\u6b64\u6b21\u4e0d\u8c03\u7528");
            if (null != mListener){
                mListener.onAdFailed(mParam, "\u95f4\u9694\u65f6\u95f4\u4e0d\u591f" + intervalTime + "\u79d2\uff0c\u8c03\u7528\u8fc7\u4e8e\u9891\u7e41\uff0c\u6b64\u6b21\u4e0d\u8c03\u7528");
            }
            return false;
        }
        // Updated before the remaining gates, so a later rejection by the free flag, count or rate
        // still restarts the interval.
        lastShowTime = currentTime ;

        // The count key is the day string, a fixed infix and the param, so counts are kept apart
        // per param and start again from the default on a new day string; param 5 gives
        // "<day>_native_interstitial_5".
        String todayStr = WdUtils.getCurrentDay();
        String PRE_NATIVE_INTERSTITIAL = "_native_interstitial_";
        String preNativeInterstitial = todayStr + PRE_NATIVE_INTERSTITIAL + mParam;
        // Read from the wd_share preferences, with 0 used when the key is absent.
        int nativeInterstitialCount = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share", preNativeInterstitial, 0);
        int nativeInterstitialLimit = mAdBean.getShowLimit();
        LogUtils.e(LOG_TAG, "showAd---openId:" + mOpenId + ", limit:" + nativeInterstitialLimit);
        // An ad bean flagged as free rejects every show.
        if (mAdBean.isFree()) {
            LogUtils.e(LOG_TAG, "\u8bf7\u68c0\u67e5'openId'\u662f\u5426\u6b63\u786e\u914d\u7f6e");
            if (null != mListener) {
                mListener.onAdFailed(mParam, "9999992,\u8bf7\u68c0\u67e5'openId'\u662f\u5426\u6b63\u786e\u914d\u7f6e");
            }
            return false;
        }
        // A limit of -1 means unlimited; otherwise a show is allowed while the count is below the
        // limit, so limit 3 allows counts 0, 1 and 2.
        if (nativeInterstitialCount < nativeInterstitialLimit || -1 == nativeInterstitialLimit){

        } else {
            LogUtils.e(LOG_TAG, "\u5c55\u793a\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u5c55\u793a\u5931\u8d25---\u5df2\u5c55\u793a\u6b21\u6570:" + nativeInterstitialCount );
            if (null != mListener){
                mListener.onAdFailed(mParam, "9999993,\u5c55\u793a\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u5c55\u793a\u5931\u8d25");
            }
            return false;
        }

        float nativeInterstitialRate = mAdBean.getShowRate();
        // When WdUtils.rate returns false for the configured rate, the call is rejected and the
        // count is left unchanged.
        if (!WdUtils.rate(nativeInterstitialRate)){
            LogUtils.e(LOG_TAG, "\u672c\u6b21\u4e0d\u5c55\u793a'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'---\u5c55\u793a\u6982\u7387:" + nativeInterstitialRate);
            if (null != mListener){
                mListener.onAdFailed(mParam, "9999994,\u672c\u6b21\u4e0d\u5c55\u793a'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'");
            }
            return false;
        }

        // The count is saved when the show is scheduled, before the SDK reports anything, so a
        // later display failure still counts toward the daily limit.
        nativeInterstitialCount++;
        SharedPrefsUtils.put(mActivity.get(), "wd_share", preNativeInterstitial, nativeInterstitialCount);
        LogUtils.e(LOG_TAG, "showAd\u65b9\u6cd5\u8c03\u7528\u6210\u529f");
        int nativeInterstitialDelayTime = mAdBean.getDelayTime();
        LogUtils.e(LOG_TAG, "\u5ef6\u8fdf\u65f6\u95f4\uff1a" + nativeInterstitialDelayTime + "\u6beb\u79d2", showLog);
        // The delay is taken as milliseconds by postDelayed; returning true means only that the
        // display is scheduled, and its outcome arrives through the listener.
        handler.postDelayed(new ShowRunnable(this), nativeInterstitialDelayTime);
        return true ;
    }

    @Override
    public void initAd() {
        if (mActivity.get() == null) {
            LogUtils.e(LOG_TAG, "activity\u5bf9\u8c61\u4e3a\u7a7a\uff0c'\u539f\u751f\u63d2\u5c4f\u5e7f\u544a'\u521d\u59cb\u5316\u5931\u8d25");
            return;
        }

        initTime = System.currentTimeMillis();
        handler = new Handler();

        loadAd();
    }

    @Override
    public void destroyAd() {
        isAdReady = false;
        AdHelper.closeNative();
    }

    @Override
    public void loadAd() {
        AdHelper.loadNative(new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int code, String msg) {
                isAdReady = false;
                LogUtils.e(LOG_TAG, "onAdFailedToLoad code:" + code + "," + msg);
                if (null != NativeInterstitial.this.mListener) {
                    NativeInterstitial.this.mListener.onAdFailed(NativeInterstitial.this.mParam, code + "," + msg);
                }
            }

            @Override
            public void onAdLoaded() {
                LogUtils.e(LOG_TAG, "onAdLoaded");
                isAdReady = true;
                if (null != NativeInterstitial.this.mListener) {
                    NativeInterstitial.this.mListener.onAdReady(NativeInterstitial.this.mParam);
                }
            }
        });
    }


    @Override
    public void closeNativeInterstitialAd() {
        adContainer.removeAllViews();
        maskLayout.setVisibility(View.GONE);
        LogUtils.e(LOG_TAG , "close");
        if (null != mListener) {
            mListener.onAdClose(mParam);
        }
        AdHelper.closeNative();
    }

    // Accessors used by the show listener, which cannot reach the inherited fields directly
    public static WInterstitialListener getListenerOnShow(NativeInterstitial ni) {
        // The On and For variants return the same fields; AdShowListener uses the On variant for
        // its null check and the For variant for the call.
        return ni.mListener;
    }

    public static int getParamOnShow(NativeInterstitial ni) {
        return ni.mParam;
    }

    public static WInterstitialListener getListenerForShow(NativeInterstitial ni) {
        return ni.mListener;
    }

    public static WInterstitialListener getListenerOnShowFailed(NativeInterstitial ni) {
        return ni.mListener;
    }

    public static int getParamOnShowFailed(NativeInterstitial ni) {
        return ni.mParam;
    }

    public static WInterstitialListener getListenerForShowFailed(NativeInterstitial ni) {
        return ni.mListener;
    }

    public static WInterstitialListener getListenerOnClose(NativeInterstitial ni) {
        return ni.mListener;
    }

    public static int getParamOnClose(NativeInterstitial ni) {
        return ni.mParam;
    }

    public static WInterstitialListener getListenerForClose(NativeInterstitial ni) {
        return ni.mListener;
    }

    public static WInterstitialListener getListenerOnClick(NativeInterstitial ni) {
        return ni.mListener;
    }

    public static int getParamOnClick(NativeInterstitial ni) {
        return ni.mParam;
    }

    public static WInterstitialListener getListenerForClick(NativeInterstitial ni) {
        return ni.mListener;
    }


    /**
     * Unpacks InitParams field by field into the main constructor.
     */
    public NativeInterstitial(InitParams initParams) {
        this(InitParams.getActivity(initParams), InitParams.getType(initParams), InitParams.getOpenId(initParams), InitParams.getParam(initParams), InitParams.getExtra(initParams));
    }

    public NativeInterstitial(Activity activity, String type, String openId, int param, int extra) {
        // Boolean.parseBoolean gives true only for "true" ignoring case, so a missing or other
        // meta-data value gives false.
        showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));
        init(activity, type, openId, param, extra);

        // The mask covers the whole window with black at about half alpha (0x80) and, being
        // clickable, consumes taps so they do not reach the views below.
        maskLayout = new FrameLayout(activity);
        maskLayout.setClickable(true);
        FrameLayout.LayoutParams maskLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        maskLayout.setLayoutParams(maskLp);
        maskLayout.setBackgroundColor(Color.parseColor("#80000000"));
        maskLayout.setVisibility(View.GONE);

        int[] screenSize = ScreenUtils.getScreenSize(activity.getApplicationContext());
        // Width is the shorter screen side so the ad fits in either orientation; a 1080x2400
        // screen gives 1080 px.
        int adWidth = Math.min(screenSize[0], screenSize[1]);
        LogUtils.e(LOG_TAG, "ScreenSize, width:" + screenSize[0] + ", height:" + screenSize[1]);
        LogUtils.e(LOG_TAG, "ScreenSize, 1dp=" + DensityUtils.dp2px(activity.getApplicationContext(), 1.0F));
        adContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams adLp = new FrameLayout.LayoutParams(adWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        adLp.gravity = Gravity.CENTER;
        adContainer.setLayoutParams(adLp);

        // The mask is added before the container so the container is drawn above it; both stay
        // attached for the life of the instance.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.addView(maskLayout);
        rootView.addView(adContainer);
    }

    /**
     * Plain holder for constructor arguments whose static getters are read by the one-argument
     * constructor.
     */
    public static class InitParams {
        public Activity activity;
        public String type;
        public String openId;
        public int param;
        public int extra;

        public static Activity getActivity(InitParams ip) {
            return ip.activity;
        }

        public static String getType(InitParams ip) {
            return ip.type;
        }

        public static String getOpenId(InitParams ip) {
            return ip.openId;
        }

        public static int getParam(InitParams ip) {
            return ip.param;
        }

        public static int getExtra(InitParams ip) {
            return ip.extra;
        }
    }

}
