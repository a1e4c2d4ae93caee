/*
 * Turns operate strings into work on the helper, the user store and the view manager, and reports
 * each outcome as an SDKEvent rather than a return value. One shared instance is built on the
 * first call to instance, and it keeps the helper and managers made from that first context. Login
 * tries the saved user's token first and falls back to the login dialog. Pay, the float menu and
 * the dialog need a resumed activity from the view manager, and they post an ERROR_CONTEXT error
 * event when there is none.
 */
package com.velvara.sdklibrary.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.velvara.sdklibrary.callback.SDKSimpleCallBack;
import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.entity.userData.UserData;
import com.velvara.sdklibrary.event.SDKEvent;
import com.velvara.sdklibrary.event.SDKEventManager;
import com.velvara.sdklibrary.http.response.BindPhoneNumberResponse;
import com.velvara.sdklibrary.http.response.LoginResponse;
import com.velvara.sdklibrary.http.work.DataCallback;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.param.SDKParams;
import com.velvara.sdklibrary.view.FloatMenu;
import com.velvara.sdklibrary.view.SDKViewManager;
import com.velvara.sdklibrary.view.dialog.LoginDialog;

import org.apache.http.Header;

/**
 * Carries out each operate that ZalvaLiaSDK asks for and posts its result as an SDKEvent.
 */
public class ZalvaLiaPlatform {
    /**
     * Created lazily; instance is synchronized so two threads cannot both create it.
     */
    private static ZalvaLiaPlatform mInstance;
    private final ZalvaLiaPlatformHelper mHelper;
    private final UserDataManager mUserManager;
    private final SDKViewManager mViewManager;

    /**
     * Private so that instances come only through instance; contexts passed on later calls are
     * ignored.
     */
    private ZalvaLiaPlatform(Context context) {
        mHelper = ZalvaLiaPlatformHelper.instance(context);
        mUserManager = UserDataManager.instance(context);
        mViewManager = SDKViewManager.instance((Application) context.getApplicationContext());
    }

    public static synchronized ZalvaLiaPlatform instance(Context context) {
        if (mInstance == null) {
            mInstance = new ZalvaLiaPlatform(context);
        }
        return mInstance;
    }

    /**
     * Static so that dialogs and the float menu can post without holding an instance; every event
     * goes through the one SDKEventManager.
     */
    public static void post(String type, Object data) {
        SDKEventManager.instance().dispatchEvent(new SDKEvent(type, data));
    }

    /**
     * operate must not be null, because switching on a null String throws NullPointerException. An
     * unknown value matches no case and does nothing. params are read only for create_character,
     * submit and pay, where the object is stored under the operate string itself; for example,
     * params.get("operate_pay") must hold a PayInfo or the cast throws.
     */
    public void execute(Context context, String operate, SDKParams params) {
        switch (operate) {
            case "operate_init":
                mHelper.init(context, new SDKSimpleCallBack<InitInfo>() {
                    @Override
                    public void onSuccess(InitInfo info) {
                        // Sets state "1", the value the other handlers treat as success, before
                        // posting init finish.
                        info.setState("1");
                        post("init finish", info);
                    }

                    @Override
                    public void onFailed(String reason) {
                        post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_INIT, reason));
                    }
                });
                break;
            case "operate_login":
                login(context);
                break;
            // Both operates send the SubmitRoleData found under their own key.
            case "operate_create_character":
            case "operate_submit":
                mHelper.submitRoleData(context, (SubmitRoleData) params.get(operate));
                break;
            case "operate_pay":
                // Pay needs an Activity rather than the passed context; with none resumed,
                // currentActivity has already posted the error and the payment is dropped.
                Activity payActivity = currentActivity();
                if (payActivity != null) {
                    mHelper.pay(payActivity, (PayInfo) params.get(operate));
                }
                break;
            case "operate_logout":
                logout(context);
                break;
            case "operate_float":
                Activity floatActivity = currentActivity();
                if (floatActivity != null) {
                    FloatMenu.show(floatActivity);
                }
                break;
        }
    }

    /**
     * The resumed activity; without one, an ERROR_CONTEXT error event is posted and null returned.
     */
    private Activity currentActivity() {
        Activity activity = mViewManager.getCurrentActivity();
        if (activity == null) {
            post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_CONTEXT, "no resumed activity"));
        }
        return activity;
    }

    /**
     * A saved user is logged in again with its token; without one, or when that fails, the login
     * dialog is shown.
     */
    private void login(final Context context) {
        // With no saved user there is no token to try, so the dialog is the only way in.
        UserData user = mUserManager.getCurrentUser();
        if (user == null) {
            showLoginDialog();
            return;
        }
        mHelper.autoLogin(context, user.getUid(), user.getToken(), new SimpleDataCallback<LoginResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                // The user is stored before login event is posted, so listeners that read
                // UserDataManager see it. An answer without data is treated as a failed token
                // login and opens the dialog, with no event posted.
                if (response.getData() != null) {
                    mUserManager.setCurrentUser(response.getData());
                    post("login event", response);
                } else {
                    showLoginDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                // A request failure also falls back to the dialog, with no error event posted.
                showLoginDialog();
            }
        });
    }

    private void showLoginDialog() {
        Activity activity = currentActivity();
        if (activity != null) {
            new LoginDialog(activity).show();
        }
    }

    private void logout(Context context) {
        // The server is called even with no saved user, passing a null uid and token. Only an
        // answer with state "1" clears the stored user, so a refused logout leaves the user in
        // place.
        UserData user = mUserManager.getCurrentUser();
        mHelper.logout(context, user == null ? null : user.getUid(), user == null ? null : user.getToken(), new SimpleDataCallback<BindPhoneNumberResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                if ("1".equals(response.getState())) {
                    mUserManager.clearCurrentUser();
                    post("logout event", response);
                } else {
                    post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, response.getMsg()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                // String.valueOf gives "null" when the callback passes no exception.
                post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, String.valueOf(exception)));
            }
        });
    }

    /**
     * A DataCallback for callers that only care about the answer.
     */
    public abstract static class SimpleDataCallback<T> implements DataCallback<T> {
        /**
         * Empty start and finish hooks, so subclasses write only onSuccess and onFailure.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    }
}
