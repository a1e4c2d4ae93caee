package com.velvara.sdklibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belrevex.open.fastaccess.channel.util.MD5Util;

import java.util.UUID;

public class DevicesUtil {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device id, or ANDROID_ID where it can't be read.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            CWLog.d("device id: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * An id made from the build's hardware fields, the same on every device of one model.
     */
    public static String getPUID() {
        return MD5Util.toMD5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }

    /**
     * A random id made once and kept on the SD card, so it stays the same on one device.
     */
    public static synchronized String getOwnerUUID() {
        String path = getSDCardPath() + "/ZALVALIA/.uuid";
        String uuid = FileUtil.readString(path, "utf-8");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FileUtil.writeString(path, uuid, "utf-8");
        }
        return uuid;
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
