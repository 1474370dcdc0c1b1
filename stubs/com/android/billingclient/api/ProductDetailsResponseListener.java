/* Stand-in for Play Billing's ProductDetailsResponseListener: hears the product details a query found. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
