/*
 * Process-wide click throttle: one shared timestamp, so any two calls within a second, from any
 * caller, count as a double click.
 */
package com.dalnotor.overseasdk.utils

object DoubleClickUtils {
    private const val INTERVAL_MS = 1000L
    private var lastClickTime = 0L

    /**
     * True when the previous call was less than 1000 ms ago; every call records its time.
     */
    fun isDoubleClick(): Boolean {
        val now = System.currentTimeMillis()
        val isDouble = now - lastClickTime < INTERVAL_MS
        lastClickTime = now
        return isDouble
    }
}
