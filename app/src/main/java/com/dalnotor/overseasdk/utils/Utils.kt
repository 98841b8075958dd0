/*
 * Keeps a name-keyed registry of activities that can be finished later, reads comma-split values
 * from a properties file in the app's assets, cancels OkGo requests by tag, and shows short
 * toasts.
 */
package com.dalnotor.overseasdk.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import java.util.Properties

object Utils {
    //活动缓存类
    private var destroyMap = HashMap<String, Activity?>()

    internal fun addDestroyActivity(activity: Activity, activityName: String) {
        destroyMap[activityName] = activity

    }

    internal fun destroyActivity(activityName: String) {
        // The entry is set to null rather than removed, so the key stays but
        // isDestroyActivityAdded then returns false.
        destroyMap[activityName]?.finish()
        destroyMap[activityName] = null
    }

    internal fun isDestroyActivityAdded(activityName: String): Boolean {
        return !(destroyMap[activityName] == null)
    }

    internal fun getDestroyActivityMap(): java.util.HashMap<String, Activity?> {
        // The live map is returned, so any change a caller makes also changes the registry.
        return destroyMap
    }
}

/**
 * Description:把配置文件读取的字符串进行每一个数据区分,
 * return null表示没有数据输入
 * */
fun readIniValues(context: Context?, fileName: String, key: String): List<String>? {
    val s = readIniValue(context, fileName, key)
    // A missing key or null context gives "", which maps to null instead of a one-element list;
    // "a,b" gives ["a", "b"].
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
