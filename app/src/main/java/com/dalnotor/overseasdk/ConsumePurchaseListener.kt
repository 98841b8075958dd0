/*
 * Handles the result of consuming a Play purchase. On success it marks the stored product as
 * consumed, saves it, and then asks the server to deliver the item. On failure it only logs.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.dalnotor.overseasdk.http.bean.ProductBean
import com.dalnotor.overseasdk.pay.db.OrderUtils

internal class ConsumePurchaseListener(
    private val productBean: ProductBean?,
    private val purchase: Purchase
) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("LOG_OVERSEA_SDK", billingResult.debugMessage)
        } else {
            // Throws if productBean is null on a successful consume. Saving before delivery keeps
            // the consumed state even if the delivery request fails.
            productBean!!.isConsumed = true
            OrderUtils.saveProduct(productBean)
            // 发货
            OverseaSdk.requestServerDeliverProduct(purchase, productBean)
        }
    }
}
