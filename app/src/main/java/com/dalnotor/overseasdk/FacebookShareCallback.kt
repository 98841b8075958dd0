/*
 * Passes Facebook share results on to the SDK's share listener and logs each outcome. If no
 * listener is set, the result is only logged.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.dalnotor.overseasdk.share.FacebookShareResult
import com.dalnotor.overseasdk.share.ShareType

internal class FacebookShareCallback : FacebookCallback<Sharer.Result> {

    override fun onSuccess(result: Sharer.Result) {
        Log.d("LOG_OVERSEA_SDK", "facebook share success")

        // Success is always reported with the fixed result value "1".
        OverseaSdk.overseaShareListener?.shareSuccess(ShareType.Facebook, FacebookShareResult("1"))
    }

    override fun onCancel() {
        Log.d("LOG_OVERSEA_SDK", "facebook share cancel")

        OverseaSdk.overseaShareListener?.shareCancel()
    }

    override fun onError(error: FacebookException?) {
        Log.d("LOG_OVERSEA_SDK", "facebook share error")

        // The message passed on is null when the exception is null.
        OverseaSdk.overseaShareListener?.shareError(error?.message)
    }
}
