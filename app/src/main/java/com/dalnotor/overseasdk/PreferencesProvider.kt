/*
 * Returns a new SharedPreferencesUtils bound to the SDK's application object on every call.
 */
package com.dalnotor.overseasdk

import com.dalnotor.overseasdk.sp.SharedPreferencesUtils

internal object PreferencesProvider : () -> SharedPreferencesUtils {
    override fun invoke(): SharedPreferencesUtils = SharedPreferencesUtils(OverseaSdk.app)
}
