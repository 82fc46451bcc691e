/*
 * Holds the SharedPreferences key names for the 4G-mode setting, whether audio and video scans
 * have run, and the H3 bind status.
 */
package com.lorrimex.android.kone.common;

/**
 * SharePreference的值管理
 */

public class PreferenceValue {
    public static final String IS_SET_4G = "is_set_4g";         // 是否设置4G模式
    public static final String HAVE_SCAN_AUDIO = "have_scan_audio";     // 是否扫描了音频
    public static final String HAVE_SCAN_VIDEO = "have_scan_video";     // 是否扫描了视频
    public static final String HAVE_H3_BIND_STATUS = "have_h3_bind_status";  // H3绑定状态
}
