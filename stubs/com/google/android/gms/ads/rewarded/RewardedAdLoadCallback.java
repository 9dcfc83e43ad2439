package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Stand-in for the Google Mobile Ads SDK (not served here): told how a rewarded ad load ended. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
