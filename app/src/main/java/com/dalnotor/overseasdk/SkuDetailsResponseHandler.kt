/*
 * Handles the billing client's sku details reply. A non-OK code is logged and nothing is stored. A
 * non-empty list is saved as OverseaSdk.skuDetailsList, and the SkuChild list is built off the
 * main thread.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dalnotor.overseasdk.utils.Logs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

val SkuDetailsResponseHandler = SkuDetailsResponseListener { result, skuDetailsList ->

    if (result.responseCode != BillingClient.BillingResponseCode.OK) {
        Log.e("LOG_OVERSEA_SDK",result.debugMessage)
        Logs.e("query sku detail fail ${result.debugMessage}:${result.responseCode}")
        return@SkuDetailsResponseListener
    }
    skuDetailsList?.let {
        if (it.isEmpty()){
            // A null or empty list keeps the previously stored lists and triggers no ready
            // callback.
            return@let
        }

        OverseaSdk.skuDetailsList =it
        Logs.e("一共有${it.size}件商品")

        // GlobalScope is not tied to any screen, so the build finishes even if the caller goes
        // away.
        GlobalScope.launch (Dispatchers.IO){
            buildSkuChildList(it)
        }
    }
}
