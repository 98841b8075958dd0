/*
 * Handles the Google Billing SKU details response. On success it stores the details on the
 * activity, then on an IO coroutine pairs each SKU with its game product id from the activity's
 * product id list. It sends the pairs as JSON to the page's "setSmartList" bridge handler on the
 * main thread, then stores them on the activity. Any non-OK response is logged and a toast is
 * shown, which showToastIfDebug may limit to debug builds.
 */
package com.dalnotor.oversea.ldxy.offical

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.Gson
import com.dalnotor.overseasdk.http.bean.ProductIdBean
import com.dalnotor.overseasdk.http.bean.SkuChild
import com.dalnotor.overseasdk.utils.Logs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SkuDetailsResponseHandler(val activity: MainActivity) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {

        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null or empty list is ignored, and nothing is sent to the page.
                if (skuDetailsList.orEmpty().isNotEmpty()) {
                    activity.skuDetailsList = skuDetailsList
                    GlobalScope.launch(Dispatchers.IO) {
                        val skuChildList = mutableListOf<SkuChild>()
                        skuDetailsList!!.forEach { skuDetails ->
                            var productId: ProductIdBean? = null
                            activity.productIdList?.run {
                                // Searches from the end, so if two entries share a Google id, the
                                // later one wins; for example, at indices 1 and 4, index 4 is
                                // used.
                                for (i in lastIndex downTo 0) {
                                    val pid = get(i)
                                    if (pid.google_product_id == skuDetails.sku) {
                                        productId = pid
                                        break
                                    }
                                }
                            }
                            // A SKU with no matching entry, or a null productIdList, gets a null
                            // game product id but is still included.
                            skuChildList.add(SkuChild(productId?.game_product_id, skuDetails))
                        }
                        val skus = Gson().toJson(skuChildList)
                        Logs.e(" skudetails Data:$skus")
                        // The JavaScript reply is ignored; the handler only needs to run on the
                        // main thread.
                        withContext(Dispatchers.Main) {
                            activity.webView.callHandler("setSmartList", skus) { _ -> }

                        }


                        // Assigned from the IO coroutine only after the page has been called, so
                        // readers on other threads may briefly see the previous list.
                        activity.skuChildList = skuChildList
                    }
                }
            }
            else -> {
                Log.e(activity.LOG_TAG, "billing message:$debugMessage")
                // Toasts need the UI thread, while this callback may arrive on another thread.
                activity.runOnUiThread {
                    showToastIfDebug(activity, "Google iap error:$debugMessage:$responseCode")
                }
            }
        }
    }

}
