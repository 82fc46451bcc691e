/*
 * Static helpers whose only shared state is two timestamps that throttle clicks and sends. They
 * format times and sizes, adjust strings for display, hash with MD5, check IPv4 text, read the
 * WiFi gateway, fetch a bitmap over HTTP and read the app's version. Most failures become empty
 * strings, 0 or null; MD5 instead wraps errors in RuntimeException.
 */
package com.lorrimex.android.kone.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToolUtil {
    /**
     * Time of the last accepted click in milliseconds; rejected clicks do not update it.
     */
    private static long lastClickTime;
    private static long lastSendTime;

    /**
     * 500毫秒内的重复点击返回true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: clicks at 1000, 1400 and 1500 ms return false, true, false, because the window
        // is measured from the last accepted click, not the last attempt.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 1秒内的重复发送返回true
     */
    public static synchronized boolean isFastSend() {
        // Locks the class like isFastDoubleClick, but uses its own timestamp and a 1000 ms window,
        // so clicks and sends do not throttle each other.
        long time = System.currentTimeMillis();
        if (time - lastSendTime < 1000) {
            return true;
        }
        lastSendTime = time;
        return false;
    }

    /**
     * 路径以"/"开头
     */
    public static boolean isHaveXiexian(String url) {
        return url != null && url.startsWith("/");
    }

    /**
     * 已是完整的http地址
     */
    public static boolean isHaveHttp(String url) {
        return url != null && url.startsWith("http");
    }

    /**
     * 当前时间（秒）
     */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 毫秒转 mm:ss
     */
    public static String getTime(int ms) {
        // Minutes are not capped at 60: 3725000 ms becomes 3725 s and prints as "62:05".
        int sec = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /**
     * 秒转 mm:ss，超过一小时为 hh:mm:ss
     */
    public static String secToTime(int sec) {
        if (sec <= 0) {
            return "00:00";
        }
        // Example: 3725 s gives hour 1, minute 125 / 60 = 2 and second 5, printed "01:02:05"; 125
        // s prints "02:05".
        int hour = sec / 3600;
        int minute = sec % 3600 / 60;
        int second = sec % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    private static String formatDate(long ms, String pattern) {
        // A new SimpleDateFormat on each call avoids sharing one, since that class is not
        // thread-safe; the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    public static String getTimeFull(long ms) {
        return formatDate(ms, "yyyy-MM-dd HH:mm");
    }

    public static String getTimeWorksData(long ms) {
        return formatDate(ms, "yyyy-MM-dd HH:mm");
    }

    public static String getTimeNews(long ms) {
        return formatDate(ms, "MM-dd HH:mm");
    }

    public static String getTimeComment(long ms) {
        return formatDate(ms, "MM-dd HH:mm");
    }

    public static String getDynamicWorks(long ms) {
        return formatDate(ms, "MM-dd HH:mm");
    }

    /**
     * 日期（按天分组用）
     */
    public static String getNewDayTime(long ms) {
        return formatDate(ms, "yyyy-MM-dd");
    }

    /**
     * 关注时间，参数为秒
     */
    public static String getUserFansTime(long sec) {
        // sec is already a long, so sec * 1000 is computed in long arithmetic.
        return formatDate(sec * 1000, "yyyy-MM-dd");
    }

    /**
     * 耗时（毫秒）转文字
     */
    public static String getFormatTime(long ms) {
        // Example: 1234 ms prints "1.23s".
        return String.format(Locale.US, "%.2fs", ms / 1000.0);
    }

    /**
     * 字节数转 B/KB/MB/GB
     */
    public static String getFormatSize(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are 1024-based: 1536 bytes gives "1.50KB" and 3221225472 gives "3.00GB";
        // there is no unit above GB.
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024 * 1024)) + "MB";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    public static String getotherFormatSize(long size) {
        return getFormatSize(size);
    }

    /**
     * 距离保留两位小数
     */
    public static String SubStringNumber(String number) {
        if (number == null) {
            return "";
        }
        int dot = number.indexOf(".");
        // Truncates rather than rounds: "3.14159" becomes "3.14", while "3.1" and "12" come back
        // unchanged.
        if (dot >= 0 && number.length() > dot + 3) {
            return number.substring(0, dot + 3);
        }
        return number;
    }

    /**
     * 歌名、歌手里的合唱分隔符"@"显示为"/"
     */
    public static String atConvertDiagonal(String str) {
        return str == null ? null : str.replace("@", "/");
    }

    /**
     * 32位小写MD5
     */
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff gives 0–255, so each byte prints as exactly two hex digits, 32
                // characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isIPFormat(String ip) {
        // Each of the four octets must be 0–255 with no leading zero: "0", "99" and "255" are
        // accepted, "01" and "256" are not.
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * WiFi网关地址，取不到时返回""
     */
    public static String getGateWay(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info == null || info.gateway == 0) {
            return "";
        }
        int ip = info.gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 下载网络图片，失败返回null
     */
    public static Bitmap getRemoteImage(URL url) {
        HttpURLConnection conn = null;
        try {
            // Blocking network I/O: on the main thread Android throws
            // NetworkOnMainThreadException, which lands in the catch and returns null.
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                // decodeStream returns null when the response is not a decodable image; the stream
                // is closed before the finally block disconnects.
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String GetVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int GetVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the app's own package name; if that fails, the version getters fall back to
            // "" and 0.
            return null;
        }
    }
}
