package com.velvara.sdklibrary.http.httplibrary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request fields in the order they were put. toString() joins them as k=v&k=v without encoding,
 * which is what the sign is computed from; JHttpClient encodes them for the body.
 */
public class RequestParams extends LinkedHashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return super.put(key, value == null ? "" : value);
    }

    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return builder.toString();
    }
}
