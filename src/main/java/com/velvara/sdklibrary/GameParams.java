/*
 * Holds process-wide settings as public mutable statics. Each string starts empty and the verify
 * flag starts false until other code assigns them.
 */
package com.velvara.sdklibrary;

public class GameParams {
    public static String H5_GAME_URL = "";
    public static String GAME_CHANNEL_ID = "";  //渠道号

    public static String GAME_ID = "";//游戏id
    public static String GAME_KEY = ""; //分包key

    public static String GAME_PACKAGE_VERSION = "";//分包版本
    public static String GAME_SDK_VERSION = "";//sdk版本号
    public static String GAME_PACKAGE_NAME= "";//游戏包名

    public static boolean GAME_VERIFY_ENABLE=false;
}
