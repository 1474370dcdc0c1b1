/* Stand-in for the Play Install Referrer's InstallReferrerStateListener: hears the connection's answer and loss. */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
