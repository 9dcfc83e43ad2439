package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): told how a consumption went. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
