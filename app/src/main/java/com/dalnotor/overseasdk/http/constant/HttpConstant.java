package com.dalnotor.overseasdk.http.constant;

/**
 * Every URL is built as HOST + path when this interface loads. HOST (system property oversea.sdk.host)
 * must keep its trailing "/". JsonCallBack reads CODEKEY
 * before STATUS_KEY.
 */
public interface HttpConstant {

	/***********************
     * 域名
     */
    String HOST = System.getProperty("oversea.sdk.host", "https://api.sdkhost.example/");

    // 校验用户信息
    String USER_VERIFY = HOST + "cp/v1/user/auth";

    // h5游戏地址
    String GAME_URL = HOST + "v1/game/h5/url";

    // 登录
    String USER_LOGIN = HOST + "v1/login";

    // 支付
    String ORDER_ALIPAY = HOST + "v1/pay/alipay";
    String ORDER_WXPAY = HOST + "v1/pay/wechatpay";

    //facebook登录
    String FACEBOOK_LOGIN = HOST + "v1/login/facebook";

    // 账号注册
    String USER_REGIEST = HOST + "v1/user";

    // 游客模式
    String USER_YK_REGIEST = HOST + "v1/user/account";

    // 登出
    String USER_LOGOUT = HOST + "v1/logout";

    // 修改用户密码
    String USER_MODIFPWD = HOST + "v1/reset/user/pwd";

    // 上传用户信息
    String UPLOAD_USERINFO = HOST + "v1/role";

    // 上传用户等级
    String UPLOAD_USER_LEVEL_UP = HOST + "v1/role/level";

    // 更新模块
    String UPDATE = HOST + "v1/google/version";

    // 创建订单
    String CREATE_ORDER = HOST + "v1/google/jzac";

    // 查询商品的Product Ids
    String QUERY_PRODUCT_IDS = HOST + "v1/google/product";

    // 提交订单验证
    String QUERY_ORDER_STATUS = HOST + "v1/google/pay/state";
    /**
     * These two constants share one path. They are separate constants, so editing one leaves the
     * other pointing at the old endpoint.
     */
    String QUERY_ORDER_CONSUME_STATUS = HOST + "v1/google/order/state";
    String IS_PURCHASE_VALID = HOST + "v1/google/order/state";

    // 激活上报
    String SDKACTIVATION = HOST + "v1/activation";

    // 上传崩溃日志
    String UPLOAD_CRASH = HOST + "v1/log/crash";

    // 绑定邮箱
    String BIND_EMAIL = HOST + "v1/email/bind";

    // 找回密码
    String RETRIEVE_PWD_BY_EMAIL = HOST + "v1/email/reset/password";

    // 获取用户信息
    String USER_INFO = HOST + "v1/info";

    // 通过手机发送验证码
    String USER_SENDSMS = HOST + "v1/user/sendSms";

    // 用户绑定手机号
    String USER_BIND_PHONE = HOST + "v1/user/tel";
    String USER_BIND_PHONE_SMS = HOST + "v1/sms/tel";

    // 判断用户是否绑定过手机
    String USER_HASBIND_PHONE = HOST + "v1/user/accountPhone";

    // 用户注册
    String USER_REGISTER_PHONE = HOST + "v1/user/type/tel";
    String USER_REGISTER_SMS = HOST + "v1/sms/register";
    /** 修改密码 ****/
    String USER_MODIFY_PASSWORD_SMS_LOGOUT=HOST+"v1/sms/password/logout";
    String USER_MODIFY_PASSWORD_LOGOUT = HOST+"v1/password/sms/logout";
    /** 修改新手机号 **/
    String NEW_PHONE_SMS=HOST+"v1/sms/tel/new";
    String MODIFY_PHONE = HOST + "v1/user/tel/new";
    // 用户登录
    String PHONE_LOGIN = HOST + "v1/login/code";
    String PHONE_LOGIN_SMS = HOST + "v1/sms/login";
    String OLD_PHONE_SMS = HOST + "v1/sms/tel/old";
  /**********************************
     * json返回key值
     */
    // 返回json的Code
    String CODEKEY = "code";
    // 返回json的信息
    String MSG_KEY = "message";
    // 返回json的状态
    String STATUS_KEY = "status";
}
