/*
 * Main game activity built on Cocos2dxActivity. onCreate registers this activity and the GL view
 * with the shared helper singletons, lays a web view and a purchase layout over the game view, and
 * makes itself GameInstance's message processor, so messages posted to GameInstance's handler come
 * back through handleMessage and on to PurchaseLayout. The other overrides pass lifecycle events,
 * activity results, context menus and permission outcomes to the helpers, and incoming URL or
 * notification data is processed both at creation and on each new intent.
 */
package com.sylelor.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.sylelor.GSCaptureToAlbum;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSFacebook;
import com.sylelor.GSFirebaseAnalytics;
import com.sylelor.GSGameInstance;
import com.sylelor.GSHandleUrlAndNotify;
import com.sylelor.GSInstalledApp;
import com.sylelor.GSIronSource;
import com.sylelor.GSNativeMethod;
import com.sylelor.GSOpenApp;
import com.sylelor.GSPermission;
import com.sylelor.GSPermissionEnum;
import com.sylelor.GSPickers;
import com.sylelor.GSPurchase;
import com.sylelor.GSSMSReceiver;
import com.sylelor.GSVoiceChat;
import com.sylelor.GSWebView;
import com.sylelor.GSWebViewBase;
import com.sylelor.VideoChat.GSVideoChat;
import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

import pub.devrel.easypermissions.EasyPermissions;

public class GameActivity extends Cocos2dxActivity implements Handler.Callback, EasyPermissions.PermissionCallbacks, GSFacebook.FBLoginManagerListener {
    /**
     * Empty permission list handed to GSFacebook at setup.
     */
    private static final Collection<String> FB_PERMISSIONS = Arrays.asList();
    /**
     * Static so other classes can reach the current overlays; each onCreate replaces both.
     */
    public static GSWebView mWebLayout;
    public static PurchaseLayout mPurchaseLayout;
    private final boolean USE_NATIVE_ACTIVITY = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setDefaultVirtualButtonEnabled(false);

        // The surface view read here comes from before super.onCreate, so it is set again once the
        // base class has built its view.
        GSGameInstance.getSharedInstance().init(Cocos2dxGLSurfaceView.getInstance(), this, this);
        GSVideoChat.init();

