/*
 * Stateless bridge callback that discards any reply from the page.
 */
package com.dalnotor.oversea.ldxy.offical

import com.github.lzyzsd.jsbridge.CallBackFunction

object NotifyJsFacebookLoginCallBack : CallBackFunction {
    override fun onCallBack(data: String?) {

    }
}
