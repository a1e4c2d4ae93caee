/*
 * Connects a game to the SDK's account, gift, payment and device-activation backend through one
 * shared instance. init merges the asset files gameInfo.json and package.json, passes them to
 * InitHelper, and on success copies the returned game id, versions, key, channel and package name
 * into static GameParams fields that the request builders read. Each request method starts from
 * createCommonRequest, or from createUIDRequest, which adds uid and token. It puts its own fields,
 * usually adds a sign from getSign over the fields put so far, and posts through JHttpClient to a
 * GlobalConstance endpoint. After a successful init, checkActive reads a per-game file on external
 * storage and may call deviceActive, whose success marks the game active in that file.
 */
package com.velvara.sdklibrary.platform;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.util.MD5Util;
import com.velvara.sdklibrary.GameParams;
import com.velvara.sdklibrary.GlobalConstance;
import com.velvara.sdklibrary.callback.SDKSimpleCallBack;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.request.SubmitRequest;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.http.httplibrary.RequestParams;
import com.velvara.sdklibrary.http.response.AccountGiftListResponse;
import com.velvara.sdklibrary.http.response.AccountNotifyListResponse;
import com.velvara.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.velvara.sdklibrary.http.response.AccountServiceDataResponse;
import com.velvara.sdklibrary.http.response.BaseResponse;
import com.velvara.sdklibrary.http.response.BindPhoneNumberResponse;
import com.velvara.sdklibrary.http.response.LoginResponse;
import com.velvara.sdklibrary.http.response.RechargeListResponse;
import com.velvara.sdklibrary.http.work.DataCallback;
import com.velvara.sdklibrary.http.work.JHttpClient;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.util.CWLog;
import com.velvara.sdklibrary.util.CommonUtil;
import com.velvara.sdklibrary.util.DevicesUtil;
import com.velvara.sdklibrary.util.FileUtil;
import com.velvara.sdklibrary.util.SignUtil;
import com.velvara.sdklibrary.view.dialog.PayDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承SDK并所有接口帮助类
 */
public class ZalvaLiaPlatformHelper implements ICWGamePlatform {

    /**
     * Lazily created by instance(). Once it exists, later calls return it and ignore the Context
     * they pass.
     */
    private static ZalvaLiaPlatformHelper mInstance;
    private UserDataManager mUserManager;
    /**
     * Becomes true only after init's callback has copied every GameParams field, and drops back to
     * false on any init failure.
     */
    public boolean isInit = false;

