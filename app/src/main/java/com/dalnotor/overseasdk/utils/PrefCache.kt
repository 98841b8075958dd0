/*
 * Reads and writes single values in one private preferences file. Both methods switch on the
 * runtime type of the value passed, so a key must be read back with a default of the same type it
 * was written with.
 */
package com.dalnotor.overseasdk.utils

import android.content.Context
import android.content.SharedPreferences
import com.dalnotor.overseasdk.OverseaSdk

/**
 * Small key-value cache on a SharedPreferences file of OverseaSdk.app. The default's type picks
 * the stored type (Boolean, String, Int, Long, Float).
 */
object PrefCache {
    private const val SP_NAME = "com_dalnotor_overseasdk_cache"

    private fun sp(): SharedPreferences = OverseaSdk.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getData(key: String, default: Any): Any {
        val sp = sp()
        // The String branch needs ?: default because getString's result is nullable. Reading a key
        // as another type than it was stored makes SharedPreferences throw ClassCastException,
        // e.g. putData("n", 1) then getData("n", 1L).
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is String -> sp.getString(key, default) ?: default
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> throw IllegalArgumentException("unsupported type: ${default.javaClass}")
        }
    }

    fun putData(key: String, value: Any) {
        val editor = sp().edit()
        // An unsupported type throws before apply, so that call writes nothing.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> throw IllegalArgumentException("unsupported type: ${value.javaClass}")
        }
        // apply updates the in-memory copy at once and writes the file in the background, so a
        // following getData already sees the value.
        editor.apply()
    }
}
