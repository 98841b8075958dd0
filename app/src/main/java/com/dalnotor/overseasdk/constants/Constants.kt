package com.dalnotor.overseasdk.constants

import android.graphics.Color

//打印日志时使用的TAG
const val LOG_TAG = "LOG_OVERSEA_SDK"

//Facebook的key，用于Social.ini的key
const val INI_KEY_FACEBOOK = "FACEBOOK"
//Line的key，用于Social.ini的key
const val INI_KEY_LINE = "LINE"
//assets下社交信息文件名
const val ASSETS_SOCIAL_FILE_NAME = "social.ini"

//Google Pay公钥Base64
const val PAY_PUBLIC_KEY = "BASE_64_ENCODED_PUBLIC_KEY"

//用户协议
const val USER_SERVICE_PROTOCOL = "https://static.sdk.example/agreement.html"

//隐私政策
const val USER_PRIVACY_PROTOCOL = "https://static.sdk.example/privacy.html"

//用户协议等提示文字颜色
val USER_PROTOCOL_TEXT_COLOR: Int = Color.parseColor("#0c63b3")
