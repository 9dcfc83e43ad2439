package com.dalvilix.wd.manual;

import com.dalvilix.utils.LogUtils;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;

public class RewardVideoShowListener implements GameAdRewardShowListener {

    public final RewardVideoAd rewardVideoManager;

    public RewardVideoShowListener(RewardVideoAd rewardVideoManager){
        this.rewardVideoManager=rewardVideoManager;
    }

    @Override
    public void onAdImpression() {
        LogUtils.e("RewardVideoManager","onAdImpression");
    }


    @Override
    public void onClick() {
        LogUtils.e("RewardVideoManager","onClick");
        if (RewardVideoAd.getListenerForReady(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForReady(rewardVideoManager).onAdClick(RewardVideoAd.getParamForReady(rewardVideoManager));
        }
    }
    @Override
    public void onClose() {
        LogUtils.e("RewardVideoManager","onClose");
        if (RewardVideoAd.getListenerForInterval(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForInterval(rewardVideoManager).onAdClose(RewardVideoAd.getParamForInterval(rewardVideoManager));
        }
    }

    @Override
    public void onShow() {
        LogUtils.e("RewardVideoManager","onShow");
        if (RewardVideoAd.getListenerForShow(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForShow(rewardVideoManager).onAdShow(RewardVideoAd.getParamForShow(rewardVideoManager));
        }
    }

    @Override
    public void onShowFailed(int code, String reason) {
        LogUtils.e("RewardVideoManager","onShowFailed :"+code+",message");
        if (RewardVideoAd.getListenerForFailure(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForFailure(rewardVideoManager).onAdFailed(RewardVideoAd.getParamForOpenId(rewardVideoManager), code + "," + reason);
        }
    }

    @Override
    public void onUserEarnedReward(GameRewardItem item) {
        LogUtils.e("RewardVideoManager","onUserEarnedReward :"+item.getType()+" "+item.getAmount());
        if (RewardVideoAd.getListenerForRate(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForRate(rewardVideoManager).onAdComplete(RewardVideoAd.getParamForRate(rewardVideoManager));
        }
    }
}
