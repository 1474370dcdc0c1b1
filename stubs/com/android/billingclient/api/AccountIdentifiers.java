/* Stand-in for Play Billing's AccountIdentifiers: the obfuscated account id given when the purchase was made. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** Null when the purchase was made without one. */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
