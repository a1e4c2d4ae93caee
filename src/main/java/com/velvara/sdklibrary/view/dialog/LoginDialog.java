/*
 * Builds a form of account, password and verify-code fields with four buttons: account login,
 * register, verify-code request and phone login. Both login buttons must first pass
 * LoginControlUtil's check. Register and the code request skip that check. Login, register and
 * phone login share LoginCallback, each with its own event name, and only a returned user closes
 * the dialog.
 */
package com.velvara.sdklibrary.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.http.response.BindPhoneNumberResponse;
import com.velvara.sdklibrary.http.response.LoginResponse;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatform;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatformHelper;

import org.apache.http.Header;

/**
 * Account login, registration and phone login, built in code.
 */
public class LoginDialog extends Dialog {
    private final ZalvaLiaPlatformHelper mHelper;
    private EditText mAccount;
    private EditText mPassword;
    private EditText mVerifyCode;

    public LoginDialog(Activity activity) {
        super(activity);
        mHelper = ZalvaLiaPlatformHelper.instance(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账号登录");
        // Back and outside taps do not close the dialog; only a successful LoginCallback dismisses
        // it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The actions all read these same fields; the account field also serves as the phone
        // number for code requests and phone login.
        mAccount = addField(layout, "账号/手机号", InputType.TYPE_CLASS_TEXT);
        mPassword = addField(layout, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mVerifyCode = addField(layout, "验证码", InputType.TYPE_CLASS_NUMBER);
        addButton(layout, "登录").setOnClickListener(v -> {
            if (allowed()) {
                // The action is carried as the event name, so listeners tell login, register and
                // mobile login apart by event type.
                mHelper.login(getContext(), text(mAccount), text(mPassword), new LoginCallback("login event"));
            }
        });
        // Register has no rate check, so each tap sends a request.
        addButton(layout, "注册").setOnClickListener(v ->
                mHelper.register(getContext(), text(mAccount), text(mPassword), new LoginCallback("register event")));
        addButton(layout, "获取验证码").setOnClickListener(v ->
                mHelper.getVerifyCode(getContext(), 0, text(mAccount), new ZalvaLiaPlatform.SimpleDataCallback<BindPhoneNumberResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        toast("1".equals(response.getState()) ? "验证码已发送" : response.getMsg());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                        toast("验证码发送失败");
                    }
                }));
        addButton(layout, "手机登录").setOnClickListener(v -> {
            if (allowed()) {
                // Phone login sends the password field as well as the code.
                mHelper.mobileLogin(getContext(), text(mAccount), text(mPassword), text(mVerifyCode), new LoginCallback("mobile login event"));
            }
        });
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private Button addButton(LinearLayout layout, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        layout.addView(button);
        return button;
    }

    private static String text(EditText field) {
        // Trimmed, so spaces around an account or password never reach the server.
        return field.getText().toString().trim();
    }

    /**
     * LoginControlUtil's rate limit: a login too soon after the others sends nothing.
     */
    private boolean allowed() {
        // A refused check shows a toast and sends nothing; both login buttons draw on this one
        // check.
        if (LoginControlUtil.check()) {
            return true;
        }
        toast("登录太频繁，请稍后再试");
        return false;
    }

    private void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * An answer with data is the logged-in user: saved, posted, and the dialog closes. An answer
     * without data is posted too, so the game hears the failure, and the dialog stays open.
     */
    private class LoginCallback extends ZalvaLiaPlatform.SimpleDataCallback<LoginResponse> {
        private final String mEventType;

        LoginCallback(String eventType) {
            mEventType = eventType;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
            if (response.getData() != null) {
                // The user is stored before the event is posted, so a listener reading
                // UserDataManager sees it.
                UserDataManager.instance(getContext()).setCurrentUser(response.getData());
                ZalvaLiaPlatform.post(mEventType, response);
                dismiss();
            } else {
                ZalvaLiaPlatform.post(mEventType, response);
                toast(response.getMsg());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
            // Prefers the raw response body and falls back to the exception's text, which is
            // "null" when both are missing; the dialog stays open without a toast.
            ZalvaLiaPlatform.post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, responseString != null ? responseString : String.valueOf(exception)));
        }
    }
}
