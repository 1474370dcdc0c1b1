package com.sylelor;

import android.app.Activity;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Receives LevelPlay rewarded-video events and forwards each one to native code as a
 * GSIronSourceEnum ordinal. The reward and open state live on the instance that init registers.
 */
public class GSIronSource implements LevelPlayRewardedVideoListener
{
    /**
     * callback type
     */
    enum GSIronSourceEnum {
        /**
         * Native code gets these values by ordinal, so the order here must stay in step with the
         * native side.
         */
        NONE,
        /**
         * no video is available
         */
        AD_NOT_AVAILABLE,
        /**
         * video is available now
         */
        AD_IS_AVAILABLE,
        /**
         * called when video cannot be shown
         */
        FAILED_TO_START_AD,
        /**
         * called when video is shown to user
         */
        START_AD,
        /**
         * called when user close a ad, and will not get reward
         */
        CLOSE,
        /**
         * called when user should get reward
         */
        CLOSE_AND_GET_AWARD,
        /**
         * called when user close a ad and then get reward
         */
        GET_AWARD_AFTER_CLOSE,
    }

    /**
     * Calls native code
     * @param eventType GSIronSourceEnum
     * @param errorCode error code when the ad failed to show, otherwise -1
     */
    private static native void ironSourceCallback(int eventType, int errorCode);

    /**
     * Calls to native when IronSource's callback is called
     * @param type GSIronSourceEnum
     * @param errorCode error code when the ad failed to show, otherwise -1
     */
    private static void callbackToC(final GSIronSourceEnum type,
                            final int errorCode)
    {
        // Native code is always called on the GL thread, never on the thread that delivered the
        // SDK callback.
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ironSourceCallback(type.ordinal(), errorCode);
            }
        });
    }

    /**
     * Put the user_reward_content here after onAdRewarded is called
     */
    private Placement mPlacement = null;

    /**
     * True if AD is opened
     */
    private boolean mIsADOpen = false;

    /**
     * Init iron source with API key
     * @param apiKeyStr the IronSource app key
     */
    public static void init(final String apiKeyStr) {
        final Activity activity = GSGameInstance.getSharedInstance().getActivity();
        // The whole setup runs on the UI thread, and the listener is registered before the SDK is
        // started.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setLevelPlayRewardedVideoListener(new GSIronSource());
                IronSource.init(activity, apiKeyStr, IronSource.AD_UNIT.REWARDED_VIDEO);
                IronSource.shouldTrackNetworkState(activity, true);

                // init ad quality SDK
                ISAdQualityConfig config;
                ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
                // The ad quality SDK uses the same app key and tags events with this device's UUID
                // as the user id.
                builder.setUserId(GSDeviceInfo.getUUID());
                config = builder.build();
                IronSourceAdQuality.getInstance().initialize(activity, apiKeyStr, config);
            }
        });
    }

    /**
     * The outcome arrives later through the listener callbacks. A thrown exception is reported as
     * FAILED_TO_START_AD with error code -1, the same value used elsewhere for no error.
     */
    public static void showRewardedVideo() {
        final Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IronSource.showRewardedVideo();
                } catch (Exception e) {
                    // called only when showRewardedVideo is faulty.
                    callbackToC(GSIronSourceEnum.FAILED_TO_START_AD, -1);
                }
            }
        });
    }

    /**
     * Asks for availability on the UI thread and blocks the caller until that task finishes. Any
     * exception or interruption gives false.
     */
    public static boolean getHaveRewardedVideo() {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return IronSource.isRewardedVideoAvailable();
            }
        });
        final Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.runOnUiThread(task);
        boolean taskResult = false;
        try {
            taskResult = task.get().booleanValue();
        } catch (Exception e) { }

        return taskResult;
    }

    @Override
    public void onAdAvailable(AdInfo adInfo)
    {
        callbackToC(GSIronSourceEnum.AD_IS_AVAILABLE, -1);
    }

    @Override
    public void onAdUnavailable()
    {
        callbackToC(GSIronSourceEnum.AD_NOT_AVAILABLE, -1);
    }

    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo)
    {
        callbackToC(GSIronSourceEnum.FAILED_TO_START_AD, ironSourceError.getErrorCode());
    }

    @Override
    public void onAdOpened(AdInfo adInfo)
    {
        callbackToC(GSIronSourceEnum.START_AD, -1);
        // This flag decides in onAdRewarded whether a reward is held until close or reported at
        // once.
        mIsADOpen = true;
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        // While the ad is open, the placement is kept and reported on close as
        // CLOSE_AND_GET_AWARD. After close, a non-null placement is reported as
        // GET_AWARD_AFTER_CLOSE, and a null one is dropped.
        if (mIsADOpen) {
            mPlacement = placement;
        } else if (placement != null) { // reward arrived after the ad was closed
            callbackToC(GSIronSourceEnum.GET_AWARD_AFTER_CLOSE, -1);
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo)
    {
        // The flag is cleared first, so a reward that arrives later takes the after-close path.
        mIsADOpen = false;
        if (mPlacement != null) {
            // Give user award
            callbackToC(GSIronSourceEnum.CLOSE_AND_GET_AWARD, -1);
            // Clearing the placement means a reward is reported at most once per close.
            mPlacement = null;
        } else {
            // Not to award
            callbackToC(GSIronSourceEnum.CLOSE, -1);
        }
    }

    /**
     * Clicks are not forwarded to native code.
     */
    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo)
    {
    }

    /**
     * Forwards the activity's resume to IronSource
     * @param activity the activity this app is showing.
     */
    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }
    /**
     * Forwards the activity's pause to IronSource
     * @param activity the activity this app is showing.
     */
    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }
}
