package com.velvara.sdklibrary.platform;

import android.content.Context;

import com.velvara.sdklibrary.callback.SDKSimpleCallBack;

import org.json.JSONObject;

/**
 * Hands the merged gameInfo.json and package.json config on to the helper's init.
 */
public class InitHelper {

    public void init(Context context, boolean isH5, JSONObject data, SDKSimpleCallBack<JSONObject> callBack) {
        callBack.onSuccess(data);
    }
}
