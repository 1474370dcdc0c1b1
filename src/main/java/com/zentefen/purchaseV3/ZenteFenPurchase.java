package com.zentefen.purchaseV3;

import com.android.billingclient.api.Purchase;

/** A Play Billing purchase as ZenteFenIabHelper keeps and GSPurchase reports it; the item type is not kept, nothing reads it. */
public class ZenteFenPurchase {
    private final Purchase mPurchase;

    public ZenteFenPurchase(String itemType, Purchase purchase) {
        mPurchase = purchase;
    }

    /** The purchase's first product id. */
    public String getSku() {
        return mPurchase.getProducts().get(0);
    }

    public String getToken() {
        return mPurchase.getPurchaseToken();
    }

    public String getOriginalJson() {
        return mPurchase.getOriginalJson();
    }

    public String getSignature() {
        return mPurchase.getSignature();
    }

    public int getPurchaseState() {
        return mPurchase.getPurchaseState();
    }
}
