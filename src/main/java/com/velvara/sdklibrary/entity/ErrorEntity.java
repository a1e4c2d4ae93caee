/*
 * A BaseResponse carrying an error kind and a message. ERROR_TYPE also types the first argument of
 * SDKCallback.onFailed.
 */
package com.velvara.sdklibrary.entity;

import com.velvara.sdklibrary.http.response.BaseResponse;

public class ErrorEntity extends BaseResponse {
    public enum ERROR_TYPE {
        ERROR_INIT, ERROR_LOGIN, ERROR_PAY, ERROR_LOGOUT, ERROR_CONTEXT, ERROR_TIPS
    }

    /**
     * Set only by the constructor; there are no setters.
     */
    private ERROR_TYPE errorType;
    private String errorMsg;

    public ErrorEntity(ERROR_TYPE errorType, String errorMsg) {
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
