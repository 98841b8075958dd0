// Stand-in for the AppsFlyer SDK's AppsFlyerLib: each call only logs one line (tag "AppsFlyerStandIn").
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void setCollectIMEI(boolean collect) {
        Log.i(TAG, "setCollectIMEI " + collect);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking");
    }

    /**
     * Only logs the name and values here; the AppsFlyer SDK records the event and sends it to its
     * servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, ?> values) {
        Log.i(TAG, "trackEvent " + eventName + " " + values);
    }
}
