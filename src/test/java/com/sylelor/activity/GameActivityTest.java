/*
 * Tests GameActivity's lifecycle wiring. Create registers it with GSGameInstance and as GSNotify's
 * context, stacks the GL view, the web layout and the purchase layout in that order in the content
 * view, keeps the screen on and starts the plugins, whose calls are read from their log tags.
 * Resume and pause reach the purchase WebView and IronSource; destroy and detach end billing, stop
 * analytics, stop scheduling and remove the web page. The last test checks how GameInstance maps
 * message codes and what its handler returns with and without a processor.
 */
package com.sylelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sylelor.GSGameInstance;
import com.sylelor.GSPurchase;
import com.sylelor.activity.GameInstance.ZenteFenMessages;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Null when nothing was logged under the tag, otherwise the newest message.
     */
    private static String lastLog(String tag) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void createSetsUpHelpersAndResumePauseReachPurchaseLayout() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();

        assertSame(game, GSGameInstance.getSharedInstance().getActivity());
        assertSame(game, GSNotify.getInstance().getContext());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The GL view is the bottom child, so the web layout and then the purchase layout are
        // drawn above it.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        assertSame(GameActivity.mWebLayout, content.getChildAt(1));
        assertSame(GameActivity.mPurchaseLayout, content.getChildAt(2));
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isLongClickable());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("init " + game, ShadowLog.getLogsForTag("PluginWrapper").get(0).msg);
        assertEquals("onCreate " + game, lastLog("FacebookWrapper"));
        assertEquals("setAnalyticsCollectionEnabled true", lastLog("FirebaseAnalytics"));

        // The purchase layout's first child is the WebView that resume and pause are passed to.
        WebView page = (WebView) GameActivity.mPurchaseLayout.getChildAt(0);
        assertTrue(shadowOf(page).wasOnResumeCalled());
        assertEquals("onResume " + game, lastLog("IronSource"));
        controller.pause();
        assertTrue(shadowOf(page).wasOnPauseCalled());
        assertEquals("onPause " + game, lastLog("IronSource"));
    }

    @Test
    public void destroyAndDetachTearDown() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // Starts a billing connection, so destroy has one to end.
        GSPurchase.getInstance().setup();
        WebView page = (WebView) GameActivity.mWebLayout.getChildAt(0);

        // Runs the full shutdown after setup; detach is then called by hand.
        controller.pause().stop().destroy();
        game.onDetachedFromWindow();

        // Same keys as a valid request, yet no alarm is set once the activity is gone.
        GSNotify.scheduleNotify("{\"msg\":\"m\",\"id\":1,\"trigger\":60,\"interval\":0,\"title\":\"t\","
                + "\"sound\":0,\"icon\":\"\",\"bg\":\"\",\"big\":\"\"}");
        assertTrue(shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals("endConnection", lastLog("BillingClient"));
        assertEquals("setAnalyticsCollectionEnabled false", lastLog("FirebaseAnalytics"));
        // The web layout's page is removed and destroyed.
        assertEquals(-1, GameActivity.mWebLayout.indexOfChild(page));
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void outOfRangeCodesMapToNullAndNoProcessorLeavesMessagesUnhandled() {
        // Codes below zero or past the last constant both map to ZENTEFEN_MESSAGES_NULL.
        assertEquals(ZenteFenMessages.ZENTEFEN_MESSAGES_NULL, ZenteFenMessages.valueOf(-1));
        assertEquals(ZenteFenMessages.ZENTEFEN_MESSAGES_NULL, ZenteFenMessages.valueOf(ZenteFenMessages.values().length));

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameInstance instance = GameInstance.getSharedInstance();
        Handler handler = instance.getHandler();
        // A code with no matching message is still reported as handled.
        assertTrue(instance.handleMessage(Message.obtain(handler, 99)));
        instance.setMessageProcessor(null);
        // Without a processor, even a known message is left unhandled.
        assertFalse(instance.handleMessage(Message.obtain(handler, ZenteFenMessages.PURCHASE_CLOSE_POPWINDOW.ordinal())));
        // GameInstance is a shared instance, so its processor is put back for later tests.
        instance.setMessageProcessor(game);
    }
}
