/* Stand-in for the IronSource SDK's IronSource class: no ad network here, so no ad is ever available. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;

public class IronSource {
    private static final String TAG = "IronSource";
    private static LevelPlayRewardedVideoListener listener;

    public enum AD_UNIT { REWARDED_VIDEO }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener rewardedVideoListener) {
        Log.i(TAG, "setLevelPlayRewardedVideoListener " + rewardedVideoListener);
        listener = rewardedVideoListener;
    }

    /** Starts the SDK; the rewarded-video listener hears at once that no ad is available. */
    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init appKey=" + appKey + " adUnits=" + Arrays.toString(adUnits));
        listener.onAdUnavailable();
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.i(TAG, "shouldTrackNetworkState " + track);
    }

    public static boolean isRewardedVideoAvailable() {
        Log.i(TAG, "isRewardedVideoAvailable false");
        return false;
    }

    /** No ad to show: the listener hears onAdShowFailed with ERROR_CODE_NO_ADS_TO_SHOW. */
    public static void showRewardedVideo() {
        Log.i(TAG, "showRewardedVideo");
        listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"), null);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }
}
