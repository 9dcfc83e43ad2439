/*
 * Show listener that also receives the reward the user earned.
 */
package com.transsion.gamead;

public interface GameAdRewardShowListener extends GameAdShowListener {

    void onUserEarnedReward(GameRewardItem item);
}
