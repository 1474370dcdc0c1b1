/*
 * Drives Facebook login, link and photo sharing, and app-event logging through static methods that
 * share one activity, callback manager and logger. initWithContext must run first. It stores the
 * activity, which must implement FBLoginManagerListener, creates the event logger and registers
 * the login callback. onActivityResult must forward activity results so that this callback and the
 * share dialogs' callbacks fire. Sharing without a valid token records the request in static
 * fields and starts a login, and the login success callback picks the request back up. Outcomes
 * reach the script side as notification strings posted on the GL thread, and login state also goes
 * to the listener.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.sylelor.activity.GSJSNativeMethod;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;

public class GSFacebook {


    /**
     * While false, the Log helper at the bottom writes nothing.
     */
    private static final boolean DEBUG = false;

    private static Activity mActivity;
    private static CallbackManager mCallbackManager;

    /**
     * Read permissions passed to every login that loginToFacebook starts.
     */
    private static Collection<String> fbPermission;

    /**
     * Pending-action flags. Login success checks invite, then message, then photo, and handles
     * only the first one set, so a second pending action waits for the next login.
     */
    private static Boolean isInviteFriend = false;
    private static Boolean isSharePhoto = false;

    private static Boolean isSendMsg = false;
    private static String shareMsg = "";

    private static String sharePhotoFilePath = "";

    /**
     * Passed to inviteFriend when an invite is pending at login success.
     */
    private static int GAME_VERSION = 0;

    private static FBLoginManagerListener loginManagerListener = null;

    private static AppEventsLogger fbLogger = null;

    public interface FBLoginManagerListener {
        void onFBSuccess();

        void onFBError();

        void onFBCancel();

        void onFBLogout();
    }


    public static void initWithContext(Activity a, Collection<String> fbPermissions) {
        mActivity = a;
        fbPermission = fbPermissions;
        // The cast throws ClassCastException if the activity does not implement
        // FBLoginManagerListener.
        loginManagerListener =(FBLoginManagerListener)a;

        fbLogger = AppEventsLogger.newLogger(a);

        AppEventsLogger.activateApp(a.getApplication());

        // This one manager serves the login callback and every photo share dialog;
        // onActivityResult feeds results into it.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log(Log.DEBUG,"onSuccess loginResult:" + loginResult);
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (null != accessToken) {
                            Log(Log.DEBUG,"AccessToken:" + accessToken);
                            Log(Log.DEBUG,"AccessToken ACCESS_TOKEN_KEY:" + accessToken.getToken());
                            Log(Log.DEBUG,"AccessToken EXPIRES_IN_KEY:" + accessToken.getExpires().getTime());
                        }
                        // When a pending invite, message or photo is resumed, the listener's
                        // onFBSuccess and facebookDidLogin are not called.
                        if (isInviteFriend) {
                            inviteFriend(GAME_VERSION);
                        } else if (isSendMsg) {
                            // The flags are cleared before the retry. If the token is still empty,
                            // shareMessageByFB sets them again and starts another login.
                            String msg = shareMsg;
                            isSendMsg = false;
                            shareMsg = "";
                            shareMessageByFB(msg);
                        } else if (isSharePhoto) {
                            String photoPath = sharePhotoFilePath;
                            isSharePhoto = false;
                            sharePhotoFilePath = "";
                            sharePhoto(photoPath);
                        }
                        else {
                            // With nothing pending, an expired token is refreshed first and a
                            // token whose data access expired is reauthorized. Otherwise the login
                            // counts as done right away.
                            if(null != accessToken && accessToken.isExpired()) {
                                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                                    @Override
                                    public void OnTokenRefreshed(AccessToken accessToken) {
                                        Log(Log.DEBUG,"AccessToken OnTokenRefreshed");
                                        // A refreshed token can still lack data access; in that
                                        // case reauthorization starts instead of success being
                                        // reported.
                                        if(accessToken.isDataAccessExpired())
                                        {
                                            LoginManager.getInstance().reauthorizeDataAccess(mActivity);
                                        }else{
                                            AccessToken.setCurrentAccessToken(accessToken);
                                            if (loginManagerListener != null) loginManagerListener.onFBSuccess();
                                            facebookDidLogin();
                                        }
                                    }

                                    @Override
                                    public void OnTokenRefreshFailed(FacebookException exception) {
                                        Log(Log.DEBUG,"AccessToken OnTokenRefreshFailed");
                                        // logoutFacebook calls onFBLogout, so the listener sees a
                                        // logout before onFBError.
                                        logoutFacebook();
                                        if (loginManagerListener != null) loginManagerListener.onFBError();
                                    }
                                });
                            }else if(null != accessToken && accessToken.isDataAccessExpired()) {
                                LoginManager.getInstance().reauthorizeDataAccess(mActivity);
                            }else{
                                if (loginManagerListener != null) loginManagerListener.onFBSuccess();
                                facebookDidLogin();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log(Log.DEBUG,"onCancel loginManagerListener:" + loginManagerListener);
                        if (loginManagerListener != null) loginManagerListener.onFBCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log(Log.DEBUG,"onError FacebookException exception:" + exception.getLocalizedMessage() + " ,loginManagerListener:" + loginManagerListener);
                        if (loginManagerListener != null) loginManagerListener.onFBError();
                    }
                });
    }


    public static void facebookDidLogin() {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GSJSNativeMethod.postNotificationMessage("NoitifyFBLogin");
            }
        });
    }

    public static void loginToFacebook() {
        Log(Log.DEBUG,"loginToFacebook");
        // The result returns through onActivityResult into the callback registered in
        // initWithContext.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, fbPermission);
    }

    public static void logoutFacebook() {
        Log(Log.DEBUG,"logoutFacebook");
        LoginManager.getInstance().logOut();
        if (loginManagerListener != null) loginManagerListener.onFBLogout();
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log(Log.DEBUG,"onActivityResult requestCode:" + requestCode + " ,resultCode:" + resultCode + " ,data:" + data);
        // Without this forwarding, neither the login callback nor a share callback is invoked.
        // mCallbackManager is null until initWithContext runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

    }

    public static void inviteFriend(int gameVersion) {
    }

    public static boolean isInstalledFacebookApp(){
        PackageManager pm = mActivity.getPackageManager();

        boolean app_installed = false;
        try{
            // The lookup throws NameNotFoundException when the package is absent, which maps to
            // false.
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
            app_installed =true;
        }
        catch(PackageManager.NameNotFoundException e){
            app_installed =false;
        }
        return app_installed;

    }


    public static boolean isCanUseMessenger() {
        // Reports whether a message dialog can show link content on this device.
        return MessageDialog.canShow(ShareLinkContent.class);
    }


    public static void shareMessageByFB(String url) {
        // An expired token also reads as empty here, so it triggers a new login and the URL is
        // kept for the success callback.
        if (getFacebookToken_().isEmpty()) {
            // not login, login first
            isSendMsg = true;
            shareMsg = url;
            loginToFacebook();
        } else {
            new MessageDialog(mActivity).show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build());
        }
    }

    public static void sharePhoto(String photopath) {
        if(getFacebookToken_().isEmpty()) {
            // not login, login first
            isSharePhoto = true;
            sharePhotoFilePath = photopath;
            loginToFacebook();
        } else {
            // decodeFile gives null for a missing or unreadable file, which is reported as
            // image-not-found instead of opening a share.
            Bitmap image = BitmapFactory.decodeFile(photopath);
            if(image == null)
            {
                Log(Log.DEBUG,"image not found");
                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSJSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_IMAGE_NOT_FIND);
                    }
                });
                return;
            }
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            ShareDialog dialog = new ShareDialog(mActivity);

            // A new callback is registered on the shared manager for each share. Success, cancel
            // and error each post their own notification on the GL thread.
            dialog.registerCallback(mCallbackManager,
                    new FacebookCallback<Sharer.Result>() {

                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log(Log.DEBUG,"success:" + result.toString());
                            GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GSJSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_SUCCESSFUL);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            Log(Log.DEBUG,"cancel");
                            GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GSJSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_CANCEL);
                                }
                            });
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log(Log.DEBUG,"error:" + error.toString());
                            GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GSJSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_ERROR);
                                }
                            });
                        }
                    });
            // AUTOMATIC lets the SDK choose how the share dialog is presented.
            dialog.show(content, ShareDialog.Mode.AUTOMATIC);

        }

    }

    private static void updateFacebook_() {
        // Starts a refresh with no callback, so its outcome is not reported here.
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    public static String getFacebookToken_() {
        String token = "";

        // Returns "" when there is no token or it has expired; the share methods treat an empty
        // result as not logged in.
        if(null != AccessToken.getCurrentAccessToken() && !AccessToken.getCurrentAccessToken().isExpired()) {
            token = AccessToken.getCurrentAccessToken().getToken();

        }
        return token;
    }

    public static void appLogEvent(String logType) {
        Bundle parameters = new Bundle();
        // compareTo == 0 matches exact strings only. CB_login and CB_play map to standard event
        // names with an empty bundle, and any other name is logged as is without parameters. A
        // null logType throws NullPointerException.
        if (logType.compareTo("CB_login") == 0) {
            fbLogger.logEvent("fb_mobile_tutorial_completion", parameters);
        } else if (logType.compareTo("CB_play") == 0) {
            fbLogger.logEvent("fb_mobile_level_achieved", parameters);
        } else {
            fbLogger.logEvent(logType);
        }
    }


    public static void logEvent(String eventName, Bundle parameters) {
        // fbLogger is null until initWithContext runs.
        fbLogger.logEvent(eventName, parameters);
    }

    public static void logEvent(String eventName) {
        fbLogger.logEvent(eventName);
    }


    public static void logPurchase_(int value, String strCurrency){
        // An int converts exactly, so 5 with "USD" logs a purchase of 5 USD. Currency.getInstance
        // throws IllegalArgumentException for a code that is not ISO 4217.
        logPurchase(BigDecimal.valueOf(value), Currency.getInstance(strCurrency));
    }

    public static void logPurchase(BigDecimal value, Currency currency) {
        fbLogger.logPurchase(value, currency);

    }

    private static void Log(int level, String msg)
    {
        if (DEBUG) GSGameInstance.Log(level, "GSFacebook", msg);
    }
}
