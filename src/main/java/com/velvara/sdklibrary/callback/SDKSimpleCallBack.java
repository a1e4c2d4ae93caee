/*
 * Reports one outcome: onSuccess with typed data, or onFailed with a reason text.
 */
package com.velvara.sdklibrary.callback;

public interface SDKSimpleCallBack<T> {
    void onSuccess(T data);

    void onFailed(String reason);
}
