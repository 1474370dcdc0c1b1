package com.sylelor;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;

/** Asks the Play Install Referrer service once for the referrer and stores it. */
public class GSInstallReferrer {
    private static final String TAG = "GSInstallReferrer";

    /** Stores the referrer when the service answers OK; the connection is ended either way. */
    public static void startGetInstallReferrer(final Context context) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ZenteFenInstallReferrer.setInstallReferrerString(context, client.getInstallReferrer().getInstallReferrer());
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, e);
                } finally {
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
