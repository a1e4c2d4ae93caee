package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

public class AccessHttpService {

    /**
     * The headers every channel request carries; HttpTask copies them and signs over them.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
}
