/*
 * Storage key names for the saved UDP address and its MD5 value, and for push settings such as
 * bind state, single mode, 4G mode, box id and QR code.
 */
package com.lorrimex.android.kone.common;

public class SaveInfoConfig {

    public static final String SAVE_UDP_ADDR = "save_udp_addr";
    public static final String SAVE_UDP_MD5 = "save_udp_addr";
    /*****楼下是个推设置存储*****/
    public static final String SAVE_IS_BIND = "save_is_bind";
    public static final String SAVE_IS_SINGLE = "save_is_single";
    public static final String SAVE_GETUI_4G_MODE = "save_getui_4g_mode";
    public static final String SAVE_GETUI_BOX_ID = "save_getui_box_id";
    public static final String SAVE_GETUI_QR_CODE = "save_getui_qr_code";

}
