/*
 * Reports two AppsFlyer custom events that both carry the Android id, the local time and the
 * zone's short name: an in-game update event with a version and optional info, sent on every call,
 * and an activation event sent once per install behind a PrefCache flag. Each builds a string map
 * and passes it to AppsFlyerLib.trackEvent with OverseaSdk.app.
 */
package com.dalnotor.overseasdk.utils

import com.appsflyer.AppsFlyerLib
import com.dalnotor.overseasdk.OverseaSdk
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

const val AF_CUSTOM_EVENT_ACTIVATION_TIME = "af_custom_event_activation_time"

const val AF_CUSTOM_EVENT_ACTIVATION_TIMEZONE = "af_custom_event_activation_timeZone"

const val AF_CUSTOM_EVENT_ACTIVATION = "af_custom_event_activation"

/**
 * Same key as AF_CUSTOM_EVENT_ANDROID_ID, so both events report the device id under one name.
 */
const val AF_CUSTOM_EVENT_ACTIVATION_ANDROID_ID = "device_num"

const val AF_CUSTOM_EVENT_IN_GAME_UPDATE = "af_custom_event_in_game_update"

const val AF_CUSTOM_EVENT_INGAME_VERION = "af_custom_event_in_game_updated_verison"

const val AF_CUSTOM_EVENT_INGAME_VERION_INFO = "af_custom_event_in_game_updated_verison_info"

const val AF_TIME = "af_custom_event_time"

const val AF_TIMEZONE = "af_custom_event_timeZone"

const val AF_CUSTOM_EVENT_ANDROID_ID = "device_num"

/**
 * Year, month, day, hour 0-23, minute and second, each followed by a literal CJK unit character.
 */
const val ACTIVATION_DATE_FORMAT = "yyyy年MM月dd日 HH时mm分ss秒"

/**
 * PrefCache key of the once-only activation flag.
 */
const val PREF_IS_ACTIVATED_KEY = "isActivated"

/**
 * Formats in the device's default time zone, so each event also sends that zone's short name
 * alongside the time.
 */
val simpleDateFormat = SimpleDateFormat(ACTIVATION_DATE_FORMAT)

/**
 * Description:用于Appsflyer埋点的方法
*/
fun AFGameUpDatedTo(version:String?,optionalInfo:String?){
    // Values may be null, so a null version or info goes into the map as a null entry.
    val eventsDataMap=HashMap<String,String?>()
    eventsDataMap[AF_CUSTOM_EVENT_ANDROID_ID]=DeviceUtils.getAndroidID(OverseaSdk.app)
    // format gets a Long, which DateFormat.format(Object) accepts as epoch millis; the shared
    // formatter keeps the default zone and locale it had when created.
    eventsDataMap[AF_TIME] = simpleDateFormat.format(System.currentTimeMillis())
    // The daylight-saving short name while daylight saving is in force, else the standard one.
    eventsDataMap[AF_TIMEZONE] = TimeZone.getDefault().run { getDisplayName(inDaylightTime(Date()), TimeZone.SHORT) };
    eventsDataMap[AF_CUSTOM_EVENT_INGAME_VERION] =version
    eventsDataMap[AF_CUSTOM_EVENT_INGAME_VERION_INFO] =optionalInfo
    Logs.e("游戏内补丁更新事件上报$eventsDataMap")
    AppsFlyerLib.getInstance().trackEvent(OverseaSdk.app, AF_CUSTOM_EVENT_IN_GAME_UPDATE, eventsDataMap);

}
/**
 *  Description:用于激活的方法, 只在首次调用时上报
*/
fun activate(){
    // Defaults to false when nothing is stored, so the first call on a fresh install reports.
    val isActivated: Boolean = PrefCache.getData(PREF_IS_ACTIVATED_KEY, false) as Boolean
    val androidId = DeviceUtils.getAndroidID(OverseaSdk.app)
    if (!isActivated) {
        val eventsDataMap=HashMap<String,String?>()
        // Saved before tracking, so the event is sent at most once even if trackEvent fails.
        PrefCache.putData(PREF_IS_ACTIVATED_KEY,true)
  // Same time and zone rules as the update event, under the activation keys.
  eventsDataMap[AF_CUSTOM_EVENT_ACTIVATION_TIME] = simpleDateFormat.format(System.currentTimeMillis());
        eventsDataMap[AF_CUSTOM_EVENT_ACTIVATION_TIMEZONE] = TimeZone.getDefault().run { getDisplayName(inDaylightTime(Date()), TimeZone.SHORT) }
        eventsDataMap[AF_CUSTOM_EVENT_ACTIVATION_ANDROID_ID] =androidId
        Logs.e("激活事件上报$eventsDataMap")

        AppsFlyerLib.getInstance().trackEvent(OverseaSdk.app, AF_CUSTOM_EVENT_ACTIVATION, eventsDataMap)

    }


}
