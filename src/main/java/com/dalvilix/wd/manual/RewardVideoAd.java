/*
 * Reward video controller built on RewardVideoWrapper that loads ads through AdHelper and decides
 * whether each show request may go ahead. initAd records the init time, creates the Handler and
 * starts a load, and the load callbacks set isAdReady. showAd runs a fixed chain of checks:
 * activity, canShow, blank time since init, interval since the last show, the free flag, the
 * per-day show limit and a random rate. Any failure is reported to mListener and returns false. On
 * success it bumps a stored counter and posts a DelayedShowTask, which calls showIfReady to show
 * the ad, or to report and reload.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.os.Handler;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WRewardVideoListener;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.RewardVideoWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;

public class RewardVideoAd extends RewardVideoWrapper {

    /**
     * Created in initAd and used by showAd to post the delayed show, so initAd must have run
     * before showAd reaches that step.
     */
    public Handler handler;
    public boolean showLog;
    /**
     * Milliseconds at initAd; the blank-time check measures from here.
     */
    public long lastInitTime;
    /**
     * Milliseconds of the last request that passed the interval check; starts at 0, so the first
     * request passes it.
     */
    public long lastShowTime;

    public RewardVideoAd(Activity activity, String type, String openId, int param, int extra) {
        // Boolean.parseBoolean gives false unless the SHOW_LOG meta-data is "true" (ignoring
        // case), including when the entry is absent; the flag is passed to the LogUtils calls that
        // take one.
        showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(
                activity.getApplicationContext(), "SHOW_LOG"));

        init(activity, type, openId, param, extra);
    }

    @Override
    public void initAd() {
        lastInitTime = System.currentTimeMillis();
        handler = new Handler();
        loadAd();
    }

    @Override
    public void loadAd() {
        // Marks the ad not ready until one of the callbacks below sets the flag again.
        isAdReady = false;
        AdHelper.loadReward(mActivity.get(), new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int error, String message) {
                LogUtils.e("RewardVideoManager", "onRewardedAdFailedToLoad :" + error + " ," + message);
                RewardVideoAd.setAdReadyFromFailure(RewardVideoAd.this, false);
            }

            @Override
            public void onAdLoaded() {
                LogUtils.e("RewardVideoManager", "onRewardedAdLoaded");
                RewardVideoAd.setAdReadyFromLoad(RewardVideoAd.this, true);
            }
        });
    }

    @Override
    public void destroyAd() {
        AdHelper.destroyReward();
    }

    @Override
    public boolean showAd() {
        // mActivity.get() can return null once the activity is gone. Every rejection returns
        // false, and the ones before lastShowTime is set change no state.
        if (mActivity.get() == null) {
            LogUtils.e("RewardVideoManager", "activity对象为空，'激励视频'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'激励视频'展示失败");
            }
            return false;
        }
        if (!canShow) {
            LogUtils.e("RewardVideoManager", "'openId'数据还未请求到，'激励视频'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'激励视频'展示失败");
            }
            return false;
        }

        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();

        // 判断空白时间是否满足
        if (currentTime - lastInitTime < blankTime * 1000) {
            LogUtils.e("RewardVideoManager", "空白时间内不允许展示广告");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }

        // Example: interval 30 and a call 20 s after the last accepted request gives 20000 <
        // 30000, so it is rejected.
        if (currentTime - lastShowTime < interval * 1000) {
            LogUtils.e("RewardVideoManager", "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        // Set before the free, limit and rate checks, so a request rejected by any of them still
        // starts a new interval.
        lastShowTime = currentTime;
        // The counter lives in prefs file "wd_share" under a key built from
        // WdUtils.getCurrentDay() and mParam, so each param and each day value counts on its own.
        // A missing key reads as 0.
        String key = WdUtils.getCurrentDay() + "_reward_video_" + mParam;
        int current = (Integer) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        int limit = mAdBean.getShowLimit();
        LogUtils.e("RewardVideoManager", "showAd---openId:" + mOpenId + ", limit:" + limit);
        if (mAdBean.isFree()) {
            LogUtils.e("RewardVideoManager", "广告开关未打开或使用了错误的广告开关");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,广告开关未打开或使用了错误的广告开关");
            }
            return false;
        }

        // 判断是否已达到展示上限
        if (current >= limit && limit != -1) {
            LogUtils.e("RewardVideoManager", "展示次数已达上限，'激励视频'展示失败---已展示次数:" + current);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'激励视频'展示失败");
            }
            return false;
        }

        // 判断概率是否满足
        float rate = mAdBean.getShowRate();
        // When WdUtils.rate returns false for this rate the show is skipped; the counter is not
        // bumped, but the interval timer has already been reset.
        if (!WdUtils.rate(rate)) {
            LogUtils.e("RewardVideoManager", "本次不展示'激励视频'---展示概率:" + rate);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994,本次不展示'激励视频'");
            }
            return false;
        }

        // 达到条件，存储一次展示结果
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, (current + 1));
        LogUtils.e("RewardVideoManager", "showAd方法调用成功");

        // 延迟指定时间展示广告
        int delay = mAdBean.getDelayTime();
        LogUtils.e("RewardVideoManager", "延迟时间：" + delay + "毫秒", showLog);
        // postDelayed takes milliseconds. Returning true means the checks passed, not that the ad
        // was shown.
        handler.postDelayed(new DelayedShowTask(this), delay);
        return true;
    }

    // Shows the loaded reward ad, or starts a new load if none is ready yet.
    public static void showIfReady(RewardVideoAd ad) {
        // Asks AdHelper directly whether an ad is ready rather than reading isAdReady.
        if (AdHelper.isRewardReady()) {
            LogUtils.e("RewardVideoManager", "Reward ad is ready to show!");
            // Show callbacks go to a RewardVideoShowListener that holds this ad.
            AdHelper.showReward(ad.mActivity.get(), new RewardVideoShowListener(ad));
        } else {
            LogUtils.e("RewardVideoManager", "Reward ad is not ready,reload!");
            if (ad.mListener != null) {
                ad.mListener.onAdFailed(ad.mParam, "9999992,广告还未加载完成，'激励视频'展示失败");
            }
            // The failure is reported before the reload starts, so the caller has to request a
            // show again after loading finishes.
            ad.loadAd();
        }
    }

    /**
     * Static accessors that read or write the wrapper's fields for other code in this package.
     * Pairs such as setAdReadyFromFailure and setAdReadyFromLoad are identical; only their names
     * differ.
     */
    public static boolean setAdReadyFromFailure(RewardVideoAd ad, boolean ready) { ad.isAdReady = ready; return ready; }
    public static WRewardVideoListener getListenerForFailure(RewardVideoAd ad) { return ad.mListener; }
    public static boolean setAdReadyFromLoad(RewardVideoAd ad, boolean ready) { ad.isAdReady = ready; return ready; }
    public static WRewardVideoListener getListenerForLoad(RewardVideoAd ad) { return ad.mListener; }
    public static int getParamForShow(RewardVideoAd ad) { return ad.mParam; }
    public static WRewardVideoListener getListenerForDelay(RewardVideoAd ad) { return ad.mListener; }
    public static WRewardVideoListener getListenerForClose(RewardVideoAd ad) { return ad.mListener; }
    public static int getParamForClose(RewardVideoAd ad) { return ad.mParam; }
    public static WRewardVideoListener getListenerForLimit(RewardVideoAd ad) { return ad.mListener; }
    public static WRewardVideoListener getListenerForReward(RewardVideoAd ad) { return ad.mListener; }
    public static int getParamForReward(RewardVideoAd ad) { return ad.mParam; }
    public static WRewardVideoListener getListenerForBlank(RewardVideoAd ad) { return ad.mListener; }
    public static WRewardVideoListener getListenerForOpenId(RewardVideoAd ad) { return ad.mListener; }
    public static int getParamForFailure(RewardVideoAd ad) { return ad.mParam; }
    public static WRewardVideoListener getListenerForClick(RewardVideoAd ad) { return ad.mListener; }
    public static WRewardVideoListener getListenerForShow(RewardVideoAd ad) { return ad.mListener; }
    public static int getParamForClick(RewardVideoAd ad) { return ad.mParam; }
}
