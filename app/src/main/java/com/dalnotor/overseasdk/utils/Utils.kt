package com.dalnotor.overseasdk.utils

import android.app.Activity

object Utils {
    //活动缓存类
    private var destroyMap = HashMap<String, Activity?>()

    internal fun addDestroyActivity(activity: Activity, activityName: String) {
        // Reusing a name replaces the earlier activity without finishing it.
        destroyMap[activityName] = activity

    }

    internal fun destroyActivity(activityName: String) {
        destroyMap[activityName]?.finish()
        // The entry is set to null, not removed, so the name stays a key in getDestroyActivityMap.
        destroyMap[activityName] = null
    }

    internal fun isDestroyActivityAdded(activityName: String): Boolean {
        return !(destroyMap[activityName] == null)
    }

    internal fun getDestroyActivityMap(): java.util.HashMap<String, Activity?> {
        return destroyMap
    }
}
