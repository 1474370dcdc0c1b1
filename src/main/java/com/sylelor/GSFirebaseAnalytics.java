package com.sylelor;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Firebase Analytics for the game: started with collection on, switched off when the game closes. */
public class GSFirebaseAnalytics {
    public static void start() {
        setAnalyticsCollectionEnabled(true);
    }

    public static void setAnalyticsCollectionEnabled(boolean enabled) {
        FirebaseAnalytics.getInstance(GSGameInstance.getSharedInstance().getContext()).setAnalyticsCollectionEnabled(enabled);
    }
}
