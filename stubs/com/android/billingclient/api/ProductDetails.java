/*
 * Stand-in for Play Billing's ProductDetails: a product's details read from a JSON object, so a test can make one:
 * {"productId","type","name","title","description","oneTimePurchaseOfferDetails":{"formattedPrice",
 * "priceAmountMicros","priceCurrencyCode"}}. The stand-in client itself knows no products.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final String json;
    private final JSONObject o;
    private final OneTimePurchaseOfferDetails offer;

    public ProductDetails(String json) throws JSONException {
        this.json = json;
        this.o = new JSONObject(json);
        JSONObject offerJson = o.optJSONObject("oneTimePurchaseOfferDetails");
        this.offer = offerJson == null ? null : new OneTimePurchaseOfferDetails(offerJson);
    }

    public String getProductId() {
        return o.optString("productId");
    }

    public String getName() {
        return o.optString("name");
    }

    public String getTitle() {
        return o.optString("title");
    }

    public String getDescription() {
        return o.optString("description");
    }

    /** The one-time offer's price, null when the product has none. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + json + "}";
    }

    /** The price of a one-time product. */
    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject o;

        OneTimePurchaseOfferDetails(JSONObject o) {
            this.o = o;
        }

        public String getFormattedPrice() {
            return o.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return o.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return o.optString("priceCurrencyCode");
        }
    }
}
