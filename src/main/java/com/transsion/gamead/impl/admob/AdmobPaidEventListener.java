/*
 * Turns each paid event from an ad into a PaidEventTracker record tagged "interstitial". The
 * tracker is created on the first event and reused for every later one.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.transsion.gamead.proguard.PaidEventTracker;

/**
 * Paid event listener.
 */
class AdmobPaidEventListener implements OnPaidEventListener {

  private PaidEventTracker tracker;

  AdmobPaidEventListener(AdmobInterstitialAd adCtrl) {
  }

  @Override
  public void onPaidEvent(AdValue adValue) {
    String currencyCode = adValue.getCurrencyCode();
    // AdValue reports revenue in micros of the given currency.
    long revenue = adValue.getValueMicros();
    int precision = adValue.getPrecisionType();

    if (tracker == null) {
      tracker = new PaidEventTracker("interstitial");
    }
    tracker.setValue(currencyCode, revenue, precision);
    tracker.track();
  }
}