    /**
     * The user data manager is taken once, using the context of the first instance() call.
     */
    private ZalvaLiaPlatformHelper(Context mContext) {
        mUserManager = UserDataManager.instance(mContext);
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that race on the first call from each building an instance.
     */
    public static ZalvaLiaPlatformHelper instance(Context mContext) {
        if (mInstance ==null){
            synchronized (UserDataManager.class){
                if (mInstance ==null){
                    mInstance = new ZalvaLiaPlatformHelper(mContext);
                }
            }
        }
        return mInstance;
    }

    public void setGameId() {
    }

    public void setGamePackageVersion() {
    }

    @Override
    public Boolean isInit() {
        // Returns the isInit field boxed into a Boolean.
        return isInit;
    }

    @Override
    public void init(final Context context, final SDKSimpleCallBack<InitInfo> callBack) {
        // 实例化返回值
        final InitInfo result = new InitInfo();
        // 获取本地信息
        String json = CommonUtil.getAssetJson("gameInfo.json", context);
        // package.json is read as well so its keys can be merged into the gameInfo.json object
        // below.
        String packageJson = CommonUtil.getAssetJson("package.json", context);
        try {
            JSONObject data = new JSONObject(json);
            JSONObject packageData = new JSONObject(packageJson);
            // Every key of package.json is copied into data, so a key found in both files ends up
            // with the package.json value.
            Iterator<String> keys = packageData.keys();
            while (keys.hasNext()){
                String key = keys.next();
                data.put(key,packageData.get(key));
            }
            // getBoolean throws if isH5 is missing or is not a boolean. The outer catch then
            // reports the error through callBack.onFailed.
            final boolean isH5 = data.getBoolean("isH5");
            // If an earlier init already succeeded, the method returns without calling either
            // onSuccess or onFailed.
            if (!isInit) {
                InitHelper initHelper = new InitHelper();
                initHelper.init(context, isH5, data, new SDKSimpleCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject mData) {
                        try {
                            // gameUrl is read only for H5 games. Otherwise H5_GAME_URL keeps
                            // whatever value it already had.
                            if (isH5) {
                                GameParams.H5_GAME_URL = mData.getString("gameUrl");
                            }
                            // Each getString throws when its key is missing. The fields assigned
                            // before that key stay updated while isInit is set back to false.
                            GameParams.GAME_ID = mData.getString("game_id");
                            GameParams.GAME_PACKAGE_VERSION = mData.getString("package_version");
                            GameParams.GAME_SDK_VERSION = mData.getString("sdk_version");
                            GameParams.GAME_KEY = mData.getString("gameKey");
                            GameParams.GAME_CHANNEL_ID = mData.getString("channel_id");
                            GameParams.GAME_PACKAGE_NAME = mData.getString("package_name");
                            // isInit is set only after all six reads succeed, so a true value
                            // means every GameParams field below was filled.
                            isInit = true;
                            //赋值给业务方
                            result.setGame_id(GameParams.GAME_ID);
                            result.setH5_game_url(GameParams.H5_GAME_URL);
                            // The game's callback runs before the activation check. An exception
                            // thrown inside callBack.onSuccess is caught below and reported to the
                            // same callback through onFailed.
                            callBack.onSuccess(result);
                            //设备激活
                            checkActive(context);
                        } catch (Exception e) {
                            isInit = false;
                            CWLog.e(e.toString());
                            callBack.onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        // InitHelper's failure reason is logged and passed to the game's callback
                        // unchanged.
                        isInit = false;
                        CWLog.e(reason);
                        callBack.onFailed(reason);
                    }
                });
            }
        } catch (Exception e) {
            // This catch covers parsing either asset file and reading isH5, all of which happen
            // before InitHelper is involved.
            isInit = false;
            CWLog.e(e.toString());
            callBack.onFailed(e.toString());
        }
    }

    @Override
    public void login(Context context, String userName, String password, DataCallback callback) {
        // The sign is computed after username and password are put, so it covers them together
        // with all the common fields.
        RequestParams params = createCommonRequest(context);
        params.put("username",userName);
        params.put("password",password);
        params.put("sign", getSign(params));
        JHttpClient.post(context, GlobalConstance.LOGIN, params, LoginResponse.class, callback);
        CWLog.e("login", "-------");
    }

    @Override
    public void autoLogin(Context context, String uid, String token, DataCallback callback) {
        // Auto login signs the stored uid and token and is answered with the same LoginResponse
        // type as password login.
        RequestParams params = createCommonRequest(context);
        params.put("uid",uid);
        params.put("token",token);
        params.put("sign", getSign(params));
        JHttpClient.post(context, GlobalConstance.AUTO_LOGIN, params, LoginResponse.class, callback);
    }

