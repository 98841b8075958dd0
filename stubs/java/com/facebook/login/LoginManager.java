// Stand-in for the Facebook SDK's LoginManager. It has no sign-in: every login answers as a user who cancels.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored here; the Facebook SDK registers with it so login results
        // arrive through its onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        postCancel();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        postCancel();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void postCancel() {
        FacebookCallback<LoginResult> registered = callback;
        mainHandler.post(registered::onCancel);
    }
}
