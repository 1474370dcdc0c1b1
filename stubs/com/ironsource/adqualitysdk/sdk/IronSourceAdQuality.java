/* Stand-in for the IronSource ad quality SDK: no ads here to watch, so starting it is only logged. */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.util.Log;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        Log.i("IronSourceAdQuality", "initialize appKey=" + appKey + " userId=" + config.userId());
    }
}
