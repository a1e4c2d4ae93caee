package com.velvara.sdklibrary;

/**
 * Endpoint paths of the platform server. JHttpClient puts BASE_URL in front of each, so the one
 * setting below points every request at a server; by default the stand-in on this machine.
 */
public class GlobalConstance {
    public static String BASE_URL = "http://127.0.0.1:8765/";

    public static final String LOGIN = "user/login";
    public static final String AUTO_LOGIN = "user/autoLogin";
    public static final String REGISTER = "user/register";
    public static final String REGISTER_PASSWORD = "user/randomAccount";
    public static final String PHONE_LOGIN_CODE = "user/phoneCode";
    public static final String PHONE_LOGIN = "user/phoneLogin";
    public static final String BIND_PHONE_CODE = "user/bindPhoneCode";
    public static final String BIND_PHONE = "user/bindPhone";
    public static final String FIND_PASSWORD = "user/findPassword";
    public static final String CHANGE_PWD = "user/changePassword";
    public static final String BIND_ID = "user/bindIdCard";
    public static final String LOGOUT = "user/logout";
    public static final String GET_GIFT_LIST = "gift/list";
    public static final String GET_RECEIVED_GIFT_LIST = "gift/received";
    public static final String RECEIVE_GIFT = "gift/receive";
    public static final String RECHARGE_LIST = "pay/rechargeList";
    public static final String PAY = "pay/order";
    public static final String ARTICLE_LIST = "article/list";
    public static final String SERVICE_DATA = "service/data";
    public static final String VIP_SERVICE_DATA = "service/vipData";
    public static final String ENTER_DATA = "data/enter";
    public static final String DATA_ACTIVE = "data/active";
}
