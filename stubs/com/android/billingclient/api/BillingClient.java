/*
 * Stand-in for Play Billing's BillingClient: no Play Store here, so it answers unpaid. It connects, knows no products,
 * holds no purchases, consumes nothing and launches no purchase flow.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class BillingClient {
    private static final String TAG = "BillingClient";

    /** Play Billing's response codes, with their real values. */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Play Billing's product types, with their real values. */
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects at once and answers OK. */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    /** Knows no products: OK with an empty list. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        StringBuilder ids = new StringBuilder();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ids.append(p.productId).append(' ');
        }
        Log.i(TAG, "queryProductDetailsAsync " + ids.toString().trim());
        l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    /** Holds no purchases: OK with an empty list. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        Log.i(TAG, "queryPurchasesAsync " + params.productType);
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    /** Owns nothing to consume: ITEM_NOT_OWNED for the given token. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Log.i(TAG, "consumeAsync " + params.getPurchaseToken());
        l.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"), params.getPurchaseToken());
    }

    /**
     * No product can be bought here: the flow ends with ITEM_UNAVAILABLE, returned and told to the
     * PurchasesUpdatedListener with no purchases, as a failed flow is.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StringBuilder ids = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            ids.append(p.productDetails.getProductId()).append(' ');
        }
        Log.i(TAG, "launchBillingFlow " + ids + "account=" + params.obfuscatedAccountId);
        BillingResult r = result(BillingResponseCode.ITEM_UNAVAILABLE, "item unavailable");
        if (listener != null) {
            listener.onPurchasesUpdated(r, null);
        }
        return r;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
