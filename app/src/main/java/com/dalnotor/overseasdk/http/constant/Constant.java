/*
 * Gathers shared key names: SharedPreferences keys, HTTP header names and a file name. All are
 * final except APPKEY, which stays null until assigned. JsonCallBack and HttpManager read
 * KEY_HTTP_AUTH_HEADER.
 */
package com.dalnotor.overseasdk.http.constant;

public class Constant {
    /** SharedPreferences相关的key **/
    public static String APPKEY;
    public static final String KEY_SP_GAME_ID = "game_id";
    public static final String KEY_SP_DEVICE_HEADER = "KEY_DEVICE_HEADER";
    public static final String KEY_SP_IS_H5_YYB = "is_h5_yyb";
    public static final String KEY_SP_ACTIVATION_STATUS = "Activation";

    /** Http请求相关 **/
    public static final String KEY_HTTP_AUTH_HEADER = "Authorization";
    public static final String KEY_HTTP_DEVICE_HEADER = "Info";
    public static final String KEY_HTTP_ACCEPT_HEADER = "Accept";

    public static final String TOUTIAO_FILE_NAME = "toutiao.json";

}
