/*
 * Uses the SMS User Consent API from Google Play services to capture one incoming SMS and pass its
 * text to native code. startListenSMS asks the client to start listening, and only once that task
 * succeeds does it register a receiver for SMS_RETRIEVED_ACTION. That receiver checks the consent
 * intent and launches the consent screen. onActivityResult, which must be given the activity's
 * results, posts the chosen message to native code on the GL thread. The receiver lives in the
 * static smsReceiver field. A timeout, a consent result, a failed launch or closeListenSMS each
 * unregister it.
 */
package com.sylelor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GSSMSReceiver {
    /**
     * Matched in onActivityResult to recognise the consent screen's result among the activity's
     * other results.
     */
    private static final int SMS_CONSENT_REQUEST = 1714010841;
    /**
     * Non-null exactly while a receiver is registered. registerBroadcast and unregisterBroadcast
     * rely on this.
     */
    private static BroadcastReceiver smsReceiver;

    public static void startListenSMS() {
        SmsRetrieverClient client = SmsRetriever.getClient(GSGameInstance.getSharedInstance().getContext());
        // A null sender asks for consent on a message from any sender.
        Task<Void> task = client.startSmsUserConsent(null /* or phone number for verification */);
        task.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // When the task fails, no receiver is registered and native code is never called.
                if (task.isSuccessful()) {
                    registerBroadcast();
                }
            }
        });
    }

    public static void closeListenSMS() {
        unregisterBroadcast();
    }

    private static void registerBroadcast() {
        // Returns early if a receiver already exists, so repeated starts do not register twice.
        if (smsReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    switch (smsRetrieverStatus.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get consent intent
                            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                            try {
                                // Start activity to show consent dialog to user
                                Activity activity = GSGameInstance.getSharedInstance().getActivity();


                                // Refuse intents that would grant URI permissions
                                int flags = consentIntent.getFlags();
                                // Intents asking for read or write URI grants are dropped. The
                                // receiver stays registered in that case.
                                if ((flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION)) != 0
                                        | (flags & (Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) != 0) {
                                    break;
                                }

                                ComponentName resolveActivity = consentIntent.resolveActivity(context.getPackageManager());
                                // The consent intent is launched only if it resolves to the Play
                                // services consent activity, matched by both package and class.
                                if (resolveActivity != null
                                        && resolveActivity.getPackageName().equals("com.google.android.gms")
                                        && resolveActivity.getClassName().equals("com.google.android.gms.auth.api.phone.ui.UserConsentPromptActivity")) {
                                    // The user's choice comes back through onActivityResult under
                                    // SMS_CONSENT_REQUEST.
                                    activity.startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                                }
                            } catch (ActivityNotFoundException e) {
                                unregisterBroadcast();
                            }
                            break;
                        // Status codes other than SUCCESS and TIMEOUT are ignored, and the
                        // receiver stays registered.
                        case CommonStatusCodes.TIMEOUT:
                            // Time out occurred, handle the error.
                            unregisterBroadcast();
                            break;
                    }
                }
            }
        };

        // Android 13 and later require an explicit export flag. The receiver is exported because
        // the broadcast comes from the Play services process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GSGameInstance.getSharedInstance().getContext().registerReceiver(
                    smsReceiver, intentFilter,
                    android.content.Context.RECEIVER_EXPORTED);
        }
        else
            GSGameInstance.getSharedInstance().getContext().registerReceiver(smsReceiver, intentFilter);
    }

    private static void unregisterBroadcast() {
        if (smsReceiver != null) {
            GSGameInstance.getSharedInstance().getContext().unregisterReceiver(smsReceiver);
            // Clearing the field makes repeated calls do nothing and lets a later startListenSMS
            // register again.
            smsReceiver = null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SMS_CONSENT_REQUEST) {
            // Only an accepted consent delivers a message. Any other result code just unregisters.
            if (resultCode == Activity.RESULT_OK) {
                // Get SMS message content
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Hand the message to native code
                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        SMSReceiverCallback(message);
                    }
                });
            }

            // Any result under this request code ends listening, so another message needs a new
            // startListenSMS.
            unregisterBroadcast();
        }
    }

    static private native void SMSReceiverCallback(String message);
}
