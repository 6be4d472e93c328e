/*
 * Wraps a Play Billing client for one-time in-app products. The constructor registers the purchase
 * listener and starts the connection, and getSkus fills the skuDetails map only after setup
 * reports OK. buy looks up the cached details for a product id, so it depends on that asynchronous
 * query having finished. For each delivered purchase, the listener credits detector meters,
 * reports them to the server and passes the purchase to handlePurchase for acknowledgement.
 */
package com.synetro.krasnalewewroclawiu.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.synetro.krasnalewewroclawiu.Activities.DetectorActivity;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.MyDetector;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyBilling {

    private final BillingClient billingClient;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Filled only by the details query callback and keyed by product id. It stays empty if setup
     * fails or no list comes back.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    Context context;

    public MyBilling(Context c) {

        Log.i("billing", "MyBilling start");
        context = c;

        // Does nothing unless the response code is OK and the list is non-null.
        purchasesUpdatedListener =
                (billingResult, purchases) -> {
                    Log.i("billing", "onPurchasesUpdated");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {

                            Log.i("billing","IAP - event after bought: " + purchase.getPackageName());
                            Firebase.event("bought");
                            // Every purchase in the update adds the same fixed 10000 meters,
                            // whatever product it was. The refresh right after needs
                            // DetectorActivity.instance to be set.
                            MyDetector.extra_meters += 10000;
                            DetectorActivity.instance.refresh();

                            APIRequest r = new APIRequest("add_meters.php");
                            // A JSONException while filling fields is dropped, and the request is
                            // still sent with the fields put so far; position goes in only when a
                            // last location is known.
                            try {
                                r.put("meters", 10000);
                                r.put("userId", Krasnalove.androidId);
                                r.put("source", "radar10k");
                                if (Krasnalove.myLoc != null) {
                                    r.put("x", Krasnalove.myLoc.getLatitude());
                                    r.put("y", Krasnalove.myLoc.getLongitude());
                                }
                            } catch (JSONException ignored) {
                            }
                            r.call();
                            // Acknowledgement is requested only after the local credit and the
                            // server call.
                            handlePurchase(purchase);
                        }
                    }

                };

        // The billing library requires enablePendingPurchases before build, and build throws
        // without it.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.i("billing", "onBillingSetupFinished");
                    // Product details are fetched only after a successful asynchronous setup.
                    getSkus();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });


    }

    /**
     * Queries details for four fixed in-app ids in one asynchronous request. The callback ignores
     * the response code and stores each returned entry by its id, replacing any earlier entry.
     */
    private void getSkus() {

        List<String> skuList = new ArrayList<>();
        skuList.add("radar2k");
        skuList.add("radar10k");
        skuList.add("radar50k");
        skuList.add("radar_inf");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // leverage querySkuDetailsAsync, which returns results through a callback.
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // Process the result.
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetail : skuDetailsList) {
                            String sku = skuDetail.getSku();
                            skuDetails.put(sku, skuDetail);
                            Log.i("billing", "got SKU details of " + sku);
                        }
                    }
                });
    }

    /**
     * The purchase outcome arrives later through purchasesUpdatedListener. Only the launch
     * response code is reported here, as an event with that code appended, e.g.
     * BillingResponseCode0 for OK.
     */
    public void buy(Activity activity, String sku) {

        Firebase.event("buy_" + sku);
        Firebase.event("buy");
        Log.i("billing","IAP - buy " + sku);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails.get(sku))
                .build();

        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);

        Firebase.event("BillingResponseCode" + responseCode.getResponseCode());

    }

    /**
     * Asks for acknowledgement only of PURCHASED purchases that are not yet acknowledged; pending
     * and already acknowledged ones pass through.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Shared by every acknowledgement; it only logs the code and debug message.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
            new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.i("IAP", "ack listener: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            };

}
