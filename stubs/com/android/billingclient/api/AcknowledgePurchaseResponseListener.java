package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing acknowledgement listener (the Play Store is absent here).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
