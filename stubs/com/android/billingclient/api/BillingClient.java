package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing (not served here): connects at once, answers every queried product id
 * with a one-time offer priced from the id, and answers every purchase unpaid (USER_CANCELED) unless a
 * test calls {@link #setTestPurchaseResponse}. Callbacks arrive on the main thread. Tests may also make the
 * connection fail ({@link #setTestConnectionResponse}) or the store know no product ({@link #setTestProductsFound}).
 */
public class BillingClient {

    private static final String TAG = "BillingStandIn";

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static int testResponseCode = BillingResponseCode.USER_CANCELED;
    private static int testQuantity;
    private static int testConnectionCode = BillingResponseCode.OK;
    private static boolean testProductsFound = true;

    /**
     * Test-only: the answer launchBillingFlow gives from now on. OK pays: a PURCHASED purchase of the
     * quantity comes back; any other code fails the purchase with it. USER_CANCELED (unpaid) is the default.
     */
    public static void setTestPurchaseResponse(int responseCode, int quantity) {
        testResponseCode = responseCode;
        testQuantity = quantity;
    }

    /** Test-only: the answer startConnection gives from now on; OK (connected) is the default. */
    public static void setTestConnectionResponse(int responseCode) {
        testConnectionCode = responseCode;
    }

    /**
     * Test-only: whether the store knows the queried products from now on (the default); when it doesn't,
     * queryProductDetailsAsync answers OK with an empty list, as Play does for ids not set up in its console.
     */
    public static void setTestProductsFound(boolean found) {
        testProductsFound = found;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final Set<String> unconsumedTokens = Collections.synchronizedSet(new HashSet<String>());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int code = testConnectionCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(code,
                        code == BillingResponseCode.OK ? "Billing service connected" : "Billing service unavailable"));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : testProductsFound ? params.productList
                : Collections.<QueryProductDetailsParams.Product>emptyList()) {
            // a price between 0.99 and 99.99 derived from the id, in US dollars
            double price = Math.abs(product.productId.hashCode() % 100) + 0.99;
            String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(price);
            list.add(new ProductDetails(product.productId, product.productType, formatted));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = testResponseCode;
        final List<Purchase> purchases;
        if (code == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(UUID.randomUUID().toString(), testQuantity);
            unconsumedTokens.add(purchase.getPurchaseToken());
            purchases = Collections.singletonList(purchase);
        } else {
            purchases = null;
        }
        Log.d(TAG, "launchBillingFlow " + params.productDetailsParamsList.get(0).productDetails.getProductId()
                + " -> code " + code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code, code == BillingResponseCode.OK ? "" : "Purchase not paid"), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final BillingResult result = unconsumedTokens.remove(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(8, "Item not owned"); // ITEM_NOT_OWNED
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }
}
