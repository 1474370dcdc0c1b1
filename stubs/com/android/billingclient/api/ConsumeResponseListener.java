/* Stand-in for Play Billing's ConsumeResponseListener: hears a consume's result for a purchase token. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
