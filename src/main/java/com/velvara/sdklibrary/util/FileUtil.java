/*
 * Reads and writes whole files as text in a given charset, turning any failure into a return value
 * rather than an exception.
 */
package com.velvara.sdklibrary.util;

import java.io.File;
import java.nio.file.Files;

public class FileUtil {

    /**
     * The file's text, or "" when it is missing or can't be read.
     */
    public static String readString(String path, String charset) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), charset);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean writeString(String path, String text, String charset) {
        try {
            File file = new File(path);
            // Missing parent directories are created first. A bare file name has a null parent,
            // which throws here and lands in the catch, returning false.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(charset));
            return true;
        } catch (Exception e) {
            CWLog.e("FileUtil", path + ": " + e);
            return false;
        }
    }
}
