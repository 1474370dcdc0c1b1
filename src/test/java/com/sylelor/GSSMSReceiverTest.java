/*
 * Checks the SMS user-consent flow. While listening, a Play services SMS broadcast with success
 * status and an acceptable consent intent starts the consent prompt. The message from an approved
 * prompt then goes to native code, which is replaced here by a recorder. The prompt activity is
 * registered in the shadow package manager so it can be started. Completing, declining or timing
 * out a round stops listening, so later broadcasts start nothing.
 */
package com.sylelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.sylelor.activity.GameActivity;
import com.sylelor.activity.GameInstance;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSSMSReceiverTest.Native.class)
public class GSSMSReceiverTest {
    static final List<String> told = new ArrayList<>();
    /**
     * The consent prompt component; intents naming another component are ignored.
     */
    static final ComponentName PROMPT = new ComponentName("com.google.android.gms",
            "com.google.android.gms.auth.api.phone.ui.UserConsentPromptActivity");

    @Implements(GSSMSReceiver.class)
    public static class Native {
        @Implementation
        protected static void SMSReceiverCallback(String message) {
            told.add(message);
        }
    }

    private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

    {
        told.clear();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(PROMPT);
    }

    @After
    public void tearDown() {
        GSSMSReceiver.closeListenSMS();
    }

    /** Play services' broadcast (status 0 success, 15 timeout); returns the prompt it started, if any. */
    private IntentForResult sms(int status, Intent consent) {
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        // The receiver runs once the main looper is drained, and any prompt it started is then
        // popped.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent prompt() {
        return new Intent().setComponent(PROMPT);
    }

    /** The page's auto-fetch command starts listening; the approved message reaches native; listening ends. */
    @Test
    public void consentedMessageReachesNative() {
        // Posted to the game's handler, so the main looper is drained to start listening before
        // the broadcast.
        GameInstance.getSharedInstance().getHandler()
                .obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_JSCMD_AUTO_FETSMS.ordinal()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = sms(0, prompt());
        assertEquals(PROMPT, started.intent.getComponent());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "code 1234"));
        // The message reaches native code on the GL thread.
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        assertEquals(List.of("code 1234"), told);
        assertNull(sms(0, prompt()));
    }

    /** URI-granting or foreign intents and other statuses are ignored; a declined prompt or a timeout ends listening. */
    @Test
    public void refusedIntentsDeclineAndTimeout() {
        GSSMSReceiver.startListenSMS();
        // A consent intent that grants read URI permission is refused even when it names the
        // prompt.
        assertNull(sms(0, prompt().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)));
        assertNull(sms(0, new Intent().setComponent(new ComponentName(activity, GameActivity.class))));
        assertNull(sms(7, prompt()));
        IntentForResult started = sms(0, prompt());
        // A result for another request code is not handled as the prompt's answer, so listening
        // continues and the next broadcast starts the prompt again.
        GSSMSReceiver.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, new Intent());
        assertNotNull(sms(0, prompt()));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        // The cancelled prompt ended listening.
        assertNull(sms(0, prompt()));
        assertTrue(told.isEmpty());

        GSSMSReceiver.startListenSMS();
        // Status 15 with no consent intent ends the new round of listening, so the next valid
        // broadcast is ignored.
        assertNull(sms(15, null));
        assertNull(sms(0, prompt()));
    }
}
