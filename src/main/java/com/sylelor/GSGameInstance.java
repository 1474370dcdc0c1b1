package com.sylelor;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** The singleton every helper goes through for the game view, the activity and its threads. */
public class GSGameInstance {
    private static final GSGameInstance sharedInstance = new GSGameInstance();
    private Cocos2dxGLSurfaceView glSurfaceView;
    private Activity activity;
    private Context context;

    public static GSGameInstance getSharedInstance() {
        return sharedInstance;
    }

    public void init(Cocos2dxGLSurfaceView view, Activity activity, Context context) {
        this.glSurfaceView = view;
        this.activity = activity;
        this.context = context;
    }

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
        glSurfaceView = view;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Runs r on the activity's UI thread: at once when called there, else posted. */
    public void runOnUIThread(Runnable r) {
        activity.runOnUiThread(r);
    }

    /** Queues r on the game view's GL thread, where the native side is called. */
    public void runOnGLThread(Runnable r) {
        glSurfaceView.queueEvent(r);
    }

    public static void Log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
    }
}
