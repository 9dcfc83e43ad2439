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
        if (RewardVideoAd.getClickCheckListener(rewardVideoManager)!=null) {
            RewardVideoAd.getClickListener(rewardVideoManager).onAdClick(RewardVideoAd.getClickParam(rewardVideoManager));
        }
    }
    @Override
    public void onClose() {
        LogUtils.e("RewardVideoManager","onClose");
        if (RewardVideoAd.getCloseCheckListener(rewardVideoManager)!=null) {
            RewardVideoAd.getCloseListener(rewardVideoManager).onAdClose(RewardVideoAd.getCloseParam(rewardVideoManager));
        }
    }

    @Override
    public void onShow() {
        LogUtils.e("RewardVideoManager","onShow");
        if (RewardVideoAd.getShowCheckListener(rewardVideoManager)!=null) {
            RewardVideoAd.getShowListener(rewardVideoManager).onAdShow(RewardVideoAd.getShowParam(rewardVideoManager));
        }
    }

    @Override
    public void onShowFailed(int code, String reason) {
        LogUtils.e("RewardVideoManager","onShowFailed :"+code+",message");
        if (RewardVideoAd.getFailCheckListener(rewardVideoManager)!=null) {
            RewardVideoAd.getFailListener(rewardVideoManager).onAdFailed(RewardVideoAd.getFailParam(rewardVideoManager), code + "," + reason);
        }
    }

    @Override
    public void onUserEarnedReward(GameRewardItem item) {
        LogUtils.e("RewardVideoManager","onUserEarnedReward :"+item.getType()+" "+item.getAmount());
        if (RewardVideoAd.getRewardCheckListener(rewardVideoManager)!=null) {
            RewardVideoAd.getRewardListener(rewardVideoManager).onAdComplete(RewardVideoAd.getRewardParam(rewardVideoManager));
        }
    }
}
