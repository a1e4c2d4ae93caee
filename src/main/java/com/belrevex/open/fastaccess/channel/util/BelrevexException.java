/*
 * An exception carrying an int code next to its message or cause. NETWORK_EXCEPTION, -1, is the
 * one code defined here.
 */
package com.belrevex.open.fastaccess.channel.util;

public class BelrevexException extends Exception {
    public static final int NETWORK_EXCEPTION = -1;

    private final int code;

    public BelrevexException(String message, int code) {
        super(message);
        this.code = code;
    }

    public BelrevexException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
