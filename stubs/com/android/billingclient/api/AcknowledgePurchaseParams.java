package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's acknowledgement parameters (the Play Store is absent here): the purchase token.
 */
public class AcknowledgePurchaseParams {

    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String token) {
            purchaseToken = token;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
