/*
 * Checks the rewarded-video bridge by replacing its native callback with a recorder, so every
 * event the bridge sends lands as "eventType:errorCode" in one shared list. Each test builds the
 * game activity first, then drives the bridge through its static entry points or as an ad
 * listener, and compares the list only after the GL thread's looper has been drained.
 */
package com.sylelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ironsource.mediationsdk.model.Placement;
import com.sylelor.activity.GameActivity;

import java.util.*;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSIronSourceTest.Native.class)
public class GSIronSourceTest {
    /**
     * Static because the shadow method is static. assertHeard never clears it, so each check in a
     * test compares the whole history so far.
     */
    static final List<String> heard = new ArrayList<>();

    @Implements(GSIronSource.class)
    public static class Native {
        @Implementation
        protected static void ironSourceCallback(int eventType, int errorCode) {
            heard.add(eventType + ":" + errorCode);
        }
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Cleared after the activity is built, so only the events the test itself causes are
        // compared.
        heard.clear();
    }

    private static void assertHeard(String... events) {
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        assertEquals(Arrays.asList(events), heard);
    }

    @Test
    public void initShowAndAvailabilityReachNative() {
        GSIronSource.init("key1");
        GSIronSource.showRewardedVideo();
        assertFalse(GSIronSource.getHaveRewardedVideo());
        // AD_NOT_AVAILABLE from init, then FAILED_TO_START_AD with the SDK's "no ads" code.
        assertHeard("1:-1", "3:509");
        assertEquals("initialize appKey=key1 userId=" + GSDeviceInfo.getUUID(),
                ShadowLog.getLogsForTag("IronSourceAdQuality").get(0).msg);
    }

    @Test
    public void rewardIsHeldUntilCloseAndLateRewardIsReportedOnce() {
        // Traced by the assertions: opening reports 4, and a reward received while open is held,
        // so the first close reports 6. The second close, with no reward yet, reports 5. The late
        // reward then reports 7, and the repeated reward adds nothing.
        GSIronSource listener = new GSIronSource();
        listener.onAdOpened(null);
        listener.onAdRewarded(new Placement(), null);
        assertHeard("4:-1");
        listener.onAdClosed(null);
        listener.onAdOpened(null);
        listener.onAdClosed(null);
        listener.onAdRewarded(new Placement(), null);
        listener.onAdRewarded(null, null);
        assertHeard("4:-1", "6:-1", "4:-1", "5:-1", "7:-1");
    }
}
