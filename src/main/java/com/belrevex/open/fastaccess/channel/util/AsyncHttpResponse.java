package com.belrevex.open.fastaccess.channel.util;

/**
 * Status 1 is an answer in msg; 2, 3 and 4 are connect, read and other failures.
 */
public interface AsyncHttpResponse {
    void getMsg(int status, String msg);
}
