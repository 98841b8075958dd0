/*
 * Bridges page JavaScript to native code: each @JavascriptInterface method can be called from
 * script and forwards to a toast, logcat, or an OverseaSdk call for login, payment, role upload or
 * logout. Payment and role data arrive as JSON strings, parsed with one lazily created Gson
 * instance. The only mutable state is the last logout timestamp, which throttles repeated logouts.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.google.gson.Gson
import com.dalnotor.oversea.ldxy.offical.data.RoleBean
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.utils.Logs

class WebAppInterface(private val mContext: Context) {

    val gson: Gson by lazy {
        Gson()
    }

    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun login() {
        OverseaSdk.login(mContext)
    }


    @JavascriptInterface
    fun log(debugMessage: String) {
        Log.e("h5Log", debugMessage)
    }

    @JavascriptInterface
    @Deprecated("it wont be called")
    fun setProductIdList(productMap: String) {
        OverseaSdk.setProductIdList(productMap)
    }

    @JavascriptInterface
    fun pay(data: String) {
        val productInfo = gson.fromJson<PayBean>(data, PayBean::class.java)
        // If the context is not an Activity, payment is skipped silently and the page gets no
        // error.
        if (mContext is Activity) {
            OverseaSdk.pay(
                mContext,
                productInfo.gamePrice,
                productInfo.gamePriceCurrencyCode,
                productInfo.gameProductId,
                productInfo.gameOrderId,
                productInfo.roleName,
                productInfo.server,
                productInfo.productName,
                productInfo.callbackUrl,
                productInfo.extend
            )
        }
    }

    @JavascriptInterface
    fun createRole(data: String) {
        Logs.e("role data:$data")
        val roleBean = gson.fromJson<RoleBean>(data, RoleBean::class.java)
        OverseaSdk.uploadGamePlayerInfo(roleBean.name, roleBean.server)
    }


    /**
     * Epoch millis of the previous logout() call; starting at 0 lets the first call pass the
     * check.
     */
    var last = 0L

    // Calls within 3 seconds of the previous one are ignored
    @JavascriptInterface
    fun logout() {
        // Shown before the throttle check, so ignored calls still show the toast.
        showToast("已登出")
        val now = System.currentTimeMillis()
        val delay = now - last
        // Updated even on ignored calls, so taps every 2 seconds after the first are all ignored.
        last = System.currentTimeMillis()
        if (delay < 3000) {
            return
        }
        OverseaSdk.logout()
        (mContext as? Activity)?.let {
            // Opens MainActivity and finishes the current screen.
            it.startActivity(Intent(it, MainActivity::class.java))
            it.finish()
        }
    }

}
