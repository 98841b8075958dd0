// Stand-in for the Facebook SDK's AccessToken. There is no current token unless a test sets one.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only sets this field; the Facebook SDK also caches the token and broadcasts the change to
     * token trackers.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " applicationId:" + applicationId + " expires:" + expires + "}";
    }
}
