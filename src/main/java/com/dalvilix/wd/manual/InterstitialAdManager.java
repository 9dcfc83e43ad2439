/*
 * Handles one interstitial placement with the same show gates and per-day counter as the float
 * manager, but also tracks load state. loadAd clears isAdReady, and the shared adLoadListener sets
 * it from the SDK result without telling mListener. showAd checks the gates, counts the show and
 * posts an InterstitialShowTask. When the task fires, showInterstitialAd asks AdHelper whether an
 * ad is ready; if not, it reports failure and starts a reload instead of showing. initAd must come
 * before showAd, which posts to the Handler that initAd creates.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.os.Handler;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WInterstitialListener;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.InterstitialWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;

public class InterstitialAdManager extends InterstitialWrapper {

    // 初始化广告时间戳
    public long initTimeMillis;
    // 上次广告展示时间戳
    public long lastShowTime;
    // 延迟展示
    public Handler handler;
    // 日志开关
    public boolean logEnabled;

    public InterstitialAdManager(Activity act, String type, String openId, int param, int extra) {

        super();

        logEnabled = Boolean.parseBoolean(AppUtils.getApplicationMetaData(act.getApplicationContext(),"SHOW_LOG"));

        init(act,type,openId,param,extra);
    }

    // 供展示回调类访问监听器
    public static WInterstitialListener listenerOf(InterstitialAdManager manager) {
        return manager.mListener;
    }

    public static int paramOf(InterstitialAdManager manager) {
        return manager.mParam;
    }

    @Override
    public void destroyAd() {
        // Releases the SDK's interstitial without needing the activity.
        AdHelper.destroyInterstitial();
    }

    @Override
    public void initAd() {
        // 初始化成功时间
        initTimeMillis = System.currentTimeMillis();
        // A Handler built with no arguments binds to the calling thread's Looper;
        // InterstitialShowTask runs on that thread.
        handler = new Handler();
        // 拉取广告
        loadAd();
    }

    @Override
    public void loadAd() {
        // The flag is cleared before the request, so it stays false until onAdLoaded sets it;
        // showInterstitialAd checks AdHelper.isInterstitialReady, not this flag.
        isAdReady = false;
        AdHelper.loadInterstitial(mActivity.get(), adLoadListener);
    }

    /**
     * One listener instance is reused for every load; its results only log and set isAdReady, and
     * mListener is never told.
     */
    public GameAdLoadListener adLoadListener = new GameAdLoadListener() {
        @Override
        public void onAdLoaded() {
            LogUtils.e("InterstitialManager", "Interstitial onAdLoaded");
            isAdReady = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String message) {
            LogUtils.e("InterstitialManager", "onAdFailedToLoad:" + errorCode + "," + message);
            isAdReady = false;
        }
    };

    @Override
    public boolean showAd() {
        // 判空
        if (mActivity.get() == null){
            LogUtils.e("InterstitialManager", "activity对象为空，'插屏广告'展示失败");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,activity对象为空，'插屏广告'展示失败");
            }
            return false;
        }
        if (!canShow){
            LogUtils.e("InterstitialManager", "'openId'数据还未请求到，'插屏广告'展示失败");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,'openId'数据还未请求到，'插屏广告'展示失败");
            }
            return false;
        }
        // Same gate order as the float manager: lastShowTime is set before the free, limit and
        // rate checks, so those refusals still restart the interval.
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        // 当前时间
        long currentTimeMillis = System.currentTimeMillis();
        // blankTime is in seconds; with blankTime 30, calls within 30000 ms of initAd are refused.
        if (currentTimeMillis - initTimeMillis < blankTime * 1000l){
            LogUtils.e("InterstitialManager", "空白时间内不允许展示广告");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        if (currentTimeMillis - lastShowTime < interval * 1000){
            LogUtils.e("InterstitialManager", "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用",logEnabled);
            if (mListener != null){
                mListener.onAdFailed(mParam,"间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        lastShowTime = currentTimeMillis;
        // The "_interstitial_" part keeps this daily count apart from the float count for the same
        // mParam and day.
        String key = WdUtils.getCurrentDay() + "_interstitial_" + mParam;
        // 已经展示次数
        int showNum = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share" ,key,0);
        // 每日限制次数
        int limit = mAdBean.getShowLimit();
        LogUtils.e("InterstitialManager", "showAd---openId:" + mOpenId + ", limit:" + limit);
        // 免费版不展示
        if (mAdBean.isFree()){
            LogUtils.e("InterstitialManager", "广告开关未打开或使用了错误的广告开关");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,广告开关未打开或使用了错误的广告开关");
            }
            return false;
        }
        // 达到每日上限则不展示，-1 表示不限次数
        if (showNum >= limit && limit != -1) {
            LogUtils.e("InterstitialManager", "展示次数已达上限，'插屏广告'展示失败---已展示次数:" + showNum);
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999993,展示次数已达上限，'插屏广告'展示失败");
            }
            return false;
        }
        // 根据概率判断是否展示
        float rate = mAdBean.getShowRate();
        if (!WdUtils.rate(rate)) {
            LogUtils.e("InterstitialManager", "本次不展示'插屏广告'---展示概率:" + rate);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999994,本次不展示'插屏广告'");
            }
            return false;
        }
        // 增加展示次数
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, ++showNum);
        LogUtils.e("InterstitialManager", "showAd方法调用成功");
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e("InterstitialManager", "延迟时间：" + delayTime + "毫秒",logEnabled);
        // 延迟显示
        handler.postDelayed(new InterstitialShowTask(this),delayTime);
        return true;
    }

    public static void showInterstitialAd(InterstitialAdManager manager) {
        // Readiness is checked when the task fires, after the delay. If no ad is ready, failure is
        // reported and a new load starts, but nothing is shown; a later showAd call is needed.
        if(!AdHelper.isInterstitialReady()){
            LogUtils.e("InterstitialManager", "Interstitial ad is not ready,reload!");
            if (manager.mListener != null) {
                manager.mListener.onAdFailed(manager.mParam, "9999992,广告还未加载完成，'插屏广告'展示失败");
            }
            manager.loadAd();
            return;
        }
        LogUtils.e("InterstitialManager", "Interstitial ad is ready to show!");
        // Each show gets a new InterstitialShowListener bound to this manager.
        AdHelper.showInterstitial(manager.mActivity.get(),new InterstitialShowListener(manager));
    }

}
