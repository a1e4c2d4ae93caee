package com.velvara.sdklibrary.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CommonUtil {

    /**
     * The text of an asset file, or null when it can't be read.
     */
    public static String getAssetJson(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}
