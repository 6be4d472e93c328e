package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing purchases listener (the Play Store is absent here). The list is
 * null when no purchase was made.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
