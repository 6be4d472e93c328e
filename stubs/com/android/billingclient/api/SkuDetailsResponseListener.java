package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing SKU details listener (the Play Store is absent here).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