        super.onCreate(savedInstanceState);

        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());

        FacebookWrapper.onCreate(this);
        GSFacebook.initWithContext(this, FB_PERMISSIONS);

        GSGameInstance.getSharedInstance().setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());

        // setup some instance
        GSDeviceInfo.init();
        GSFirebaseAnalytics.start();

        int currentapiVersion = Build.VERSION.SDK_INT;
        // From Android 10 the system integer config_navBarInteractionMode tells the navigation
        // mode; getIdentifier gives 0 when that resource is missing, and then nothing changes.
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            Resources resources = GSGameInstance.getSharedInstance().getContext().getResources();
            int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");

            if (resourceId > 0) {
                // 2 = gesture navigation
                if (resources.getInteger(resourceId) == 2) {
                    // Returning CONSUMED keeps the window insets from reaching any child view, so
                    // none pads itself for the gesture area; requestApplyInsets runs the listener
                    // now rather than on a later layout pass.
                    ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> WindowInsetsCompat.CONSUMED);
                    getWindow().getDecorView().requestApplyInsets();
                }
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // One listener serves both overlays: text goes out through the socket bridge, and the
        // swallow-key callback posts PURCHASE_CLOSE_POPWINDOW, which returns through handleMessage
        // below to PurchaseLayout.
        GSWebViewBase.IGSWebViewListener listener = new GSWebViewBase.IGSWebViewListener() {
            @Override
            public void sendString(String msg) {
                GSNativeMethod.sendSocketString(msg);
            }

            @Override
            public void onKeyDownSwallowKeyNO() {
                Handler handler = GameInstance.getSharedInstance().getHandler();
                Message msg = handler.obtainMessage(
                        GameInstance.ZenteFenMessages.PURCHASE_CLOSE_POPWINDOW.ordinal(),
                        0, 0, null);
                msg.sendToTarget();
            }
        };

        mWebLayout = new GSWebView(listener);
        mWebLayout.addMenuDummyTextView();

        // create and destroy a throwaway WebView
        WebView wvDummy = new WebView(this);
        wvDummy.destroy();

        mPurchaseLayout = new PurchaseLayout(this, listener);
        // The purchase layout is added after the web layout, so it sits above it in the content
        // frame; both fill the screen.
        addContentView(mWebLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addContentView(mPurchaseLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Long presses on the GL view open a context menu that GSPickers builds and handles in the
        // overrides below.
        registerForContextMenu(Cocos2dxGLSurfaceView.getInstance());

        // Get a Vibrator handle
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // CodeUtility keeps this handle for later vibration calls.
        CodeUtility.setVibrator(vibrator);

        // route handler messages to this activity
        GameInstance instance = GameInstance.getSharedInstance();
        // Until this runs GameInstance has no processor, and its handleMessage returns false for
        // every message.
        instance.setMessageProcessor(this);

        GSDeviceInfo.fetchFCMPushNotifyToken();
        GSInstalledApp.setMainContext(this);

        // Gives GSNotify its context; before this its schedule and cancel calls do nothing.
        GSNotify.getInstance().onCreate(this);

        // installed referrer encode value
        String ref = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // getInt returns 0 when the CustomENC key is absent, and 0 counts as no value, leaving
            // ref empty.
            int returnedValue = ai.metaData.getInt("CustomENC");
            ref = Integer.toString(returnedValue);

            if (ref == null || ref.compareTo("0") == 0) {
                ref = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The install referrer is read only when CustomENC gives no usable value.
        if (ref.length() == 0) {
            GameInstance.getSharedInstance().getInstallReferrerEnc();
        }

        // launch notify url process
        GSHandleUrlAndNotify.processUrlData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PurchaseLayout and GSIronSource follow the activity through each resume and pause.
        mPurchaseLayout.onResume();
        GSIronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPurchaseLayout.onPause();
        GSIronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // After this GSNotify has no context, so any later schedule or cancel call does nothing;
        // analytics collection is switched off before the base class tears down.
        GameInstance.getSharedInstance().onDestroy();
        GSNotify.getInstance().onDestroy();
        GSPurchase.getInstance().onDestroy();

        GSFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The web layout is destroyed when the window detaches.
        mWebLayout.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to all four helpers whatever its request code; super then runs only
        // when PluginWrapper reports it unhandled, and FacebookWrapper receives it in every case.
        GSPickers.onActivityResult(requestCode, resultCode, data);
        GSOpenApp.onActivityResult(requestCode, resultCode, data);
        GSSMSReceiver.onActivityResult(requestCode, resultCode, data);
        GSFacebook.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (!PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        FacebookWrapper.onAcitivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // GSPickers adds its items before the base class adds any.
        GSPickers.onCreateContextMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // GSPickers gets the first look; true means it handled the item.
        if (GSPickers.onContextItemSelected(item)) {
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent below has to come before processUrlData, which reads getIntent(); otherwise
        // the launch intent's data would be processed again.
        super.onNewIntent(intent);

        // Save the new intent
        setIntent(intent);
        // launch notify url process
        GSHandleUrlAndNotify.processUrlData(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // do { } while (false) acts as a breakable block: GSPermission gets the first look, then
        // the request code is matched against GSPermissionEnum ordinals and only the first
        // matching helper is told.
        do {
            if (GSPermission.onPermissionsGranted(requestCode, perms)) {
                break;
            }

            if (requestCode == GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum.ordinal()) {
                GSCaptureToAlbum.onPermissionsGranted(requestCode, perms);
                break;
            }

            if (requestCode == GSPermissionEnum.WRITE_EXTERNAL_STORAGE.ordinal()) {
                GSOpenApp.onPermissionsGranted(requestCode, perms);
                break;
            }

            if (requestCode == GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSPicker.ordinal()) {
                GSPickers.onPermissionsGranted(requestCode, perms);
                break;
            }

            if (requestCode == GSPermissionEnum.RECORD_AUDIO_FOR_VOICE.ordinal()) {
                GSVoiceChat.onPermissionsGranted(requestCode, perms);
                break;
            }
        } while (false);
        // The toast appears after every grant, even one no branch matched.
        Toast.makeText(this, getContext().getString(R.string.permission_successful), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        do {
            // Same routing as for grants, without a toast.
            if (GSPermission.onPermissionsDenied(requestCode, perms)) {
                break;
            }

            if (requestCode == GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum.ordinal()) {
                GSCaptureToAlbum.onPermissionsDenied(requestCode, perms);
                break;
            }

            if (requestCode == GSPermissionEnum.WRITE_EXTERNAL_STORAGE.ordinal()) {
                GSOpenApp.onPermissionsDenied(requestCode, perms);
                break;
            }

            if (requestCode == GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSPicker.ordinal()) {
                GSPickers.onPermissionsDenied(requestCode, perms);
                break;
            }

            if (requestCode == GSPermissionEnum.RECORD_AUDIO_FOR_VOICE.ordinal()) {
                GSVoiceChat.onPermissionsDenied(requestCode, perms);
                break;
            }
        } while(false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes map to ZENTEFEN_MESSAGES_NULL. Messages not listed, such as
        // PURCHASE_SHOW_EXIT_DIALOG, are dropped.
        switch (GameInstance.ZenteFenMessages.valueOf(msg.what)) {
            case PURCHASE_PROGRESS_SHOW:
            case PURCHASE_GOOGLE_IAB_SETUP:
            case PURCHASE_GOOGLE_IAB_RESULT:
            case PURCHASE_GOOGLE_IAB_START:
            case PURCHASE_GOOGLE_IAB_CONSUME:
            case PURCHASE_JSCMD_BROWSER:
            case PURCHASE_JSCMD_SMSAPP:
            case PURCHASE_JSCMD_AUTO_FETSMS:
            case PURCHASE_JSCMD_DEL_PURCHASE:
            case PURCHASE_JSCMD_WEB_PURCHASE_RESULT:
            case PURCHASE_JSCMD_GO_PLAY:
            case PURCHASE_JSCMD_REDIRECT_TO_BILL_PAGE:
            case PURCHASE_JSCMD_REQUEST_DRT:
            case PURCHASE_JSCMD_SET_MONEY:
            case PURCHASE_CLOSE_POPWINDOW:
            case PURCHASE_OPEN_TEACHWINDOW:
                mPurchaseLayout.handleMessage(msg);
                break;
            default:
                break;
        }

        // Returning true, even for dropped codes, tells Handler the message is done, so its own
        // handleMessage is not called.
        return true;
    }

    // Facebook login results: GSFacebook tells the game itself, so nothing more is done here.
    @Override
    public void onFBSuccess() {
    }

    @Override
    public void onFBError() {
    }

    @Override
    public void onFBCancel() {
    }

    @Override
    public void onFBLogout() {
    }
}
