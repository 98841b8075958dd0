/*
 * Wraps each server endpoint in a static method that builds an OkGo request to a URL from
 * HttpConstant and hands the reply to a JsonCallBack. Most methods put the token stored in the SDK
 * preferences into the Authorization header. JsonCallBack.onSuccess saves any Authorization header
 * the server returns, so a login's token reaches later calls. Every method except fetchUserInfo
 * tags its request with its own URL, the key OkGo's cancelTag uses. Requests run asynchronously,
 * and results arrive only through the callback.
 */
package com.dalnotor.overseasdk.http.engine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.billingclient.api.Purchase;
import com.dalnotor.overseasdk.OverseaSdk;
import com.dalnotor.overseasdk.http.bean.H5Bean;
import com.dalnotor.overseasdk.http.bean.LoginResult;
import com.dalnotor.overseasdk.http.bean.PayOrderBean;
import com.dalnotor.overseasdk.http.bean.ProductIdListBean;
import com.dalnotor.overseasdk.http.bean.RegiestBackBean;
import com.dalnotor.overseasdk.http.bean.ResponeBean;
import com.dalnotor.overseasdk.http.bean.UpdateBean;
import com.dalnotor.overseasdk.http.bean.YKRegiestResult;
import com.dalnotor.overseasdk.http.callback.JsonCallBack;
import com.dalnotor.overseasdk.http.constant.Constant;
import com.dalnotor.overseasdk.http.constant.HttpConstant;
import com.dalnotor.overseasdk.utils.CommonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;

import java.util.TreeMap;

public class HttpManager {
    /**
     * One shared instance whose anonymous subclass fixes T to ResponeBean, as the JsonCallBack
     * constructor requires; its hooks drop results and errors, but the inherited onSuccess still
     * saves a returned Authorization header.
     */
    public static final JsonCallBack<ResponeBean> DEFAULT_JSON_CALLBACK = new JsonCallBack<ResponeBean>() {
        @Override
        public void onCallBackSuccess(ResponeBean responeBean) {

        }

        @Override
        public void onCallBackError(String msg, int code) {

        }
    };

    /**
     * Posts the slug with the current token and ignores the outcome through DEFAULT_JSON_CALLBACK.
     */
    public static void userVerify(String slug) {
        OkGo.<ResponeBean>post(HttpConstant.USER_VERIFY)
                .tag(HttpConstant.USER_VERIFY)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("slug", slug)
                .execute(DEFAULT_JSON_CALLBACK);
    }

    public static void getH5Url(JsonCallBack<H5Bean> callBack) {
        OkGo.<H5Bean>post(HttpConstant.GAME_URL)
                .tag(HttpConstant.GAME_URL)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .execute(callBack);
    }

    /**
     * Sends whatever token is stored, possibly none yet; JsonCallBack.onSuccess saves the token
     * from the reply's Authorization header before onCallBackSuccess runs.
     */
    public static void userLogin(String name, String pwd, JsonCallBack<LoginResult> callBack) {
        OkGo.<LoginResult>post(HttpConstant.USER_LOGIN)
                .tag(HttpConstant.USER_LOGIN)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("username", name)
                .params("password", pwd)
                .execute(callBack);
    }

    //facebook login
    public static void facebookLogin(String access_token, JsonCallBack<LoginResult> callBack) {
        // Only the access_token parameter is sent, without the Authorization header.
        OkGo.<LoginResult>post(HttpConstant.FACEBOOK_LOGIN)
                .tag(HttpConstant.FACEBOOK_LOGIN)
                .params("access_token", access_token)
                .execute(callBack);
    }


    /**
     * Sends rePwd as password_confirmation alongside pwd; no comparison is made here.
     */
    public static void userRegiest(String name, String pwd, String rePwd, JsonCallBack<RegiestBackBean> callBack) {
        OkGo.<RegiestBackBean>post(HttpConstant.USER_REGIEST)
                .tag(HttpConstant.USER_REGIEST)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("account", name)
                .params("password", pwd)
                .params("password_confirmation", rePwd)
                .execute(callBack);
    }

