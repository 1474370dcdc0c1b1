/*
 * Stand-in for the Play Install Referrer client: no Play Store here, so the connection answers SERVICE_UNAVAILABLE,
 * unless a test has handed it a referrer through setTestReferrer; then it answers OK and gives that referrer.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class InstallReferrerClient {
    private static final String TAG = "InstallReferrerClient";
    private static String testReferrer;

    /** The connection's answers, with their real values. */
    public interface InstallReferrerResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
        int DEVELOPER_ERROR = 3;
    }

    /** Null while not connected with a referrer. */
    private String referrer;

    private InstallReferrerClient() {
    }

    /** Test hook: the referrer the next connection answers with; null for none. */
    public static void setTestReferrer(String referrer) {
        testReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** Answers at once: OK with the test referrer, else SERVICE_UNAVAILABLE. */
    public void startConnection(InstallReferrerStateListener listener) {
        referrer = testReferrer;
        int code = referrer == null ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK;
        Log.i(TAG, "startConnection -> " + code);
        listener.onInstallReferrerSetupFinished(code);
    }

    /** The referrer; throws when the connection did not answer OK. */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        Log.i(TAG, "getInstallReferrer");
        if (referrer == null) {
            throw new RemoteException("install referrer service not connected");
        }
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        referrer = null;
    }
}
