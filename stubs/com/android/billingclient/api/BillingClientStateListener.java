package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): told how the connection went. */
public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