    @Override
    public void getVerifyCode(Context context, int type, String userPhone, DataCallback callback) {
        RequestParams params = createCommonRequest(context);
        // type picks the branch: 0 and 1 send to PHONE_LOGIN_CODE and 2 sends to BIND_PHONE_CODE.
        // Any other value sends nothing and calls no callback.
        switch (type){
             // 手机注册
            case 0:
                // Cases 0 and 1 send the same request and differ only in the "type" value, "reg"
                // or "find".
                params.put("phone",userPhone);
                params.put("type","reg");
                params.put("sign",getSign(params));
                JHttpClient.post(context,GlobalConstance.PHONE_LOGIN_CODE,params,BindPhoneNumberResponse.class,callback);
                break;
                //忘记密码
            case 1:
                params.put("phone",userPhone);
                params.put("type","find");
                params.put("sign",getSign(params));
                JHttpClient.post(context,GlobalConstance.PHONE_LOGIN_CODE,params,BindPhoneNumberResponse.class,callback);
                break;
                // 绑定手机
            case 2:
                    // 需要获取登录的数据
                if (mUserManager.getCurrentUser() == null || TextUtils.isEmpty(mUserManager.getCurrentUser().getUid())||TextUtils.isEmpty(mUserManager.getCurrentUser().getToken())){
                    // When there is no current user, or its uid or token is empty, the failure is
                    // reported locally with status 0 and no request is sent.
                    callback.onFailure(0, null, "uid or token is null", null);
                }else {
                    // Binding uses the logged-in user's uid and token from UserDataManager, not
                    // values supplied by the caller.
                    params.put("uid",mUserManager.getCurrentUser().getUid());
                    params.put("token",mUserManager.getCurrentUser().getToken());
                    params.put("phone",userPhone);
                    JHttpClient.post(context,GlobalConstance.BIND_PHONE_CODE,params,BindPhoneNumberResponse.class,callback);
                }
                break;
        }
    }

    @Override
    public void register(Context context, String userName, String password, DataCallback callback) {
        // Registration sends reg_type "1" with the device model and system version and signs the
        // complete set of fields.
        RequestParams request = createCommonRequest(context);
        request.put("reg_type","1");
        request.put("device_name", DevicesUtil.getPhoneModel());
        request.put("device_version",DevicesUtil.getSysVersion());
        request.put("username",userName);
        request.put("password",password);
        request.put("sign",getSign(request));
        JHttpClient.post(context, GlobalConstance.REGISTER,request,LoginResponse.class,callback);
    }

    @Override
    public void mobileLogin(Context context, String userName, String password, String verifyCode, DataCallback callback) {
        // Same field layout as register, but reg_type is "2" and the verification code goes under
        // the key "verity". The request is posted to PHONE_LOGIN.
        RequestParams request = createCommonRequest(context);
        request.put("reg_type","2");
        request.put("device_name", DevicesUtil.getPhoneModel());
        request.put("device_version",DevicesUtil.getSysVersion());
        request.put("username",userName);
        request.put("password",password);
        request.put("verity",verifyCode);
        request.put("sign",getSign(request));
        JHttpClient.post(context, GlobalConstance.PHONE_LOGIN,request,LoginResponse.class,callback);
    }

    @Override
    public void pay(Context context, PayInfo payinfo) {
        // A null payinfo is only logged. No dialog is shown and the caller receives no callback.
        if (payinfo ==null){
            CWLog.d("payinfo is null");
            return;
        }
        try {
            String data = CommonUtil.getAssetJson("package.json", context);
            JSONObject json = new JSONObject(data);
            // package_name comes from package.json via CommonUtil.getAssetJson, not from
            // GameParams. A JSON error ends pay with no callback and no dialog.
            String package_name = json.getString("package_name");
                // The uid is taken from the current user at the moment of payment.
                String uid = mUserManager.getCurrentUser().getUid();
                // No sign is put here. The assembled params are passed as they are to PayDialog.
                RequestParams params = createCommonRequest(context);
                params.put("uid" ,uid);
                // game_id, package_name and package_version are also put by createCommonRequest
                // and are put here again, with package_name now coming from package.json.
                params.put("game_id",GameParams.GAME_ID);
                params.put("package_name",package_name);
                params.put("package_version",GameParams.GAME_PACKAGE_VERSION);
                params.put("server_id", payinfo.getServer_id());
                params.put("role_id", payinfo.getRole_id());
                params.put("role_name", payinfo.getRole_name());
                params.put("role_level", payinfo.getRole_level());
                params.put("cp_order_num", payinfo.getCp_order_num());
                params.put("total_fee", payinfo.getTotal_fee());
                params.put("ext", payinfo.getExt());
                // appstore_id is included only when it is non-null and non-empty.
                if (!TextUtils.isEmpty(payinfo.getAppstore_id())){
                    params.put("appstore_id",payinfo.getAppstore_id());
                }
                PayDialog dialog = new PayDialog(context,params);
                dialog.show();
        }catch (JSONException e){
            return;
        }
    }

