@file:JvmName("OverseaActivityKt")

package com.dalnotor.overseasdk

/**
 * JvmName lets Java callers use OverseaActivityKt.ACTION.
 */
const val ACTION = "action"
const val ACTION_TO_USER_CENTER = "toUserCenter"
