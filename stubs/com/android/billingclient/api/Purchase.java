package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): a paid (PURCHASED) purchase. */
public class Purchase {

    private final String purchaseToken;
    private final int quantity;

    Purchase(String purchaseToken, int quantity) {
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }
}
