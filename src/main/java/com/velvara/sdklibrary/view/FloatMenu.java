/*
 * Adds a 菜单 button over the activity's content; each tap builds a list dialog whose item index
 * picks the action. Gifts and service data are fetched through ZalvaLiaPlatformHelper and shown as
 * dialogs or toasts on that same activity. The logout item goes through ZalvaLiaSDK. Claiming a
 * gift reuses the uid, token and list captured when the list was fetched.
 */
package com.velvara.sdklibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velvara.sdklibrary.ZalvaLiaSDK;
import com.velvara.sdklibrary.entity.userData.UserData;
import com.velvara.sdklibrary.http.response.AccountGiftListResponse;
import com.velvara.sdklibrary.http.response.AccountServiceDataResponse;
import com.velvara.sdklibrary.http.response.BaseResponse;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatform;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatformHelper;

import org.apache.http.Header;

import java.util.List;

/**
 * A floating button on the activity; a tap opens 礼包 (gifts), 客服 (service contact) and 注销
 * (logout).
 */
public class FloatMenu {

    /**
     * ZalvaLiaPlatform calls this for operate_float with the resumed activity.
     */
    public static void show(final Activity activity) {
        Button button = new Button(activity);
        button.setText("菜单");
        // The dialog is built anew on each tap, always on the activity passed to show.
        button.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setItems(new String[]{"礼包", "客服", "注销"}, (dialog, which) -> {
                    if (which == 0) {
                        showGifts(activity);
                    } else if (which == 1) {
                        showService(activity);
                    } else {
                        ZalvaLiaSDK.defaultSDK().logout(activity);
                    }
                }).show());
        // Wrap-content size at the top-start corner; addContentView layers the button above the
        // existing content.
        activity.addContentView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    private static void showGifts(final Activity activity) {
        final ZalvaLiaPlatformHelper helper = ZalvaLiaPlatformHelper.instance(activity);
        // Gift calls need the stored user's uid and token; with no user stored, a 请先登录 toast is
        // shown and nothing is sent.
        final UserData user = UserDataManager.instance(activity).getCurrentUser();
        if (user == null) {
            toast(activity, "请先登录");
            return;
        }
        helper.getGiftList(activity, user.getUid(), user.getToken(), new ZalvaLiaPlatform.SimpleDataCallback<AccountGiftListResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountGiftListResponse response) {
                final List<AccountGiftListResponse.Gift> gifts = response.getData();
                // Null data is treated as a failed answer, and the server's message is toasted
                // instead of a list.
                if (gifts == null) {
                    toast(activity, response.getMsg());
                    return;
                }
                // Names are copied in list order, so the tapped index which maps straight back to
                // gifts.get(which) for the claim.
                String[] names = new String[gifts.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = gifts.get(i).getName();
                }
                // The claim uses the captured user, so it sends the uid and token from the list
                // request even if the stored user has changed since.
                new AlertDialog.Builder(activity).setTitle("礼包").setItems(names, (dialog, which) ->
                        helper.receiveGift(activity, user.getUid(), user.getToken(), gifts.get(which).getId(), new ZalvaLiaPlatform.SimpleDataCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, BaseResponse answer) {
                                // Success and refusal alike are shown only as the server's
                                // message.
                                toast(activity, answer.getMsg());
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                                toast(activity, "领取失败");
                            }
                        })).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                toast(activity, "礼包获取失败");
            }
        });
    }

    private static void showService(final Activity activity) {
        ZalvaLiaPlatformHelper.instance(activity).getServiceData(activity, new ZalvaLiaPlatform.SimpleDataCallback<AccountServiceDataResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountServiceDataResponse response) {
                // Shows the contact text when data is present, and otherwise the server's message.
                new AlertDialog.Builder(activity).setTitle("客服")
                        .setMessage(response.getData() != null ? response.getData().getContact() : response.getMsg()).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                toast(activity, "客服信息获取失败");
            }
        });
    }

    private static void toast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
