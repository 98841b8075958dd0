package com.dalnotor.overseasdk.utils

import android.content.Context
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import java.util.Properties

/**
 * Description:把配置文件读取的字符串进行每一个数据区分,
 * return null表示没有数据输入
 * */
fun readIniValues(context: Context?, fileName: String, key: String): List<String>? {
    val s = readIniValue(context, fileName, key)
    // Values are not trimmed, so "a, b" gives ["a", " b"].
    return if (s.isEmpty())
        null
    else s.split(",")
}

/**
 * Description:读取配置文件的内容
 * return "" 表示没有数据输入
 * */
fun readIniValue(context: Context?, fileName: String, key: String): String {
    val prop = Properties();
    // A null context leaves prop empty, so every key returns "".
    if (context != null) {
        context.assets.open(fileName).use { prop.load(it) }
    }
    val value: Any? = prop.get(key)
    return value?.toString() ?: ""
}

fun Request<*, out Request<*, *>>?.cancelRequest() {
    OkGo.cancelTag(OkGo.getInstance().okHttpClient, this?.tag)
}

/*显示toast*/
fun Context.showToast(text: String?) {
    // A null text shows nothing.
    text ?: return
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
