/*
 * Checks up to twice whether an order is paid. After a 15 s suspend it posts the order number,
 * with the activity token as Authorization, and reads is_pay from the response. When is_pay is
 * present and not the string "true", one more identical request is posted 30 s later.
 */
package com.dalnotor.oversea.ldxy.offical

import android.os.Handler
import com.dalnotor.oversea.ldxy.offical.channel.JsonCallback
import com.dalnotor.oversea.ldxy.offical.channel.LzyResponse
import com.dalnotor.oversea.ldxy.offical.data.OrderIsPaidBean
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.coroutines.delay

suspend fun MainActivity.logIfFirstPay(number:String, roleNameServername: String) {
    // delay suspends without blocking, so the caller's thread stays free for those 15 s.
    delay(15000)
    OkGo.post<LzyResponse<OrderIsPaidBean.DataBean?>?>("https://api.sample-host.example/v1/order")
            .tag("https://api.sample-host.example/v1/order")
            .headers("Authorization", token ?: "")
            .params("number", number)
            .execute(object : JsonCallback<LzyResponse<OrderIsPaidBean.DataBean?>?>() {
                override fun onSuccess(response: Response<LzyResponse<OrderIsPaidBean.DataBean?>?>?) {
                    // A missing body, data or is_pay ends the check at once, with no second
                    // request.
                    response?.body()?.data?.is_pay?.let {
                        if (it == "true") {
                        } else {
                            // Handler() posts to the looper of the thread running this callback,
                            // so that thread needs one.
                            Handler().postDelayed({
                                OkGo.post<LzyResponse<OrderIsPaidBean.DataBean?>?>("https://api.sample-host.example/v1/order")
                                        .tag("https://api.sample-host.example/v1/order")
                                        .headers("Authorization", token ?: "")
                                        .params("number", number)
                                        .execute(object : JsonCallback<LzyResponse<OrderIsPaidBean.DataBean?>?>() {
                                            override fun onSuccess(response: Response<LzyResponse<OrderIsPaidBean.DataBean?>?>?) {
                                                // Nothing is scheduled after this second reply, so
                                                // two requests is the most this function sends.
                                                response?.body()?.data?.is_pay?.let {
                                                    if (it == "true") {
                                                    }
                                                }
                                            }
                                        })
                            }, 30000)
                        }
                    }
                }
            })
}
