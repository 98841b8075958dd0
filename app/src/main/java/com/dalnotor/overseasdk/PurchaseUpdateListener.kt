/*
 * Routes Play purchase-flow results by response code. New purchases go to server validation. An
 * already owned item triggers a re-query of purchases, and a lost connection triggers a reconnect.
 * Other failures are toasted and logged.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.dalnotor.overseasdk.utils.showToast

internal object PurchaseUpdateListener : PurchasesUpdatedListener {

    /**
     * 发起购买流程后调用的回调方法
     * billingResult 购买结果
     * purchases 已购买项目的列表
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {

            // Each purchase is sent for validation on its own. A null list does nothing.
            BillingClient.BillingResponseCode.OK -> purchases?.forEach {
                OverseaSdk.isPurchaseValid(it)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d("LOG_OVERSEA_SDK", billingResult.debugMessage)
                OverseaSdk.queryPurchases()
            }
            // ERROR always shows the debug message, even a blank one, unlike the else branch.
            BillingClient.BillingResponseCode.ERROR -> {
                OverseaSdk.app.showToast(billingResult.debugMessage)
                Log.d("LOG_OVERSEA_SDK", "billingResult.responseCode->6 可能是没有连接VPN")
            }

            // The purchase that failed here is not retried after reconnecting.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> OverseaSdk.connectToPlayBillingService()
            else -> {
                // Blank messages are logged but not toasted.
                if (billingResult.debugMessage.isNotBlank()) {
                    OverseaSdk.app.showToast(billingResult.debugMessage)
                }
                Log.i("LOG_OVERSEA_SDK", billingResult.debugMessage)
            }
        }
    }
}
