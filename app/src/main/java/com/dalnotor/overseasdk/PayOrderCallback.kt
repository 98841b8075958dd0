/*
 * Handles the server's reply to creating a pay order. onStart opens PayActivity while the request
 * runs. On success, the Play sku price and the server order number are saved as an unconsumed
 * ProductBean, and then the Play purchase flow starts. onFinish closes PayActivity again.
 */
package com.dalnotor.overseasdk

import android.app.Activity
import android.content.Intent

import com.android.billingclient.api.SkuDetails
import com.dalnotor.overseasdk.activity.PayActivity
import com.dalnotor.overseasdk.http.bean.PayOrderBean
import com.dalnotor.overseasdk.http.bean.ProductBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.pay.db.OrderUtils
import com.dalnotor.overseasdk.utils.Logs
import com.dalnotor.overseasdk.utils.Utils
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

internal class PayOrderCallback(
    private val activity: Activity?,
    private val skuDetails: SkuDetails?,
    private val gameProductId: String?
) : JsonCallBack<PayOrderBean>() {
    override fun onStart(request: Request<PayOrderBean, out Request<Any, Request<*, *>>>) {

        activity?.startActivity(Intent(activity, PayActivity::class.java))
    }

    override fun onCallBackSuccess(data: PayOrderBean) {
        skuDetails?.let {
            // priceAmountMicros counts millionths of the currency unit, so 4990000 becomes 4.99.
            val price = it.priceAmountMicros.toFloat() / (1000 * 1000)//价格

            val productBean = ProductBean(
                gameProductId,
                it.sku,
                data.data.fs_number,
                price.toString(), it.priceCurrencyCode, false
            )

            Logs.e("价格" + it.price)
            Logs.e("价格" + price.toString())

            OrderUtils.saveProduct(productBean)
        }
        // This runs even when skuDetails is null, and in that case no product record was saved.
        OverseaSdk.startPay(skuDetails)
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        activity?.showToast(errorMsg)
    }

    override fun onFinish() {
        super.onFinish()
        // Closes the PayActivity opened in onStart, found by its simple class name.
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }
}
