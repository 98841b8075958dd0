/*
 * Hands the server's product id list to OverseaSdk, which queries sku details and existing
 * purchases. Errors are only logged.
 */
package com.dalnotor.overseasdk

import android.util.Log

import com.dalnotor.overseasdk.http.bean.ProductIdListBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.lzy.okgo.model.Response

internal class ProductIdsCallback : JsonCallBack<ProductIdListBean>() {

    /**
     * A cached response takes the same path, so the ids may be queried twice when both the cache
     * and the network answer.
     */
    override fun onCacheSuccess(response: Response<ProductIdListBean>) {
        val data = response.body().data
        OverseaSdk.querySkuDetailsAndQueryPurchaseByIdList(data)
    }

    override fun onCallBackSuccess(data: ProductIdListBean) {
        OverseaSdk.querySkuDetailsAndQueryPurchaseByIdList(data.data)
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        Log.d("LOG_OVERSEA_SDK", "$errorMsg # $code")
    }
}
