/*
 * Bridge handler that logs the Facebook user out through LoginManager.
 */
package com.dalnotor.oversea.ldxy.offical

import com.facebook.login.LoginManager
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

object LogOutHandler : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        // Request data and the callback are not read, so the page gets no reply.
        LoginManager.getInstance().logOut()
    }
}
