/*
 * Integer codes: twelve consecutive ones from 30001 to 30012, plus GETUI_HANDLE_OK set apart at
 * 31111. Each of the twelve has a GetuiConfig String whose name ends in the same words, but no
 * mapping between the two is defined here.
 */
package com.lorrimex.android.kone.Getui.holder;

public class GetuiHandleWhatConfig {
    /**
     * This value lies outside the 30001–30012 run, so it cannot collide with those codes.
     */
    public static final  int GETUI_HANDLE_OK = 31111;

    /**
     * The codes count up by one; the next free value is 30013.
     */
    public static final  int GETUI_HANDLE_PLAY_PAUSE = 30001;
    public static final  int GETUI_HANDLE_NEXT_SONG = 30002;
    public static final  int GETUI_HANDLE_YC_BC = 30003;
    public static final  int GETUI_HANDLE_VOL_REDUCE = 30004;
    public static final  int GETUI_HANDLE_VOL_ADD = 30005;
    public static final  int GETUI_HANDLE_ADD = 30006;
    public static final  int GETUI_HANDLE_SEND_TEXT = 30007;
    public static final  int GETUI_HANDLE_MIC_ADD = 30008;
    public static final  int GETUI_HANDLE_MIC_REDUCE = 30009;
    public static final  int GETUI_HANDLE_DELETE = 30010;
    public static final  int GETUI_HANDLE_PRIORTY = 30011;
    public static final  int GETUI_HANDLE_YD_LIST_DL = 30012;
}
