// Stand-in for the Facebook SDK's FacebookSdk: only keeps the application id.
package com.facebook;

public final class FacebookSdk {
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
