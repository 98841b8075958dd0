/*
 * The type is read from the direct superclass, so the subclass must fix T; for object :
 * JsonCallback<LzyResponse<RoleBean>>(), Gson fills an LzyResponse whose data is a RoleBean.
 */
package com.dalnotor.oversea.ldxy.offical.channel

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import java.lang.reflect.ParameterizedType
import okhttp3.Response

/**
 * Parses the body with Gson into the subclass's full type argument, which may itself be generic.
 */
abstract class JsonCallback<T> : AbsCallback<T>() {
    override fun convertResponse(response: Response): T {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return Gson().fromJson(response.body()!!.string(), type)
    }
}
