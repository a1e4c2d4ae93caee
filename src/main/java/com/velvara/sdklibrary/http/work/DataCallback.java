package com.velvara.sdklibrary.http.work;

import org.apache.http.Header;

/**
 * Called on the main thread: onStart, then onSuccess or onFailure, then onFinish.
 */
public interface DataCallback<T> {
    void onStart();

    void onSuccess(int statusCode, Header[] headers, T data);

    void onFailure(int statusCode, Header[] headers, String responseString, Exception exception);

    void onFinish();
}