    @Override
    public void submitRoleData(Context context, final SubmitRoleData mRoleData) {
        // Builds the same fields as sendLog. The result goes to the internal callback below, so
        // the caller learns nothing about it.
        RequestParams params = createCommonRequest(context);
        params.put("uid", mUserManager.getCurrentUser().getUid());
        params.put("server_id", mRoleData.getServer_id());
        params.put("server_name", mRoleData.getServer_name());
        params.put("role_id", mRoleData.getRole_id());
        params.put("role_name", mRoleData.getRole_name());
        params.put("role_level", mRoleData.getRole_level());
        params.put("update_time", mRoleData.getUpdate_time());
        params.put("sign", getSign(params));
        JHttpClient.post(context, GlobalConstance.ENTER_DATA, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                // A successful response is only logged under the tag "TAG". Failures are dropped
                // by the empty onFailure.
                Log.e("TAG", "enterdata:" + data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void resetPwd(Context context, String userName, String password, String verifyCode, DataCallback callback) {
        // The phone number arrives in the userName parameter. The verification code uses the key
        // "verity", as in mobileLogin.
        RequestParams request = createCommonRequest(context);
        request.put("phone",userName);
        request.put("password",password);
        request.put("verity",verifyCode);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.FIND_PASSWORD,request,BindPhoneNumberResponse.class,callback);
    }

    @Override
    public void bindPhone(Context context, String uid, String token, String userName, String verifyCode, DataCallback callback) {
        // Here the verification code is sent under the key "code", unlike the "verity" key used by
        // resetPwd and mobileLogin.
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("phone",userName);
        request.put("code",verifyCode);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.BIND_PHONE,request,BindPhoneNumberResponse.class,callback);
    }

    @Override
    public void changePwd(Context context, String uid, String token, String oldPwd, String newPwd, DataCallback callback) {
        // The old and new passwords are both covered by the sign, together with uid, token and the
        // common fields.
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("old_pwd",oldPwd);
        request.put("new_pwd",newPwd);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.CHANGE_PWD,request,BindPhoneNumberResponse.class,callback);
    }

