/*
 * Declares the account, payment, role-data, gift, list and service calls of a game platform, each
 * taking the Context it runs in. Except for isInit, pay and submitRoleData, each call returns void
 * and hands its answer to a callback. init uses an SDKSimpleCallBack typed on InitInfo, and the
 * rest use a DataCallback, so results arrive later rather than as return values. The calls that
 * act on one account take its uid and token alongside their own arguments.
 */
package com.velvara.sdklibrary.platform;

import android.content.Context;

import com.velvara.sdklibrary.callback.SDKSimpleCallBack;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.request.SubmitRequest;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.http.work.DataCallback;

/**
 * The platform's calls: init, account, pay, role data, gift, list and service requests.
 */
public interface ICWGamePlatform {
    /**
     * Returns a boxed Boolean, so an implementation may return null; using the result directly in
     * a condition unboxes it and throws NullPointerException on null.
     */
    Boolean isInit();

    void init(Context context, SDKSimpleCallBack<InitInfo> callBack);

    void login(Context context, String userName, String password, DataCallback callback);

    void autoLogin(Context context, String uid, String token, DataCallback callback);

    /**
     * LoginDialog passes type 0 here, with the trimmed account field as userPhone.
     */
    void getVerifyCode(Context context, int type, String userPhone, DataCallback callback);

    void register(Context context, String userName, String password, DataCallback callback);

    void mobileLogin(Context context, String userName, String password, String verifyCode, DataCallback callback);

    /**
     * pay and submitRoleData take no callback and return nothing, so the caller gets no result
     * from the call itself.
     */
    void pay(Context context, PayInfo payinfo);

    void submitRoleData(Context context, SubmitRoleData mRoleData);

    void resetPwd(Context context, String userName, String password, String verifyCode, DataCallback callback);

    void bindPhone(Context context, String uid, String token, String userName, String verifyCode, DataCallback callback);

    void changePwd(Context context, String uid, String token, String oldPwd, String newPwd, DataCallback callback);

    void bindIDCard(Context context, String uid, String token, String name, String idCardNo, DataCallback callback);

    void getGiftList(Context context, String uid, String token, DataCallback callback);

    void getReceivedGiftList(Context context, String uid, String token, DataCallback callback);

    void receiveGift(Context context, String uid, String token, String targetGiftId, DataCallback callback);

    void getRechargeList(Context mContext, String uid, String token, int page, DataCallback callback);

    void getArticleList(Context mContext, String uid, String token, int type, int page, DataCallback callback);

    void getServiceData(Context mContext, DataCallback callback);

    void getVipServiceData(Context mContext, String uid, String token, DataCallback callback);

    void sendLog(Context context, SubmitRequest submitRequest, DataCallback callback);

    void getRandomAccount(Context context, DataCallback callback);

    void logout(Context context, String uid, String token, DataCallback callback);
}
