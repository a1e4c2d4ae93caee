/*
 * Gives callers one call for total device memory from an ActivityManager.MemoryInfo. It delegates
 * to a reader that reads totalMem only on systems that have that field.
 */
package com.bytedance.common.memory;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

/**
 *
 * strategy 在类加载时按系统版本选定一次，
 * API 16 及以上读取 totalMem，更早的版本返回 0
 *
 */

public class MemoryInfoHelper {

    static MemoryReader strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            strategy = new ApiLevel16MemoryReader();
        } else {
            strategy = new MemoryReader();
        }

    }

    public static long getTotalMemory(ActivityManager.MemoryInfo memoryInfo){
        return strategy.getTotalMemory(memoryInfo);
    }

    //default implement
    private static class MemoryReader {
        public long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
            // A result of 0 means the total is unknown on this system, not that there is no
            // memory.
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class ApiLevel16MemoryReader extends MemoryReader {
        @Override
        public long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
            // The @TargetApi annotation only silences lint. The version check in the static block
            // is what keeps this reader off older systems.
            return memoryInfo.totalMem;
        }
    }


}
