package com.velvara.sdklibrary.callback;

import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.entity.InitInfo;

/**
 * What the game hands to ZalvaLiaSDK to hear the results of its calls.
 */
public interface SDKCallback {
    void onInit(boolean isSuccess, InitInfo info);

    void onLogin(boolean isSuccess, String uid, String code);

    void onLogout(boolean isSuccess);

    void onFailed(ErrorEntity.ERROR_TYPE type, String msg);
}
