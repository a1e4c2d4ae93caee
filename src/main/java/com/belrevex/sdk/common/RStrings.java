package com.belrevex.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts the channel library shows, by key.
 */
public class RStrings {
    private static final Map<String, String> STRINGS = new HashMap<>();

    static {
        STRINGS.put("Key_Request_Network", "正在请求网络，请稍候…");
    }

    /**
     * The text for a key; the key itself where there is none.
     */
    public static String get(String key) {
        String text = STRINGS.get(key);
        return text != null ? text : key;
    }
}
