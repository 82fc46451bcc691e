/*
 * Process-wide mutable state shared through public static fields: screen size, login and binding
 * flags, the box-command prefix, location, box FTP settings and local storage directories. The FTP
 * address is read from a system property when the class loads, with a built-in fallback. The
 * storage paths are computed once at that same moment, from the external storage root of that
 * time.
 */
package com.lorrimex.android.kone.common;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

/**
 * 全局配置：运行时状态和本地文件路径
 */
public class AppConfig {
    // 屏幕宽高
    public static int widthPixels;
    public static int heightPixels;

    // 是否登录
    public static boolean IS_LOGIN = false;
    // 是否绑定了包房
    public static boolean IS_BIND = false;
    // 单机（离线）模式
    public static boolean IS_SINGLE = false;
    // 通过个推（4G）控制包房
    public static boolean IS_GETUI_4G_MODE = false;
    // 歌曲库里已有分类数据
    public static boolean IS_HAS_TYPE = false;

    // 包房命令的认证前缀（8位MD5加"#"）
    public static String MD5 = "";
    // 个推绑定的二维码和包房ID
    public static String GE_TUI_QR_CODE = "";
    public static String GE_TUI_BOX_ID = "";

    // 定位城市
    public static String LOCATION_CITY = "";
    public static String LOCATION_PROVINCE = "";

    // 包房FTP
    public static String FTP_URL = System.getProperty("kone.box.address", "203.0.113.1");
    public static String FTP_USERNAME = "YOUR_FTP_USERNAME";
    public static String FTP_PASSWORD = "YOUR_FTP_PASSWORD";

    // 本地文件路径（都以"/"结尾）
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ycsoft/";
    public static String TEMP_DB_PATH = ROOT_PATH + "db/";
    public static String RECORDS_PATH = ROOT_PATH + "records/";
    public static String AVATAR_PATH = ROOT_PATH + "avatar/";
    public static String PERSIONAL_AVATAR_PATH = ROOT_PATH + "blur/";
    public static String PATH_OF_UPDATE = ROOT_PATH + "upload/";
    public static String DOWN_SONG_PATH = ROOT_PATH + "song/";
    public static String TEMP_DOUBAN_PATH = ROOT_PATH + "douban/";
    public static String DOWNLOAD_APP_PATH = ROOT_PATH + "apk/";
    /**
     * Built once from DOWNLOAD_APP_PATH; reassigning that field later does not change this value.
     */
    public static String DOWNLOAD_APP_FILE_PATH = DOWNLOAD_APP_PATH + "kone.apk";
    // 图片缓存目录，相对于外部存储根目录
    public static String LAST_CACHE_PATH = "ycsoft/imagecache";

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes an empty string, so callers never receive null.
        return id == null ? "" : id;
    }
}
