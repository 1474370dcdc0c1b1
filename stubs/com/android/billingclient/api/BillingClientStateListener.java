/* Stand-in for Play Billing's BillingClientStateListener: hears the connection's setup and loss. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
