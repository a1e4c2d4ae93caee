/*
 * Acts as the single entry point of the game SDK. Public calls such as login, pay and role
 * submission are packed into SDKParams under an operation key and handed to the platform object.
 * Results come back as events that are turned into calls on the registered SDKCallback. init must
 * run before any operation call, because it creates the platform, view, event and user managers
 * and subscribes the event listener. The lifecycle methods keep the view manager's activity list
 * and the static current context in step with the foreground activity. That context is used for
 * toasts and for starting the socket service after login.
 */
package com.velvara.sdklibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.velvara.sdklibrary.callback.SDKCallback;
import com.velvara.sdklibrary.callback.SDKEventCallBack;
import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.entity.userData.UserData;
import com.velvara.sdklibrary.event.SDKEvent;
import com.velvara.sdklibrary.event.SDKEventManager;
import com.velvara.sdklibrary.http.response.BaseResponse;
import com.velvara.sdklibrary.http.response.LoginResponse;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.param.SDKParams;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatform;
import com.velvara.sdklibrary.service.CWSocketService;
import com.velvara.sdklibrary.view.SDKViewManager;
import com.ss.android.common.lib.EventUtils;

public class ZalvaLiaSDK {

    /**
     * Volatile, so the double-checked locking in defaultSDK publishes a fully built instance to
     * other threads.
     */
    private static volatile ZalvaLiaSDK mGameSDK = null;

    /**
     * Receives every translated event. While it is null, distribute drops events entirely.
     */
    private SDKCallback mCallback;
    private SDKViewManager mViewManager;
    private SDKEventManager mEventManager;
    private ZalvaLiaPlatform mPlatform;
    /**
     * Static. It is set on resume, cleared on pause of the same activity, and null before the
     * first resume.
     */
    private static Context mCurrentContext;
    private UserDataManager mUserDataManager;
    private UserData mLastUser;

    public static ZalvaLiaSDK defaultSDK() {
        if (mGameSDK == null) {
            synchronized (ZalvaLiaSDK.class) {
                if (mGameSDK == null) {
                    mGameSDK = new ZalvaLiaSDK();
                }
            }
        }
        return mGameSDK;
    }


    private ZalvaLiaSDK() {

    }

    /**
     * Replaces any callback passed to init. unRegisterCallBack sets it to null, so events that
     * arrive later are ignored.
     */
    public void registerCallBack(SDKCallback callback) {
        this.mCallback = callback;
    }

    public void unRegisterCallBack() {
        this.mCallback = null;
    }

    /**
     * Relies on init having set mPlatform. The result arrives later as a login event, not as a
     * return value.
     */
    public void login(Context context) {
        mPlatform.execute(context, "operate_login", null);
    }

    /**
     * Stamps the current user's uid into the role data when one is known; otherwise mRoleData is
     * sent with whatever uid it already had. The payload is stored under the same key as the
     * operation name.
     */
    public void onCreateCharacter(Context mContext, SubmitRoleData mRoleData) {
        SDKParams params = new SDKParams();
        if (mUserDataManager != null && mUserDataManager.getCurrentUser()!=null&& mUserDataManager.getCurrentUser().getUid() != null) {
            mRoleData.setUid(mUserDataManager.getCurrentUser().getUid());
        }
        params.put("operate_create_character", mRoleData);
        mPlatform.execute(mContext, "operate_create_character", params);
    }

    /**
     * Dispatches the order first, then records a purchase analytics event. Its amount is total_fee
     * divided by 100 with integer division, so "650" becomes 6, and the item label is built from
     * that same amount. total_fee must parse as an int, or parseInt throws after the order has
     * already gone to the platform.
     */
    public void pay(Context mContext, PayInfo mPayInfo) {
        SDKParams params = new SDKParams();
        if (mUserDataManager != null&& mUserDataManager.getCurrentUser()!=null && mUserDataManager.getCurrentUser().getUid() != null) {
            mPayInfo.setUid(mUserDataManager.getCurrentUser().getUid());
        }

        params.put("operate_pay", mPayInfo);
        mPlatform.execute(mContext, "operate_pay", params);

        //购买后埋点
        EventUtils.setPurchase("yuanbao", "商品"+(Integer.parseInt(mPayInfo.getTotal_fee()) / 100) +"元礼包", mPayInfo.getCp_order_num(), 1, "null", "RMB", true,Integer.parseInt(mPayInfo.getTotal_fee()) / 100);
    }

