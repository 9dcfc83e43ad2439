/*
 * Rewarded video ad wrapper: a BaseAdWrapper typed to WRewardVideoListener callbacks.
 */
package com.dalvilix.wd.wrapper;

import com.dalvilix.wd.listener.WRewardVideoListener;

public abstract class RewardVideoWrapper extends BaseAdWrapper<WRewardVideoListener> {
}
