/*
 * Each instance opens the same private file from the given context. Setters use apply, so the
 * value is visible to getters at once while the disk write happens in the background.
 */
package com.dalnotor.overseasdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotor.overseasdk.http.constant.Constant;

/**
 * The SDK's stored settings: game id, auth token, user email and name, first-open flag.
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "com_dalnotor_overseasdk_sp";
    private static final String KEY_USER_AUTH = "user_auth";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_FIRST_OPEN = "first_open";

    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getGameId() {
        // Null until setGameId; the key comes from Constant rather than this class.
        return sp.getString(Constant.KEY_SP_GAME_ID, null);
    }

    public void setGameId(String gameId) {
        sp.edit().putString(Constant.KEY_SP_GAME_ID, gameId).apply();
    }

    public String getUserAuth() {
        // Defaults to an empty string, not null, unlike email, name and game id.
        return sp.getString(KEY_USER_AUTH, "");
    }

    public void setUserAuth(String userAuth) {
        sp.edit().putString(KEY_USER_AUTH, userAuth).apply();
    }

    public String getUserEmail() {
        return sp.getString(KEY_USER_EMAIL, null);
    }

    public void setUserEmail(String userEmail) {
        sp.edit().putString(KEY_USER_EMAIL, userEmail).apply();
    }

    public String getUserName() {
        return sp.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String userName) {
        sp.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public boolean getFirstOpen() {
        // True until setFirstOpen(false) is stored, so a fresh install reads as a first open.
        return sp.getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        sp.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }
}
