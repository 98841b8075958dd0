// Stand-in for the AppsFlyer SDK's AFInAppEventType event names.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String SHARE = "af_share";
    public static final String LOGIN = "af_login";

    private AFInAppEventType() {
    }
}
