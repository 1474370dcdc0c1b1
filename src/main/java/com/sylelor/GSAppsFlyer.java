/*
 * Starts AppsFlyer attribution and sends plain and purchase events to it, keeping its state in
 * static fields. start is the entry point. It fixes s_customerID and reloads the last conversion
 * JSON from shared preferences. It registers a listener that replaces and persists that JSON
 * whenever new data arrives, then inits and starts the SDK with the current activity. If no
 * install referrer is stored yet, it also begins fetching one. getConversionJsonString hands the
 * latest JSON to callers, and the logEvent and logEventPurchase methods turn their arguments into
 * event maps.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper around AppsFlyerLib. All state is process-wide. start sets the customer ID and
 * reads back the stored conversion string; the conversion listener keeps new conversion data.
 */
public class GSAppsFlyer {

    private static final String TAG = "GSAppsFlyer";

    public static String s_customerID = null;
    /**
     * Conversion data as JSON object text. It is null until start loads a stored value or the
     * listener receives data, and getConversionJsonString reports the null case as "{}".
     */
    private static String s_conversionString = null;


    /**
     * The listener saves the conversion JSON under this key and start reads it back, so a later
     * launch sees the last data before the SDK reports again.
     */
    public static final String SP_KEY_CONVERSION = "APPSFLYER_CONVERSION";

    private static boolean b_enableFirebase = false;

    private static void start(String in_appsFlyerDevKey, String in_customerID) {
        GSAppsFlyer.start(in_appsFlyerDevKey, in_customerID, false);
    }

    private static void start(String in_appsFlyerDevKey, String in_customerID, boolean in_enableFirebase) {

        // Use the given customer ID, or fall back to the device UUID
        if (in_customerID != null && in_customerID.length() > 0)
        {
            s_customerID = in_customerID;
        }
        else
        {
            // Null and empty IDs both land here. The value is set before the try, so it survives
            // even if a later step throws.
            s_customerID = GSDeviceInfo.getUUID();

        }


        try {
            SharedPreferences sharedPreferences = GSDeviceInfo.getSharedPreferences();
            s_conversionString = sharedPreferences.getString(SP_KEY_CONVERSION, null);

            b_enableFirebase = in_enableFirebase;
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    for (String attrName : conversionData.keySet())
                        GSGameInstance.Log(Log.DEBUG,TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                    // The whole map is serialized, so {af_status=Organic} becomes
                    // {"af_status":"Organic"}. It is saved before af_status is read, so a map
                    // without af_status is still kept even though requireNonNull then throws.
                    s_conversionString = new JSONObject(conversionData).toString();
                    GSDeviceInfo.getSharedPreferences().edit().putString(SP_KEY_CONVERSION, s_conversionString).apply();
                    String status = Objects.requireNonNull(conversionData.get("af_status")).toString();
                    if (status.equals("Organic")) {
                    }
                }

                @Override
                public void onConversionDataFail(String s) {
                    GSGameInstance.Log(Log.DEBUG,TAG, "error getting conversion data: " + s);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {

                }

                @Override
                public void onAttributionFailure(String s) {
                    GSGameInstance.Log(Log.DEBUG,TAG, "error onAttributionFailure : " + s);
                }
            };

            Activity ac = GSGameInstance.getSharedInstance().getActivity();

            // The customer ID and Android ID are handed over before init and start, so they are in
            // place when the session begins.
            AppsFlyerLib.getInstance().setCustomerUserId(s_customerID);

            AppsFlyerLib.getInstance().setAndroidIdData(GSDeviceInfo.getAndroidID());

            AppsFlyerLib.getInstance().setDebugLog(false);

            AppsFlyerLib.getInstance().init(in_appsFlyerDevKey, conversionListener, ac);
            AppsFlyerLib.getInstance().start(ac.getApplication());

            Context context = GSGameInstance.getSharedInstance().getContext();
            // The referrer fetch starts only while no referrer string is stored; a non-empty one
            // skips it.
            if(ZenteFenInstallReferrer.getInstallReferrerString(context).length() == 0) {
                GSInstallReferrer.startGetInstallReferrer(context);
            }

        } catch (Exception e) {

            // A failure at any step, such as a missing activity, is only logged, and the steps
            // after it are skipped.
            GSGameInstance.Log(Log.DEBUG,TAG, e.getLocalizedMessage());
        }
    }

    private static void logEvent(String in_eventName, Object arrayEventKeys, Object arrayEventValues) {
        // The casts sit outside any try, so arguments that are not String arrays throw
        // ClassCastException to the caller instead of being logged.
        logEvent(in_eventName, (String[])arrayEventKeys, (String[])arrayEventValues);
    }

    private static void logEvent(String in_eventName, String[] arrayEventKeys, String[] arrayEventValues) {
        try {
            Map<String, Object> eventValues = new HashMap<>();

            // Keys and values pair by index: keys {"level","score"} with values {"3","120"} give
            // {level=3, score=120}. A values array shorter than the keys throws, the exception is
            // caught below and no event is logged, while extra values are ignored.
            for (int i=0; i<arrayEventKeys.length; i++) {
                eventValues.put(arrayEventKeys[i], arrayEventValues[i]);
            }
            AppsFlyerLib.getInstance().logEvent(GSGameInstance.getSharedInstance().getContext(), in_eventName, eventValues);

        } catch (Exception e) {

            GSGameInstance.Log(Log.DEBUG,TAG, e.getLocalizedMessage());
        }
    }


    private static void logEventPurchase(final String purchaseJson)
    {


        try {
            GSGameInstance.getSharedInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each of value, content_type, content_id and currency is copied only when
                        // present; absent keys are left out of the event.
                        JSONObject purchase = new JSONObject(purchaseJson);

                        Map<String, Object> eventValues = new HashMap<>();
                        if (purchase.has("value")) {
                            // The value is read as text and parsed, so 4.99 and "4.99" both become
                            // the double 4.99.
                            eventValues.put("af_revenue", Double.parseDouble(purchase.getString("value")));
                        }

                        if (purchase.has("content_type")) {
                            eventValues.put("af_content_type", purchase.getString("content_type"));
                        }

                        if (purchase.has("content_id")) {
                            eventValues.put("af_content_id", purchase.getString("content_id"));
                        }

                        if (purchase.has("currency")) {
                            eventValues.put("af_currency", purchase.getString("currency"));
                        }

                        AppsFlyerLib.getInstance().logEvent(GSGameInstance.getSharedInstance().getContext(), "af_purchase", eventValues);
                        // When getIsContainer returns 3, the same values are logged again under a
                        // name carrying the game number: game 12 gives af_purchase_12.
                        if(GSDeviceInfo.getIsContainer() == 3) {
                            String str_gameNum = String.valueOf(GSDeviceInfo.getGameNumber());
                            String purchase_gameNum = "af_purchase_" + str_gameNum;
                            AppsFlyerLib.getInstance().logEvent(GSGameInstance.getSharedInstance().getContext(), purchase_gameNum, eventValues);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public static String getConversionJsonString() {
        // Null and empty strings both yield "{}", so callers get an empty JSON object instead of
        // null.
        if (s_conversionString != null && s_conversionString.length() > 0)
            return s_conversionString;
        else
            return "{}";
    }

    private static void applicationDidEnterBackground()
    {
    }

    private static void applicationWillEnterForeground()
    {
    }
}
