/*
 * Stateless bridge callback that discards any reply from the page.
 */
package com.dalnotor.oversea.ldxy.offical

import com.github.lzyzsd.jsbridge.CallBackFunction

object PurchaseValidCallBack : CallBackFunction {
    override fun onCallBack(data: String?) {
    }
}
