/*
 * Thin name-to-id lookups: each public method only fixes the resource type, and all of them share
 * one getIdentifier call against the app's own package name.
 */
package com.dalnotor.overseasdk.utils

import com.dalnotor.overseasdk.OverseaSdk

/**
 * Resource ids looked up by name in OverseaSdk.app's package (0 when there is none).
 */
object ResourceUtils {
    fun getStringIdByName(name: String): Int = getIdentifier(name, "string")

    fun getLayoutIdByName(name: String): Int = getIdentifier(name, "layout")

    fun getIdByName(name: String): Int = getIdentifier(name, "id")

    fun getDimenIdByName(name: String): Int = getIdentifier(name, "dimen")

    private fun getIdentifier(name: String, type: String): Int =
        OverseaSdk.app.resources.getIdentifier(name, type, OverseaSdk.app.packageName)
}
