/*
 * Serves a page request for Facebook login over the JS bridge. An existing unexpired access token
 * is passed straight back to the page; otherwise a Facebook login is started, and its result
 * arrives through the callback registered on ChannelUtil.fbCallbackManager. Each successful path
 * ends in activity.notifyJsFacebookLogin, and the bridge's data and function arguments are never
 * read.
 */
package com.dalnotor.oversea.ldxy.offical

import android.util.Log
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginFragment
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dalnotor.oversea.ldxy.offical.channel.ChannelUtil

class FacebookLoginHandler(private val activity: MainActivity) : BridgeHandler {


    override fun handler(data: String?, function: CallBackFunction?) {
        // One retry per login from the page, so a lasting error (no network) does not start login again and again.
        var retried = false
        // Registered before the login starts so that the callback is already in place when the
        // result comes back through the callback manager.
        LoginManager.getInstance().registerCallback(
            ChannelUtil.fbCallbackManager,
            object : FacebookCallback<LoginResult?> {

                override fun onSuccess(loginResult: LoginResult?) {
                    loginResult?.let { activity.notifyJsFacebookLogin(activity.webView, it.accessToken) }
                }

                override fun onError(exception: FacebookException?) {
                    Log.e(LoginFragment::class.java.simpleName, exception.toString())
                    if (retried) return
                    retried = true
                    // The retry asks for public_profile, email and user_friends, while the first
                    // attempt asks only for email.
                    LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email", "user_friends"))
                }

                // A cancelled login sends nothing back to the page.
                override fun onCancel() {
                }
            })

        val accessToken = AccessToken.getCurrentAccessToken()

        // Example: a stored token whose isExpired is true takes the login branch, as a null token
        // does.
        if (accessToken == null || accessToken.isExpired) {
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email"))
        } else {
            activity.notifyJsFacebookLogin(activity.webView, accessToken)
        }
    }
}
