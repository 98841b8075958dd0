/*
 * Pairs each Google SkuDetails with the game product id configured for it and publishes the list
 * on OverseaSdk, then notifies the ready listener.
 */
package com.dalnotor.overseasdk

import com.android.billingclient.api.SkuDetails
import com.dalnotor.overseasdk.http.bean.ProductIdBean
import com.dalnotor.overseasdk.http.bean.SkuChild
import com.dalnotor.overseasdk.utils.Logs

fun buildSkuChildList(skuDetailsList:List<SkuDetails>){
    var i =0
    val skuInfo = ArrayList<SkuChild>()
    for (sku in skuDetailsList){
        val productIdList = OverseaSdk.productIdList
        // 取最后一个google商品id匹配的配置
        val productIdBean = productIdList?.findLast { it.google_product_id == sku.sku }
        // A sku with no matching entry, or with no saved list, is still added with a null game id.
        skuInfo.add(
            SkuChild(
                productIdBean?.game_product_id,
                sku
            )
        )
        Logs.e("商品$i: ${sku.toString()}")
        i++
    }

    OverseaSdk.skuChildList =skuInfo

    // Runs on the caller's thread, which is an IO coroutine when called from
    // SkuDetailsResponseHandler.
    OverseaSdk.getSkuDetailsReadyListener()?.onSkuDetailsReady()
}
