package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's SKU query (the Play Store is absent here): the SKUs to list. Their
 * type is taken and not kept: each SKU asked for is listed whatever its type.
 */
public class SkuDetailsParams {

    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> skus = new ArrayList<>();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            skus = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}
