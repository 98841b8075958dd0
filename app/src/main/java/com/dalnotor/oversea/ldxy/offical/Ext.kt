/*
 * UI helpers: a short toast shown only when the app's FLAG_DEBUGGABLE bit is set, and a
 * Boolean-to-visibility mapping where false means GONE, not INVISIBLE.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.Toast

fun showToastIfDebug(activity: Activity, msg: String) {
    if ((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}

fun Boolean.toVisiBility(): Int = if (this) View.VISIBLE else View.GONE
