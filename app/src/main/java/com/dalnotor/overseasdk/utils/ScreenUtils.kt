/*
 * Reads orientation and pixel width from OverseaSdk.app's current resources, so both follow
 * configuration changes such as rotation.
 */
package com.dalnotor.overseasdk.utils

import android.content.res.Configuration
import com.dalnotor.overseasdk.OverseaSdk

object ScreenUtils {
    fun isLandscape(): Boolean =
        OverseaSdk.app.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun getAppScreenWidth(): Int = OverseaSdk.app.resources.displayMetrics.widthPixels
}
