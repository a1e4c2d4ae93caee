package com.velvara.sdklibrary.param;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of one operate, kept under the operate's name.
 */
public class SDKParams {
    private final Map<String, Object> mParams = new HashMap<>();

    public void put(String operate, Object value) {
        mParams.put(operate, value);
    }

    public Object get(String operate) {
        return mParams.get(operate);
    }
}
