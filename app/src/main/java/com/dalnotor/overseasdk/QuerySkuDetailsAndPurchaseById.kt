/*
 * Keeps the id list until the block runs, then calls OverseaSdk.queryPurchaseByIdList; the scope
 * argument is not used.
 */
package com.dalnotor.overseasdk

import com.dalnotor.overseasdk.http.bean.ProductIdListBean

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block that saves the product ids, queries their sku details and handles unconsumed orders.
 */
internal class QuerySkuDetailsAndPurchaseById(
    private val productIdList: List<ProductIdListBean.DataBean>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = OverseaSdk.queryPurchaseByIdList(productIdList)
}
