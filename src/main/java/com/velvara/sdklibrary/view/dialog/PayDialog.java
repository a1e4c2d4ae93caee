/*
 * Built with the order's RequestParams, it shows role_name and total_fee in yuan. Tapping 支付 posts
 * those same params to GlobalConstance.PAY through JHttpClient. Only an answer with state "1"
 * posts pay result event and closes the dialog. A refused answer or a request failure posts an
 * ERROR_PAY error event and leaves the dialog open for another tap.
 */
package com.velvara.sdklibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvara.sdklibrary.GlobalConstance;
import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.http.httplibrary.RequestParams;
import com.velvara.sdklibrary.http.response.BaseResponse;
import com.velvara.sdklibrary.http.work.JHttpClient;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatform;

import org.apache.http.Header;

/**
 * Shows the role and the amount (total_fee is in fen) and posts the order to PAY on 支付.
 */
public class PayDialog extends Dialog {
    private final RequestParams mParams;

    public PayDialog(Context context, RequestParams params) {
        super(context);
        mParams = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView role = new TextView(getContext());
        role.setText("角色：" + mParams.get("role_name"));
        layout.addView(role);
        TextView amount = new TextView(getContext());
        // Division happens before concatenation and is integer division, so total_fee "1999" shows
        // 19 元. A missing or non-numeric value makes parseInt throw while the dialog is being
        // created.
        amount.setText("金额：" + Integer.parseInt(mParams.get("total_fee")) / 100 + " 元");
        layout.addView(amount);
        Button pay = new Button(getContext());
        pay.setText("支付");
        // The params displayed above are exactly the ones sent.
        pay.setOnClickListener(v -> JHttpClient.post(getContext(), GlobalConstance.PAY, mParams, BaseResponse.class,
                new ZalvaLiaPlatform.SimpleDataCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BaseResponse response) {
                        if ("1".equals(response.getState())) {
                            ZalvaLiaPlatform.post("pay result event", response);
                            dismiss();
                        } else {
                            ZalvaLiaPlatform.post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_PAY, response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                        ZalvaLiaPlatform.post("error event", new ErrorEntity(ErrorEntity.ERROR_TYPE.ERROR_PAY, String.valueOf(exception)));
                    }
                }));
        layout.addView(pay);
        setContentView(layout);
    }
}
