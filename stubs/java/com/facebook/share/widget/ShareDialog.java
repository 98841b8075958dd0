// Stand-in for the Facebook SDK's ShareDialog. It shares nothing: show() answers as a user who cancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // The CallbackManager is ignored here; the Facebook SDK delivers share results through it.
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        FacebookCallback<Sharer.Result> registered = callback;
        mainHandler.post(registered::onCancel);
    }
}
