/*
 * Turns each paid event of the rewarded ad into a "reward" revenue event, reusing one lazily
 * created PaidEventTracker whose values are overwritten before every track.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.transsion.gamead.proguard.PaidEventTracker;

/**
 * Paid event listener of the rewarded ad.
 */
class AdmobRewardPaidEventListener implements OnPaidEventListener {

  private PaidEventTracker tracker;

  AdmobRewardPaidEventListener(AdmobRewardedAd adCtrl) {
  }

  @Override
  public void onPaidEvent(AdValue adValue) {
    if (tracker == null) {
      tracker = new PaidEventTracker("reward");
    }
    tracker.setValue(adValue.getCurrencyCode(), adValue.getValueMicros(),
      adValue.getPrecisionType());
    tracker.track();
  }
}