    @Override
    public void bindIDCard(Context context, String uid, String token, String name, String idCardNo, DataCallback callback) {
        // The name and ID number are added after uid and token, so the sign covers all of them.
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("name",name);
        request.put("id_no",idCardNo);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.BIND_ID,request,BindPhoneNumberResponse.class,callback);
    }

    @Override
    public void getGiftList(Context context, String uid, String token, DataCallback callback) {
        // game_id is put again after createCommonRequest has already put it from the same
        // GameParams field.
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("game_id",GameParams.GAME_ID);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.GET_GIFT_LIST,request,AccountGiftListResponse.class,callback);
    }

    @Override
    public void getReceivedGiftList(Context context, String uid, String token, DataCallback callback) {
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("game_id",GameParams.GAME_ID);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.GET_RECEIVED_GIFT_LIST,request,AccountReceivedGiftListResponse.class,callback);
    }

    @Override
    public void receiveGift(Context context, String uid, String token, String targetGiftId, DataCallback callback) {
        // The chosen gift id is sent under the key "type_id", and the reply is parsed as a plain
        // BaseResponse.
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("game_id",GameParams.GAME_ID);
        request.put("type_id",targetGiftId);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.RECEIVE_GIFT,request,BaseResponse.class,callback);
    }

    @Override
    public void getRechargeList(Context mContext, String uid, String token, int page, DataCallback callback) {
        // page is put as an int, and this request is posted without a sign field.
        RequestParams request = createUIDRequest(mContext,uid,token);
        request.put("game_id",GameParams.GAME_ID);
        request.put("page",page);
        JHttpClient.post(mContext,GlobalConstance.RECHARGE_LIST,request,RechargeListResponse.class,callback);
    }

    @Override
    public void getArticleList(Context mContext, String uid, String token, int type, int page, DataCallback callback) {
        RequestParams request = createUIDRequest(mContext,uid,token);
        request.put("game_id",GameParams.GAME_ID);
        // type is converted to a String before it is put, while page stays an int.
        request.put("type",String.valueOf(type));
        request.put("page",page);
        JHttpClient.post(mContext,GlobalConstance.ARTICLE_LIST,request,AccountNotifyListResponse.class,callback);
    }

    @Override
    public void getServiceData(Context mContext, DataCallback callback) {
        // Starts from an empty RequestParams, so the sign covers only game_id. No time or device
        // fields are sent.
        RequestParams request = new RequestParams();
        request.put("game_id",GameParams.GAME_ID);
        request.put("sign",getSign(request));
        JHttpClient.post(mContext,GlobalConstance.SERVICE_DATA,request,AccountServiceDataResponse.class,callback);
    }

    @Override
    public void getVipServiceData(Context mContext, String uid, String token, DataCallback callback) {
        // Posted with uid, token, the common fields and game_id, and no sign.
        RequestParams request = createUIDRequest(mContext,uid,token);
        request.put("game_id",GameParams.GAME_ID);
        JHttpClient.post(mContext,GlobalConstance.VIP_SERVICE_DATA,request,AccountServiceDataResponse.class,callback);
    }

    @Override
    public void sendLog(Context context, SubmitRequest submitRequest, DataCallback callback) {
        // Same fields and endpoint as submitRoleData, but the uid comes from the request object
        // and the caller's callback receives the raw String reply.
        RequestParams params = createCommonRequest(context);
        params.put("uid", submitRequest.getUid());
        params.put("server_id", submitRequest.getServer_id());
        params.put("server_name", submitRequest.getServer_name());
        params.put("role_id", submitRequest.getRole_id());
        params.put("role_name", submitRequest.getRole_name());
        params.put("role_level", submitRequest.getRole_level());
        params.put("update_time", submitRequest.getUpdate_time());
        params.put("sign", getSign(params));
        JHttpClient.post(context, GlobalConstance.ENTER_DATA, params, String.class, callback);
    }

    @Override
    public void getRandomAccount(Context context, DataCallback callback) {
        // Only the common fields are signed. The reply is passed to the callback as an unparsed
        // String.
        RequestParams request = createCommonRequest(context);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.REGISTER_PASSWORD,request,String.class,callback);
    }

    @Override
    public void logout(Context context, String uid, String token,  DataCallback callback) {
        // Logout signs uid, token and the common fields and reuses BindPhoneNumberResponse for its
        // reply.
        RequestParams request = createUIDRequest(context,uid,token);
        request.put("sign",getSign(request));
        JHttpClient.post(context,GlobalConstance.LOGOUT,request,BindPhoneNumberResponse.class,callback);
    }

    /**
     * Reads the static GameParams fields, so a request built before init succeeds carries whatever
     * values those fields held then.
     */
    private RequestParams createCommonRequest(Context context){
        RequestParams params = new RequestParams();
        // The first 10 digits of the millisecond clock give whole seconds while that count has 13
        // digits. For example, 1234567890123 becomes "1234567890".
        String time = (System.currentTimeMillis() + "").substring(0, 10);
        params.put("package_name", GameParams.GAME_PACKAGE_NAME);
        params.put("package_version",GameParams.GAME_PACKAGE_VERSION);
        params.put("channel_id",GameParams.GAME_CHANNEL_ID);
        params.put("sdk_version",GameParams.GAME_SDK_VERSION);
        params.put("game_id",GameParams.GAME_ID);
        params.put("time",time);
        params.put("device_type","2");
        // device_id comes from DevicesUtil.getIMEI, and uuid is the MD5 of the two device
        // identifiers joined together.
        params.put("device_id", DevicesUtil.getIMEI(context));
        params.put("uuid", MD5Util.toMD5(DevicesUtil.getPUID() + DevicesUtil.getOwnerUUID()));
        return params;
    }

    /**
     * uid and token are put after the common fields, and nothing is signed here. Callers sign
     * after adding their own fields.
     */
    private RequestParams createUIDRequest(Context context,String uid,String token){
        RequestParams params = createCommonRequest(context);
        params.put("uid",uid);
        params.put("token",token);
        return params;
    }


    /**
     * Builds the sign from the parameters present at the moment of the call, so every field the
     * sign must cover has to be put before this runs, and "sign" itself is never part of the
     * input. Each "k=v" chunk of source.toString() is split at its first "=". A key with no value
     * becomes an empty string, and a value may itself contain "=".
     */
    private String getSign(RequestParams source) {
        // Rebuilds the current parameters as name/value pairs so they can be passed to
        // SignUtil.sort.
        ArrayList<NameValuePair> listData = new ArrayList<>();
        String[] split = source.toString().split("&");
        for (String s : split) {
            String[] keyAndValue = s.split("=", 2);
            listData.add(new BasicNameValuePair(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : ""));
        }
        // GAME_KEY is placed in front of SignUtil.sort's output before hashing, so changing the
        // key or any included value changes the sign.
        return MD5Util.toMD5(GameParams.GAME_KEY + SignUtil.sort(listData));
    }


    /**
     * 检查激活
     */
    public void checkActive(Context context) {
        // Activation state for this game is kept at <sdcard>/ZALVALIA/<GAME_ID>/active.json as a
        // JSON object keyed by GAME_ID.
        String savePath = DevicesUtil.getSDCardPath() + "/ZALVALIA/" + GameParams.GAME_ID + "/";
        // The same path is rebuilt inside deviceActive's success handler, so both places must stay
        // in step.
        String activePath = savePath + "active.json";
        File pathFile = new File(savePath);
        File activeFile = new File(activePath);
        try {
            // mkdirs creates any missing parent folders. A failure here or in createNewFile is
            // only printed, and the read below still runs.
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            if (!activeFile.exists()) {
                activeFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or unreadable file means no activation has been recorded, so activation is
        // requested.
        String activeString = FileUtil.readString(activePath, "utf-8");
        if (TextUtils.isEmpty(activeString)) {
            deviceActive(context);
        } else {
            try {
                JSONObject activeJson = new JSONObject(activeString);
                // getBoolean throws when this game's key is absent. The catch below then requests
                // activation as well.
                boolean isActive = activeJson.getBoolean(GameParams.GAME_ID);
                // A stored false also triggers activation, so every init repeats the request until
                // a success has been written.
                if (!isActive) {
                    deviceActive(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                deviceActive(context);
            }
        }
    }


    /**
     * Sends the common fields plus device model and system version. sdk_version is put a second
     * time from the same GameParams field.
     */
    public void deviceActive(Context mContext) {
        RequestParams params = createCommonRequest(mContext);
        params.put("device_name", DevicesUtil.getPhoneModel());
        params.put("device_version",DevicesUtil.getSysVersion());
        params.put("sdk_version", GameParams.GAME_SDK_VERSION);
        params.put("sign", getSign(params));
        JHttpClient.post(mContext, GlobalConstance.DATA_ACTIVE, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                // Only a 200 status records activation. Any other code leaves the file unchanged,
                // so the next checkActive asks again.
                if (statusCode == 200) {
                    String filePath = DevicesUtil.getSDCardPath() + "/ZALVALIA/" + GameParams.GAME_ID + "/active.json";
                    try {
                        // Existing content is kept and only this game's key is set to true. An
                        // empty file starts a new JSON object.
                        String readString = FileUtil.readString(filePath, "utf-8");
                        JSONObject activeJson = new JSONObject();
                        if (!TextUtils.isEmpty(readString)) {
                            activeJson = new JSONObject(readString);
                        }
                        activeJson.put(GameParams.GAME_ID, true);
                        // The updated object replaces the file's content. A JSON error stops
                        // before this write, leaving the file as it was.
                        FileUtil.writeString(filePath, activeJson.toString(), "utf-8");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

}
