package com.android.billingclient.api;

/**
 * Stand-in for a Play Billing purchase (the Play Store is absent here). Only a test-made paid flow
 * creates one: purchased and not yet acknowledged.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String packageName;
    private final String purchaseToken;

    Purchase(String packageName, String purchaseToken) {
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