    /**
     * role_level must parse as an int for the level event. That parse happens after the submit
     * operation is dispatched, so a parse failure does not stop the submission.
     */
    public void submitRoleData(Context mContext, SubmitRoleData mRoleData) {
        SDKParams params = new SDKParams();
        if (mUserDataManager != null && mUserDataManager.getCurrentUser()!=null && mUserDataManager.getCurrentUser().getUid() != null) {
            mRoleData.setUid(mUserDataManager.getCurrentUser().getUid());
        }
        params.put("operate_submit", mRoleData);
        mPlatform.execute(mContext, "operate_submit", params);

        //提交角色后埋点
        EventUtils.setUpdateLevel(Integer.parseInt(mRoleData.getRole_level()));
    }

    public void logout(Context mContext) {
        mPlatform.execute(mContext, "operate_logout", null);
    }

    /**
     * The managers must exist before the listener is added and before operate_init is executed,
     * because the init result comes back as an event and is reported through onInit. The context's
     * application context must be an Application, because it is cast for SDKViewManager.
     */
    public void init(Context mContext, SDKCallback callback) {
        this.mCallback = callback;
        mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
        mPlatform = ZalvaLiaPlatform.instance(mContext);
        mEventManager = SDKEventManager.instance();
        mUserDataManager = UserDataManager.instance(mContext);
        mEventManager.addEventListener(ZalvaLiaSDK.class.getSimpleName(), events);
        mPlatform.execute(mContext, "operate_init", null);
    }

    /**
     * The flag true is passed under the same key as the operation.
     */
    public void showFloatMenu(Context mContext) {
        SDKParams params = new SDKParams();
        params.put("operate_float", true);
        mPlatform.execute(mContext, "operate_float", params);
    }