    /**
     * Guest account via GET with only the stored token and no parameters.
     */
    public static void ykRegiest(JsonCallBack<YKRegiestResult> callBack) {
        OkGo.<YKRegiestResult>get(HttpConstant.USER_YK_REGIEST)
                .tag(HttpConstant.USER_YK_REGIEST)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .execute(callBack);
    }

    public static void logout(JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>get(HttpConstant.USER_LOGOUT)
                .tag(HttpConstant.USER_LOGOUT)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .execute(callBack);
        // Runs as soon as the request is queued, not when the reply comes; the header was read
        // while building the request, so the logout call still carries the old token.
        OverseaSdk.INSTANCE.getPreferences().setUserAuth("");
    }

    /**
     * Sends the old password as password and the new one as password_new.
     */
    public static void modifyPwd(String name, String oldpwd, String npwd, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.USER_MODIFPWD)
                .tag(HttpConstant.USER_MODIFPWD)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("account", name)
                .params("password", oldpwd)
                .params("password_new", npwd)
                .execute(callBack);
    }

    public static void uploadGamePlayerInfo(String name, String serName, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.UPLOAD_USERINFO)
                .tag(HttpConstant.UPLOAD_USERINFO)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("role_name", name)
                .params("server", serName)
                .execute(callBack);
    }

    /**
     * Same role and server fields as uploadGamePlayerInfo, plus level.
     */
    public static void uploadGamePlayerLevelUp(String name, String serName, String level, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.UPLOAD_USER_LEVEL_UP)
                .tag(HttpConstant.UPLOAD_USER_LEVEL_UP)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("role_name", name)
                .params("server", serName)
                .params("level", level)
                .execute(callBack);
    }

    /**
     * Activation report with only the token; retryCount(10) lets OkGo retry a failed attempt up to
     * 10 times before onError.
     */
    public static void uploadInfo(JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.SDKACTIVATION)
                .tag(HttpConstant.SDKACTIVATION)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .retryCount(10)
                .execute(callBack);
    }

    /**
     * Crash text goes in the log parameter, with the same 10 retries as activation.
     */
    public static void uploadCrash(String crash, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.UPLOAD_CRASH)
                .tag(HttpConstant.UPLOAD_CRASH)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .retryCount(10)
                .params("log", crash)
                .execute(callBack);
    }

    /**
     * Retried up to 5 times.
     */
    public static void bindEmail(String email, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.BIND_EMAIL)
                .tag(HttpConstant.BIND_EMAIL)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("email", email)
                .retryCount(5)
                .execute(callBack);
    }

    /**
     * GET with no tag, so it is the one call here that cancelTag by URL cannot reach; the reply is
     * parsed as LoginResult.
     */
    public static void fetchUserInfo(JsonCallBack<LoginResult> callBack) {
        OkGo.<LoginResult>get(HttpConstant.USER_INFO)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .execute(callBack);
    }

    /**
     * No Authorization header; only the email is sent.
     */
    public static void retrievePwdByEmail(String email, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.RETRIEVE_PWD_BY_EMAIL)
                .tag(HttpConstant.RETRIEVE_PWD_BY_EMAIL)
                .params("email", email)
                .execute(callBack);
    }

    /**
     * Network first, falling back to the cached reply when the request fails. cacheTime is in
     * milliseconds: 60*60*24*1000 = 86,400,000, i.e. 24 hours. Up to 20 retries, and no
     * Authorization header.
     */
    public static void queryProductIds(JsonCallBack<ProductIdListBean> callBack) {
        //设置缓存模式
        OkGo.<ProductIdListBean>get(HttpConstant.QUERY_PRODUCT_IDS)
                .tag(HttpConstant.QUERY_PRODUCT_IDS)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheTime(60 * 60 * 24 * 1000)
                .retryCount(20)
                .execute(callBack);
    }

    public static void createOrder(String orderNo, String value, String priceCurrencyCode, String roleName, String serName, String itemName, String callbackUrl, String extendData, String productId, JsonCallBack<PayOrderBean> callBack) {
        // TreeMap keeps keys sorted, so encryptPaySign and the request both see callback_url,
        // extend_data, fs_value, game_fs_num, google_product_id, price_currency_code, props_name,
        // role_name, server in that order.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("game_fs_num", orderNo);
        map.put("fs_value", value);
        map.put("role_name", roleName);
        map.put("server", serName);
        map.put("props_name", itemName);
        map.put("callback_url", callbackUrl);
        map.put("extend_data", extendData);
        // Null, empty or whitespace-only codes leave the key out of both the sign and the request.
        if (priceCurrencyCode != null && !priceCurrencyCode.isEmpty() && !priceCurrencyCode.trim().isEmpty()){
            map.put("price_currency_code",priceCurrencyCode);
        }
        // null becomes "" so this key is always present when signing.
        map.put("google_product_id", productId == null ? "" : productId);
        String sign = CommonUtils.encryptPaySign(map);
        // Added after signing, so the sign does not cover itself.
        map.put("sign", sign);
        HttpParams params = new HttpParams();
        // Copies every entry, sign included, in key order; sign sorts last.
        for (String key : map.keySet()) {
            params.put(key, map.get(key));
        }
        OkGo.<PayOrderBean>post(HttpConstant.CREATE_ORDER)
                .tag(HttpConstant.CREATE_ORDER)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params(params)
                .execute(callBack);
    }

    /**
     * Sends the app's package name, the purchase's SKU and token, and the order number; retried up
     * to 10 times.
     */
    public static void queryOrderStatus(Purchase purchase, String orderId, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.QUERY_ORDER_STATUS)
                .tag(HttpConstant.QUERY_ORDER_STATUS)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("package_name", OverseaSdk.INSTANCE.getApp().getPackageName())
                .params("product_id", purchase.getSku())
                .params("token", purchase.getPurchaseToken())
                .params("order_number", orderId)
                .retryCount(10)
                .execute(callBack);
    }

    /**
     * Same parameters and retries as queryOrderStatus, posted to QUERY_ORDER_CONSUME_STATUS, which
     * has the same path as IS_PURCHASE_VALID.
     */
    public static void queryConsumeStatus(Purchase purchase, String orderId, JsonCallBack<ResponeBean> callBack) {
        OkGo.<ResponeBean>post(HttpConstant.QUERY_ORDER_CONSUME_STATUS)
                .tag(HttpConstant.QUERY_ORDER_CONSUME_STATUS)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("package_name", OverseaSdk.INSTANCE.getApp().getPackageName())
                .params("product_id", purchase.getSku())
                .params("token", purchase.getPurchaseToken())
                .params("order_number", orderId)
                .retryCount(10)
                .execute(callBack);

    }

    public static void checkUpdate(JsonCallBack<UpdateBean> callBack) {
        String pkgName = OverseaSdk.INSTANCE.getApp().getPackageName();
        long versionCode = 0;
        String versionName = null;
        try {
            PackageInfo pi = OverseaSdk.INSTANCE.getApp().getPackageManager().getPackageInfo(pkgName, 0);
            versionName = pi.versionName;
            // getLongVersionCode exists from API 28 (P); older devices use the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the request still goes out with version_code 0 and a null
            // version_name.
            e.printStackTrace();
        }
        OkGo.<UpdateBean>post(HttpConstant.UPDATE)
                .tag(HttpConstant.UPDATE)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, OverseaSdk.INSTANCE.getPreferences().getUserAuth())
                .params("version_name", versionName)
                .params("version_code", versionCode)
                .retryCount(5)
                .execute(callBack);
    }
}
