/*
 * Base for a WD SDK binding that keeps the application context, a weak reference to the current
 * activity and the init and pay listeners. Subclasses get setup through two hooks:
 * initSDKApplication runs from initApplication, which belongs in Application.onCreate, and
 * initSDKActivity runs later from initActivity. The destroy methods clear cached ads by wrapper
 * class through BaseAdWrapper.destroyAds. Subclasses supply the ad wrappers, payment, permissions,
 * events and lifecycle handling.
 */
package com.dalvilix.wd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dalvilix.wd.grant.PermissionsResultAction;
import com.dalvilix.wd.listener.WBaseListener;
import com.dalvilix.wd.listener.WInitListener;
import com.dalvilix.wd.listener.WPayListener;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.dalvilix.wd.wrapper.BaseAdWrapper;
import com.dalvilix.wd.wrapper.InterstitialWrapper;
import com.dalvilix.wd.wrapper.PatchWrapper;
import com.dalvilix.wd.wrapper.RewardVideoWrapper;

import java.lang.ref.WeakReference;

/**
 * WD SDK的接入基类：保存Application context、当前Activity、游戏的初始化与支付回调
 */
public abstract class BaseWdSDKWrapper {

    protected Context mContext;
    /**
     * Weak, so holding this object does not keep a finished activity from being collected; get()
     * may return null.
     */
    protected WeakReference<Activity> mActivity;
    protected WInitListener mInitListener;
    protected WPayListener mPayListener;
    /**
     * This class never sets these flags.
     */
    protected boolean mHasInitApplication;
    protected boolean mHasInitActivity;

    /**
     * 在游戏的Application.onCreate中调用
     */
    public void initApplication(Application application, boolean debug) {
        mContext = application.getApplicationContext();
        // mContext is assigned first so the subclass hook can already use it.
        initSDKApplication(application, debug);
    }

    /**
     * 由WD.initActivity调用
     */
    public void initActivity(Activity activity, WInitListener listener) {
        // The activity and listener are stored before the hook so initSDKActivity can read
        // mActivity and report through mInitListener.
        mActivity = new WeakReference<>(activity);
        mInitListener = listener;
        initSDKActivity();
    }

    public void onBannerDestroy(Activity activity) {
        BaseAdWrapper.destroyAds(activity, BannerWrapper.class);
    }

    public void onInterstitialAdDestroy(Activity activity) {
        BaseAdWrapper.destroyAds(activity, InterstitialWrapper.class);
    }

    public void onInterstitialAd2Destroy(Activity activity) {
        // Destroys the same InterstitialWrapper ads as onInterstitialAdDestroy.
        BaseAdWrapper.destroyAds(activity, InterstitialWrapper.class);
    }

    public void onRewardVideoDestroy(Activity activity) {
        BaseAdWrapper.destroyAds(activity, RewardVideoWrapper.class);
    }

    /**
     * 原生Banner是BannerWrapper，原生贴片（PatchWrapper）同属原生Banner类
     */
    public void onNativeBannerDestroy(Activity activity) {
        // Both wrapper kinds are destroyed, banners first.
        BaseAdWrapper.destroyAds(activity, BannerWrapper.class);
        BaseAdWrapper.destroyAds(activity, PatchWrapper.class);
    }

    public void onNativeInterstitialAdDestroy(Activity activity) {
        BaseAdWrapper.destroyAds(activity, InterstitialWrapper.class);
    }

    /**
     * Ad factories, one per ad kind; native banners come back as BannerWrapper and native
     * interstitials as InterstitialWrapper.
     */
    public abstract BannerWrapper getBannerWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener);

    public abstract InterstitialWrapper getInterstitialWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener);

    public abstract BannerWrapper getNativeBannerWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener);

    public abstract InterstitialWrapper getNativeInterstitialWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener);

    public abstract PatchWrapper getNativePatchWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener);

    public abstract RewardVideoWrapper getRewardVideoWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener);

    public abstract void firebaseEvent(String eventId, String eventDesc, String eventType);

    public abstract void getPermissions(Activity activity, PermissionsResultAction permissionsResultAction);

    public abstract String[] getPermissionsArrays();

    public abstract String getSdkVersion();

    public abstract String getSomeData();

    public abstract String getWaterFallSetting(int type, String tStatement);

    public abstract void initPay(Activity activity, WPayListener wPayListener);

    /**
     * Runs from initActivity once mActivity and mInitListener are set.
     */
    public abstract void initSDKActivity();

    /**
     * Runs from initApplication once mContext is set.
     */
    public abstract void initSDKApplication(Application application, boolean debug);

    public abstract void onCreate(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onQuitGame(Activity activity);

    /**
     * Takes the arguments Activity.onRequestPermissionsResult receives.
     */
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void pay(Activity activity, String productId, String productDesc, int amount, int param);

    public abstract void reportEvent(String target, String action, String value);

    public abstract void setPersonalizedAd(boolean flag);

    public abstract void showCustomerService(Activity activity);

    public abstract void jump2Market(Activity activity);
}
