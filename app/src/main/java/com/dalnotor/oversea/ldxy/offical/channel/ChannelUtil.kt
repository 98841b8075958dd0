/*
 * One Facebook CallbackManager for the process, created on first access and fed by
 * MainActivity.onActivityResult.
 */
package com.dalnotor.oversea.ldxy.offical.channel

import com.facebook.CallbackManager

object ChannelUtil {
    val fbCallbackManager: CallbackManager = CallbackManager.Factory.create()
}
