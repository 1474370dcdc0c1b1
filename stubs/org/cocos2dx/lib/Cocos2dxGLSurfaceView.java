/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: the game view (a plain View, nothing is drawn) with the engine's
 * GL thread, a thread of its own with a Looper.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;
    private final Handler glHandler;

    /** Makes the view and starts its GL thread; the newest view is the one getInstance gives. */
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        sInstance = this;
    }

    /** The game view made last; null before the first activity makes one. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    /** The current game view's GL thread looper, for a test to drain with shadowOf(looper).idle(). */
    public static Looper getGLLooper() {
        return sInstance.glHandler.getLooper();
    }

    /** Runs the runnable on the GL thread, after what is queued there already. */
    public void queueEvent(Runnable runnable) {
        Log.d("Cocos2dxGLSurfaceView", "queueEvent " + runnable);
        glHandler.post(runnable);
    }
}
