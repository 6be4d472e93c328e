package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's product details (the Play Store is absent here): the SKU asked for.
 */
public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
