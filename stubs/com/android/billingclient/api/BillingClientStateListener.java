package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing connection listener (the Play Store is absent here).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
