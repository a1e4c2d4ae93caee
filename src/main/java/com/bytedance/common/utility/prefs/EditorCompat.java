/*
 * Saves a SharedPreferences editor through a strategy picked once at class load from the OS
 * version, so callers use one save method on every version.
 */
package com.bytedance.common.utility.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 旧版本和apply接口不兼容的情况下通过commit保存数据
 */
public class EditorCompat {
    static EditorImpl strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            strategy = new ApplyEditorImpl();
        } else {
            strategy = new CommitEditorImpl();
        }
    }

    /**
     * API 9 及以上使用 apply，否则使用 commit；editor 为空时不做处理
     */
    public static void save(SharedPreferences.Editor editor) {
        if (editor != null) {
            strategy.save(editor);
        }
    }

    interface EditorImpl {
        void save(SharedPreferences.Editor editor);
    }

    static class CommitEditorImpl implements EditorImpl {
        @Override
        public void save(SharedPreferences.Editor editor) {
            // commit writes synchronously and returns whether it succeeded, but that result is
            // ignored here.
            editor.commit();
        }
    }

    static class ApplyEditorImpl implements EditorImpl {
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void save(SharedPreferences.Editor editor) {
            // apply updates the in-memory preferences at once, writes to disk in the background
            // and returns nothing, so a failed write is never reported to the caller.
            editor.apply();
        }
    }
}
