/*
 * Writes error-level messages to Logcat under the shared LOG_TAG.
 */
package com.dalnotor.overseasdk.utils

import android.util.Log
import com.dalnotor.overseasdk.constants.LOG_TAG

object Logs {
    fun e(msg: String) {
        Log.e(LOG_TAG, msg)
    }
}
