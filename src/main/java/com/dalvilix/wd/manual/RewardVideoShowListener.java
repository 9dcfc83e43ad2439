/*
 * Relays the ad library's rewarded-video show callbacks to the RewardVideoAd's own listener. It
 * reads both the listener and the slot param through RewardVideoAd's static accessors. Impressions
 * are only logged. Click, close, show, show failure and earned reward each call the matching
 * listener method when a listener is set.
 */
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
        if (RewardVideoAd.getListenerForClick(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForClick(rewardVideoManager).onAdClick(RewardVideoAd.getParamForClick(rewardVideoManager));
        }
    }
    @Override
    public void onClose() {
        LogUtils.e("RewardVideoManager","onClose");
        if (RewardVideoAd.getListenerForClose(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForClose(rewardVideoManager).onAdClose(RewardVideoAd.getParamForClose(rewardVideoManager));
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
        // The failure is passed on as 'code,reason'; for example, code 3 with reason 'no fill'
        // becomes '3,no fill'.
        LogUtils.e("RewardVideoManager","onShowFailed :"+code+",message");
        if (RewardVideoAd.getListenerForFailure(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForFailure(rewardVideoManager).onAdFailed(RewardVideoAd.getParamForFailure(rewardVideoManager), code + "," + reason);
        }
    }

    @Override
    public void onUserEarnedReward(GameRewardItem item) {
        // The reward item's type and amount go only to the log; the listener hears onAdComplete
        // with the slot param.
        LogUtils.e("RewardVideoManager","onUserEarnedReward :"+item.getType()+" "+item.getAmount());
        if (RewardVideoAd.getListenerForReward(rewardVideoManager)!=null) {
            RewardVideoAd.getListenerForReward(rewardVideoManager).onAdComplete(RewardVideoAd.getParamForReward(rewardVideoManager));
        }
    }
}
