/*
 * Stand-in for Play Billing's Purchase: a purchase read from Play's purchase data JSON and its signature, so a test
 * can make one. The stand-in client itself never holds or makes a purchase.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    /** A purchase's states, with their real values. */
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject o;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.o = new JSONObject(originalJson);
    }

    /** The "productIds" array, or else the single "productId". */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = o.optJSONArray("productIds");
        if (ids == null) {
            products.add(o.optString("productId"));
        } else {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        }
        return products;
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    /** The data's "purchaseState" 0 (purchased) is PURCHASED, 2 (pending) PENDING; else UNSPECIFIED_STATE. */
    public int getPurchaseState() {
        switch (o.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return o.optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(o.optString("obfuscatedAccountId", null));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
