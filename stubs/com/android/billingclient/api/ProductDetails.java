/*
 * Name and title give the id and the description a fixed text in this stub, unlike Play Billing,
 * which returns the product's configured texts.
 */
package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): a product and its one-time purchase offer. */
public class ProductDetails {

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDescription() {
        return "In-app product " + productId;
    }

    public String getTitle() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
