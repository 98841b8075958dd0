/*
 * Keeps the Play billing connection alive and, once it is up, starts loading the configured
 * product ids from the server.
 */
package com.dalnotor.overseasdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.dalnotor.overseasdk.utils.Logs

internal class BillingConnectionListener : BillingClientStateListener {

    /**
     * Google Play 的服务断开连接时调用的回调方法。重新链接play
     */
    override fun onBillingServiceDisconnected() {
        // Reconnects at once on every disconnect, with no delay or retry limit here.
        OverseaSdk.connectToPlayBillingService()
    }

    /**
     * 当 BillingClient 设置完成时调用
     * billingResult BillingClient 初始化的结果
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // A non-OK setup result is ignored, so product ids are not fetched until a later
        // connection succeeds.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Logs.e("billingclient连接成功")
            // 连接成功，从服务器获取配置商品id
            OverseaSdk.queryProductIdsFromServer()
        }
    }
}
