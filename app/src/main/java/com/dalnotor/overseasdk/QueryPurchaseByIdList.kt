/*
 * Stores the backend-configured product list on OverseaSdk, asks for Google details of its google
 * ids, and reads the local order table for those ids.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.dalnotor.overseasdk.http.bean.ProductIdListBean
import com.dalnotor.overseasdk.pay.db.OrderUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存后台配置的商品id，查询商品详情，并根据google商品id查询订单表，处理未消耗的订单
 */
suspend fun OverseaSdk.queryPurchaseByIdList(skuList:List<ProductIdListBean.DataBean>){
    val googleIdList = skuList.map { it.google_product_id }
    Log.d("LOG_OVERSEA_SDK","save product id list($skuList)")
    // Stored before the details query, so buildSkuChildList can match each returned sku to a game
    // product id.
    productIdList = skuList
    val list = OrderUtils.getProductList(googleIdList)
    querySkuDetailsAsync(googleIdList)
    if (list != null){
        for (product in list){
            if (!product.isConsumed){
                Log.d("LOG_OVERSEA_SDK", "有一笔订单未消耗")

                // Runs once per unconsumed order, so two unconsumed orders call
                // queryPurchasesAfterSkuDetails twice.
                withContext(Dispatchers.Main) {
                    queryPurchasesAfterSkuDetails()
                }
            }
        }
    }
}
