package com.belrevex.open.fastaccess.channel.util;

/**
 * BelrevexHttpTaskWrapper parses the answer's value into the type of onSuccess's parameter.
 */
public interface BelrevexHttpResponse<T> {
    void onSuccess(T value);

    void onError(BelrevexException e);
}
