/*
 * String constants for account binding: the bind type names and the preference key KEY_BIND_TYPE.
 * It also names the selectable KTV modes.
 */
package com.lorrimex.android.kone.common;

public class PreferencesConfig {
    //绑定类型 line->LINE facebook->Facebook sina->微博 qq->qq 微信->weixin phone->phone
    public static final String BIND_TYPE_LINE = "line";
    public static final String BIND_TYPE_FACEBOOK = "facebook";
    public static final String BIND_TYPE_SINA = "sina";
    public static final String BIND_TYPE_TENCENT = "qq";
    public static final String BIND_TYPE_WEIXIN = "weixin";
    public static final String BIND_TYPE_PHONE = "phone";

    /**
     * 绑定类型的Key
     */
    public static final String KEY_BIND_TYPE = "bind_type";

    /**
     * 设置使用的KTV设置
     */
    public static final String KTV_MODE_H5 = "H5";
    public static final String KTV_MODE_V5 = "V5";
    public static final String KTV_MODE_H3 = "H3";
    public static final String KTV_MODE_MINIK = "minik";
    public static final String KTV_MODE_A55 = "A55";
}
