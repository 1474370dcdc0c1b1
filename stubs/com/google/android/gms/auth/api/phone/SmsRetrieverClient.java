/*
 * Stand-in for Play services' SmsRetrieverClient: starting the SMS user consent succeeds (listening has started); a
 * message would arrive as the SMS_RETRIEVED_ACTION broadcast, which a test can send.
 */
package com.google.android.gms.auth.api.phone;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {
    /** senderPhoneNumber null: a message from any sender. */
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        Log.i("SmsRetrieverClient", "startSmsUserConsent sender=" + senderPhoneNumber);
        return new Task<>(null, null);
    }
}