    /**
     * Called for every created activity, and creates the view manager lazily so tracking works
     * even before init. The context must be an Activity because of the cast.
     */
    public void onActivityCreate(Context mContext) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
        }
        mViewManager.addActivity((Activity) mContext);
    }

    /**
     * Makes the resumed activity the current context used for toasts and for starting the socket
     * service.
     */
    public void onActivityResumed(Context mContext) {
        mCurrentContext = mContext;
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
        }
        mViewManager.setCurrentActivity((Activity) mContext);
    }

    public static Context getCurrentContext() {
        return mCurrentContext;
    }

    public void setCurrentContext(Context mContext) {
        mCurrentContext = mContext;
    }

    /**
     * Clears the current context only if the pausing activity is the stored one. A pause from any
     * other activity leaves the current one in place.
     */
    public void onActivityPaused(Context mContext) {
        if (mCurrentContext == mContext) {
            mCurrentContext = null;
            if (mViewManager == null) {
                mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
            }
            mViewManager.setCurrentActivity(null);
        }
    }

    public void onActivityStopped(Context mContext) {

    }

    /**
     * Removes the destroyed activity from the view manager's list, mirroring addActivity in
     * onActivityCreate.
     */
    public void onActivityDestroyed(Context mContext) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
        }
        mViewManager.removeActivity((Activity) mContext);
    }

    /**
     * Turns each SDK event, by its type string, into SDKCallback calls. The payload is cast to
     * BaseResponse first and then to the subtype each case expects, so a payload of another type
     * throws ClassCastException.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {

            if (mCallback != null) {
                BaseResponse data = (BaseResponse) event.getmEventData();
                String eventType = event.getmEventType();

                switch (eventType) {
                    case "init finish":
                        InitInfo initData = (InitInfo) data;
                        // State "1" means success. Any other state reports failure with no
                        // InitInfo.
                        if (data.getState().equals("1")) {
                            mCallback.onInit(true, initData);
                        } else {
                            mCallback.onInit(false, null);
                        }
                        break;
                    case "login event":
                        LoginResponse.DataBean userData = ((LoginResponse) data).getData();
                        if (userData != null) {
                            String uid = userData.getUid();
                            String code = userData.getCode();
                            String ip = userData.getSocket_ip();
                            // Only a successful login starts the socket service, using the socket
                            // address from the response and the current foreground context.
                            startSocketService(getCurrentContext(), ip);

                            //登陆埋点
                            EventUtils.setLogin(uid,true);
                            mCallback.onLogin(true, uid, code);
                        } else {
                            //登陆失败
                            EventUtils.setLogin("",false);
                            mCallback.onLogin(false, null, null);
                        }
                        break;
                    // A registration is reported through onLogin as well, so the game handles
                    // registration and login alike; only the analytics event differs.
                    case "register event":
                        LoginResponse.DataBean registerData = ((LoginResponse) data).getData();
                        if (registerData != null) {
                            String uid = registerData.getUid();
                            String code = registerData.getCode();
                            //注册埋点
                            EventUtils.setRegister(uid,true);
                            mCallback.onLogin(true, uid, code);

                        } else {
                            //注册失败
                            EventUtils.setRegister("",false);

                            mCallback.onLogin(false, null, null);
                        }
                        break;
                    // Mobile login also reports through onLogin, but records no analytics event
                    // and starts no socket service.
                    case "mobile login event":
                        LoginResponse.DataBean mobileUserData = ((LoginResponse) data).getData();
                        if (mobileUserData != null) {
                            String uid = mobileUserData.getUid();
                            String code = mobileUserData.getCode();
                            mCallback.onLogin(true, uid, code);
                        } else {
                            mCallback.onLogin(false, null, null);
                        }
                        break;
                    case "logout event":
                        // A non-null payload counts as a successful logout.
                        mCallback.onLogout(data != null);
                        break;
                    case "error event":
                        ErrorEntity error = (ErrorEntity) data;
                        // Each known type returns right after its own onFailed. ERROR_CONTEXT only
                        // logs and shows no toast.
                        if (error != null && error.getErrorType() != null) {
                            switch (error.getErrorType()) {
                                case ERROR_INIT:
                                    Toast.makeText(getCurrentContext(), "初始化失败,请重启游戏再次尝试", Toast.LENGTH_SHORT).show();
                                    Log.d("VELVARA", "初始化失败");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_INIT, error.getErrorMsg());
                                    return;
                                case ERROR_LOGIN:
                                    Toast.makeText(getCurrentContext(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                    Log.d("VELVARA", "登录失败");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, error.getErrorMsg());
                                    return;
                                case ERROR_PAY:
                                    Toast.makeText(getCurrentContext(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                    Log.d("VELVARA", "支付出错");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_PAY, error.getErrorMsg());
                                    return;
                                case ERROR_LOGOUT:
                                    Toast.makeText(getCurrentContext(), "注销失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    Log.d("VELVARA", "注销失败");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, error.getErrorMsg());
                                    return;
                                case ERROR_CONTEXT:
                                    Log.d("VELVARA", "环境变量出错，请检查生命周期回调等");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_CONTEXT, error.getErrorMsg());
                                    return;
                                default:
                                    break;
                            }
                        } else {
                            Toast.makeText(getCurrentContext(), error == null ? "" : error.getErrorMsg(), Toast.LENGTH_SHORT).show();

                        }
                        // Runs only for an error event that no case above reported. A missing type
                        // is reported as ERROR_TIPS, and a null error as an empty message.
                        mCallback.onFailed(error != null && error.getErrorType() != null ? error.getErrorType() : ErrorEntity.ERROR_TYPE.ERROR_TIPS, error == null ? "" : error.getErrorMsg());
                        break;
                    // Share and pay results are accepted but produce no callback.
                    case "share result event":
                    case "pay result event":
                        break;
                }
            }
        }
    };

    /**
     * 启动Socket服务
     */
    private void startSocketService(Context mContext, String targetHostAndPort) {
        // The given context only builds the intent. The service itself is started from the
        // application context, with the address passed as the targetHostAndPort extra.
        Intent intent = new Intent(mContext, CWSocketService.class);
        intent.putExtra("targetHostAndPort", targetHostAndPort);
        mContext.getApplicationContext().startService(intent);
    }

}
