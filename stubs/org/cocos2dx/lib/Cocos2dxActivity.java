/* Stand-in for cocos2d-x's Cocos2dxActivity: the activity that shows the game view; no engine runs here. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private boolean virtualButtonEnabled = true;

    /** Makes a new game view this activity's content, with the navigation buttons hidden when they were disabled. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        if (!virtualButtonEnabled) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        setContentView(view);
    }

    /** Whether the system's navigation buttons show over the game; onCreate applies it. */
    public void setDefaultVirtualButtonEnabled(boolean enabled) {
        Log.i("Cocos2dxActivity", "setDefaultVirtualButtonEnabled " + enabled);
        virtualButtonEnabled = enabled;
    }

    /** The activity created last; null before the first. */
    public static Context getContext() {
        return sContext;
    }
}
