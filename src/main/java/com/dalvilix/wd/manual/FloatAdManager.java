/*
 * Handles a floating icon ad for one placement. The constructor reads the log switch, runs the
 * wrapper's init, loads the saved position and turns its pixel margins into fractions of the
 * screen. initAd records the start time, creates the Handler and starts a load whose result goes
 * to mListener. showAd checks a chain of gates, adds one to a per-day counter in shared
 * preferences, and posts a FloatShowTask after the configured delay; that task calls showFloatAd,
 * whose FloatShowListener sends show events back to the same mListener. initAd must run before
 * showAd, because showAd posts to the handler that initAd creates.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.ScreenUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WBannerListener;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;

public class FloatAdManager extends BannerWrapper{

    // 初始化广告时间戳
    public long initTimeMillis;
    // 上次广告展示时间戳
    public long lastShowTime;
    // 延迟展示
    public Handler handler;
    // 横向位置
    public double offsetX;
    // 纵向位置
    public double offsetY;
    // 日志开关
    public boolean logEnabled;

    /**
     * init runs first because loadPosition and the screen-size lookup read mActivity and mParam.
     */
    public FloatAdManager(Activity act, String type, String openId, int param, int extra) {

        super();

        // Boolean.parseBoolean gives true only for the string "true" in any letter case; null or
        // any other text leaves logging off.
        logEnabled = Boolean.parseBoolean(AppUtils.getApplicationMetaData(act.getApplicationContext(),"SHOW_LOG"));

        init(act,type,openId,param,extra);

        loadPosition();

        int[] screenSize = ScreenUtils.getScreenSize(mActivity.get().getApplicationContext());
        // The longer side is always taken as width and the shorter as height, whichever order
        // getScreenSize returns them in.
        int screenWidth = Math.max(screenSize[0] ,screenSize[1]);
        int screenHeight = Math.min(screenSize[0] ,screenSize[1]);

        int bottomMargin = mPositionBean.getBottomMargin();
        int leftMargin = mPositionBean.getLeftMargin();

        float horizontal;
        float vertical;
        // 判断系统方向
        if (isPortrait()){
            horizontal = screenHeight;
            vertical = screenWidth;
        }else {
            vertical = screenHeight;
            horizontal = screenWidth;
        }

        // The division is done in floating point, so the offsets are fractions of each axis rather
        // than pixels; showFloatAd sends them unchanged to AdHelper.
        offsetX = leftMargin / horizontal;
        offsetY = bottomMargin / vertical;
    }

    // 供展示回调类访问监听器
    public static WBannerListener listenerOf(FloatAdManager manager) {
        return manager.mListener;
    }

    /**
     * FloatShowListener uses this to tag each callback with this manager's mParam.
     */
    public static int paramOf(FloatAdManager manager) {
        return manager.mParam;
    }

    public final void loadPosition(){
        // The key includes mParam, so each placement keeps its own margins; for example, mParam 3
        // reads "waterfall_float_icon_position_3".
        mPositionBean = initPosition(mActivity.get(),"waterfall_float_icon_position_" + mParam);
        LogUtils.e("FloatManager", "'FLOAT广告'(param=" + mParam + ") 位置:" + mPositionBean.toString());
    }

    /**
     * Reads the activity's configuration at call time; any value other than portrait, including
     * undefined, counts as landscape.
     */
    public final boolean isPortrait(){
        Configuration configuration = this.mActivity.get().getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        boolean isPortrait =  ori == Configuration.ORIENTATION_PORTRAIT;
        LogUtils.e("FloatManager","isPortrait=" + isPortrait);
        return isPortrait;
    }

    @Override
    public void closeBanner() {
        AdHelper.closeFloat(mActivity.get());
    }

    @Override
    public void destroyAd() {

    }

    @Override
    public void initAd() {
        // 初始化成功时间
        initTimeMillis = System.currentTimeMillis();
        // A Handler built with no arguments binds to the calling thread's Looper, so initAd needs
        // a Looper thread, and delayed shows run on that thread.
        handler = new Handler();
        // 拉取广告
        loadAd();
    }

    /**
     * Only notifies mListener, with onAdReady on success or the SDK code and message on failure;
     * nothing is stored, so showAd does not depend on a finished load.
     */
    @Override
    public void loadAd() {
        // 判空
        if (mActivity.get() == null){
            LogUtils.e("FloatManager", "activity对象为空，'float广告'展示失败");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,activity对象为空，'float广告'展示失败");
            }
            return;
        }
        // 加载广告
        AdHelper.loadFloat(mActivity.get(), new GameAdLoadListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.e("FloatManager", "onAdLoaded");
                // 加载成功
                if (mListener != null){
                    mListener.onAdReady(mParam);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String message) {
                LogUtils.e("FloatManager", "onAdFailedToLoad,errorCode:" + errorCode + ",errorMsg:" + message);
                // 加载失败
                if (mListener != null){
                    mListener.onAdFailed(mParam,"errorCode:" + errorCode + ",errorMsg:" + message);
                }
            }

        });
    }

    @Override
    public boolean showAd() {
        // 判空
        if (mActivity.get() == null){
            LogUtils.e("FloatManager", "activity对象为空，'Float广告'展示失败");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,activity对象为空，'Float广告'展示失败");
            }
            return false;
        }
        if (!canShow){
            LogUtils.e("FloatManager", "'openId'数据还未请求到，'Float广告'展示失败");
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,'openId'数据还未请求到，'Float广告'展示失败");
            }
            return false;
        }
        // Every gate below returns false and calls onAdFailed. lastShowTime is updated before the
        // free, limit and rate checks, so a call those checks refuse still starts a new interval.
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        // 当前时间
        long currentTimeMillis = System.currentTimeMillis();
        // blankTime is in seconds after initAd; with blankTime 30, any call within 30000 ms of
        // initTimeMillis is refused.
        if (currentTimeMillis - initTimeMillis < blankTime * 1000l){
            LogUtils.e("FloatManager", "空白时间内不允许展示广告",logEnabled);
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        // lastShowTime starts at 0, so the first call passes this check. With interval 60, a call
        // 59000 ms after the last accepted one is refused.
        if (currentTimeMillis - lastShowTime < interval * 1000){
            LogUtils.e("FloatManager", "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用",logEnabled);
            if (mListener != null){
                mListener.onAdFailed(mParam,"间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        lastShowTime = currentTimeMillis;
        // The key combines the day string, the ad type and mParam, so the count starts over when
        // getCurrentDay changes and is kept apart from interstitial counts.
        String key = WdUtils.getCurrentDay() + "_float_" + mParam;
        // 已经展示次数
        int showNum = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share" ,key,0);
        // 每日限制次数
        int limit = mAdBean.getShowLimit();
        LogUtils.e("FloatManager", "showAd---openId:" + mOpenId + ", limit:" + limit);
        // 免费版不展示
        if (mAdBean.isFree()){
            LogUtils.e("FloatManager", "广告开关未打开或使用了错误的广告开关",logEnabled);
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999992,广告开关未打开或使用了错误的广告开关");
            }
            return false;
        }
        // 达到每日上限则不展示，-1 表示不限次数
        if (showNum >= limit && limit != -1) {
            LogUtils.e("FloatManager", "展示次数已达上限，'Float广告'展示失败---已展示次数:" + showNum,logEnabled);
            if (mListener != null){
                mListener.onAdFailed(mParam,"9999993,展示次数已达上限，'Float广告'展示失败");
            }
            return false;
        }
        // 根据概率判断是否展示
        float rate = mAdBean.getShowRate();
        // If WdUtils.rate returns false, the call is refused with code 9999994 before the counter
        // changes.
        if (!WdUtils.rate(rate)) {
            LogUtils.e("FloatManager", "本次不展示'Float广告'---展示概率:" + rate,logEnabled);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999994,本次不展示'Float广告'");
            }
            return false;
        }
        // 增加展示次数
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, ++showNum);
        LogUtils.e("FloatManager", "showAd方法调用成功");
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e("FloatManager", "延迟时间：" + delayTime + "毫秒",logEnabled);
        // 延迟显示
        handler.postDelayed(new FloatShowTask(this),delayTime);
        return true;
    }

    public static void showFloatAd(FloatAdManager manager) {
        // Uses the offsets fixed in the constructor, so an orientation change made later does not
        // move the icon; each show gets a new FloatShowListener.
        AdHelper.showFloat(manager.mActivity.get(),4,manager.offsetX,manager.offsetY,new FloatShowListener(manager));
    }

}
