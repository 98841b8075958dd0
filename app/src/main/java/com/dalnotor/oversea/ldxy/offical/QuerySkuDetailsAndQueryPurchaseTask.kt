/*
 * Suspending task that stores the server's product id list on the activity, then starts the Google
 * SKU details query for those ids. It also looks up locally stored orders for the same ids and
 * re-runs the purchase query on the main thread for each order not yet consumed.
 */
package com.dalnotor.oversea.ldxy.offical

import android.util.Log

import com.dalnotor.overseasdk.http.bean.ProductIdBean
import com.dalnotor.overseasdk.pay.db.OrderUtils
import com.dalnotor.overseasdk.utils.Logs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class QuerySkuDetailsAndQueryPurchaseTask(val activity: MainActivity,val productIdList:MutableList<ProductIdBean>): CoroutinesBlock<Unit>() {

    override suspend fun invokeSuspend() : Unit{

        // 已上架的商品id
        val googleProductIdList = ArrayList<String?>(productIdList.size)
        // Keeps the list's order and size, including null Google ids.
        productIdList.forEach {
            googleProductIdList.add(it.google_product_id)
        }
        Log.d(activity.LOG_TAG, "save product id list($productIdList)")
        activity.productIdList = productIdList//添加商品列表
        // Runs on whatever dispatcher invokes this block, which matters if the database call
        // blocks.
        val dbProductList = OrderUtils.getProductList(googleProductIdList)
        Logs.e("fuckdatabase:$dbProductList")
        activity.querySkuDetailsAsync(googleProductIdList)

        /**
         * 补发历史未消费订单
         */
        dbProductList?.forEach {
            // queryPurchases runs once per unconsumed record, so two unconsumed orders trigger two
            // queries.
            if (!it.isConsumed) {
                    withContext(Dispatchers.Main) {
                        activity.queryPurchases()
                    }
            }
        }
    }
}
