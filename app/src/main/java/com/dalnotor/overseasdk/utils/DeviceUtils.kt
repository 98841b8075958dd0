/*
 * Device identity and description: getAndroidID reads ANDROID_ID with an empty string for null,
 * getUniqueId falls back to a random UUID kept in its own preferences file, and getDeviceInfoJson
 * gathers build and package facts into one JSON string.
 */
package com.dalnotor.overseasdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import java.util.UUID

object DeviceUtils {
    private const val SP_NAME = "com_dalnotor_overseasdk_device"
    private const val KEY_UUID = "device_uuid"

    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The Android id, or, when that is blank, a UUID made once and kept in SharedPreferences.
     */
    fun getUniqueId(context: Context): String {
        val androidId = getAndroidID(context)
        if (androidId.isNotBlank()) return androidId
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val stored = sp.getString(KEY_UUID, null)
        // A stored UUID is reused, so the fallback id stays fixed until the app's data is cleared.
        if (!stored.isNullOrBlank()) return stored
        val uuid = UUID.randomUUID().toString()
        // apply writes in the background; the new value is already visible to the next call.
        sp.edit().putString(KEY_UUID, uuid).apply()
        return uuid
    }

    /**
     * JSON object: model, brand, os_version, sdk_int, package_name, version_name, android_id.
     */
    fun getDeviceInfoJson(context: Context): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val json = JSONObject()
        json.put("model", Build.MODEL)
        json.put("brand", Build.BRAND)
        json.put("os_version", Build.VERSION.RELEASE)
        // sdk_int goes in as a number, the rest as strings.
        json.put("sdk_int", Build.VERSION.SDK_INT)
        json.put("package_name", context.packageName)
        // A null versionName leaves the key out, since JSONObject.put with null removes the
        // mapping.
        json.put("version_name", versionName)
        json.put("android_id", getAndroidID(context))
        return json.toString()
    }
}
