/*
 * Adds the reward callback to the basic ad callbacks.
 */
package com.dalvilix.wd.listener;

public interface WRewardVideoListener extends WBaseListener {

    /**
     * 用户获得奖励
     */
    void onAdComplete(int param);
}
