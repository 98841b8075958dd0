/*
 * Handles the lifecycle of the server delivery request. onStart opens PayActivity, success calls
 * the SDK pay listener's paySuccess, and an error shows a toast and logs the message with its
 * code. onFinish then closes PayActivity by its simple class name. A null activity skips only the
 * screen launch and the toast.
 */
package com.dalnotor.overseasdk

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.dalnotor.overseasdk.activity.PayActivity
import com.dalnotor.overseasdk.http.bean.ResponeBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.utils.Utils
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

class DeliverProductCallback (private val activity: Activity?):JsonCallBack<ResponeBean>(){

    override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>) {
        activity?.startActivity(Intent(activity,PayActivity::class.java))
    }
    override fun onCallBackSuccess(data: ResponeBean) {
        OverseaSdk.getPayListener()?.paySuccess()
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        activity?.showToast(errorMsg)
        Log.e("LOG_OVERSEA_SDK","requestServerDeliver->onCallBackError->$errorMsg#$code")
    }


    override fun onFinish() {
        super.onFinish()
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }

}
