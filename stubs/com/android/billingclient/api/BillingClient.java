package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Play Billing client: the Play Store, its host, is absent here. It connects,
 * lists the SKUs asked for, and answers every purchase flow unpaid (USER_CANCELED, no purchase).
 * Only test code may make flows paid, through setTestPurchasesPaid. Answers come on the main thread.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean testPurchasesPaid;

    /**
     * FOR TESTS ONLY: no app or run code may call this. With true, the flows launched from then on
     * are paid (one PURCHASED, unacknowledged purchase); tests set it back to false afterwards.
     */
    public static void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> unacknowledged = new HashSet<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /**
         * No purchase is ever pending here, so this changes nothing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No SKU details given");
        }
        if (testPurchasesPaid) {
            String token = UUID.randomUUID().toString();
            synchronized (unacknowledged) {
                unacknowledged.add(token);
            }
            Purchase purchase = new Purchase(context.getPackageName(), token);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "There is no store to pay in"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean owned;
        synchronized (unacknowledged) {
            owned = unacknowledged.remove(params.purchaseToken);
        }
        BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No unacknowledged purchase with this token");
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }
}
