/*
 * Handles the server's verdict on a Play purchase. PayActivity is shown while the check runs. On
 * success, the Play order id and the server order id are put into the shared payEventValue map, an
 * AppsFlyer purchase event is sent, and then the purchase is consumed. On error the message is
 * toasted. onFinish closes PayActivity.
 */
package com.dalnotor.overseasdk

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.dalnotor.overseasdk.activity.PayActivity
import com.dalnotor.overseasdk.http.bean.ProductBean
import com.dalnotor.overseasdk.http.bean.ResponeBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.utils.Utils
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

internal class PurchaseValidCallback(
    private val activity: Activity?,
    private val purchase: Purchase, private val productBean: ProductBean?
) : JsonCallBack<ResponeBean>() {
    override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>) {
        activity?.startActivity(Intent(activity, PayActivity::class.java))
    }

    override fun onCallBackSuccess(data: ResponeBean) {
        Log.d("LOG_OVERSEA_SDK", "isPurchaseValid->onCallBackSuccess->" + "验证成功，订单状态：${data.code}")

        // payEventValue is shared SDK state, so these keys overwrite values left by any earlier
        // purchase.
        OverseaSdk.payEventValue["order_id"] = purchase.orderId

        OverseaSdk.payEventValue["af_receipt_id"] = productBean?.orderId

        // The event is sent before consumption starts, so it is tracked even if consuming fails
        // later.
        AppsFlyerLib.getInstance()
            .trackEvent(OverseaSdk.app, "af_purchase", OverseaSdk.payEventValue)

        // 验证成功后消耗购买
        OverseaSdk.handleConsumablePurchaseAsync(purchase)

    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        Log.d("LOG_OVERSEA_SDK", "isPurchaseValid->onCallBackError->" + errorMsg + "#" + code)

        // On error the purchase is left unconsumed.
        activity?.showToast(errorMsg)
    }

    override fun onFinish() {
        super.onFinish()
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }
}
