/*
 * Compile-time String constants that name operations, settings and data lists; each value is its
 * constant name with the GETUI_ prefix removed, except the level pairs, which end in "-" or "+".
 * Matching is by exact text, so a value must not change spelling. Because these are static final
 * Strings, other classes inline the values when compiled, so changing a value means recompiling
 * every class that uses it.
 */
package com.lorrimex.android.kone.Getui.holder;

public class GetuiConfig {
    /**
     * Four send operations, one for each kind of content: text, image, video and music.
     */
    public final static String GETUI_SEND_TEXT = "SEND_TEXT";
    public final static String GETUI_SEND_IMAGE = "SEND_IMAGE";
    public final static String GETUI_SEND_VIDEO = "SEND_VIDEO";
    public final static String GETUI_SEND_MUSIC = "SEND_MUSIC";

    public final static String GETUI_PLAY_PAUSE = "PLAY_PAUSE";

    /**
     * In each of these level pairs the value ends in "-" or "+", not in REDUCE or ADD, so here the
     * value does not equal the name minus its prefix. For example, GETUI_VOL_REDUCE holds "VOL-".
     */
    public final static String GETUI_VOL_REDUCE = "VOL-";
    public final static String GETUI_VOL_ADD = "VOL+";

    public final static String GETUI_ECHO_REDUCE = "ECHO-";
    public final static String GETUI_ECHO_ADD = "ECHO+";

    public final static String GETUI_MIC_REDUCE = "MIC-";
    public final static String GETUI_MIC_ADD = "MIC+";

    public final static String GETUI_TONE_REDUCE = "TONE-";
    public final static String GETUI_TONE_ADD = "TONE+";

    /**
     * The two cloud operations are distinct values, ADD_CLOUD and INSERT_CLOUD, and must stay
     * different so the two can be told apart.
     */
    public final static String GETUI_ADD_CLOUD = "ADD_CLOUD";
    public final static String GETUI_INSERT_CLOUD = "INSERT_CLOUD";

    public final static String GETUI_ADD_COLLECT_SONG = "ADD_COLLECT_SONG";
    public final static String GETUI_DELETE_COLLECT_SONG = "DELETE_COLLECT_SONG";

    public final static String GETUI_DELETE_DISK_SONG = "DELETE_DISK_SONG";
    public final static String GETUI_STB_USB_SONG = "STB_USB_SONG";
    public final static String GETUI_ADD_USB_SONG = "ADD_USB_SONG";

    public final static String GETUI_FACE_CONTROL = "FACE_CONTROL";
    public final static String GETUI_LIGHT_CONTROL = "LIGHT_CONTROL";
    /**
     * Used as it stands; GetuiHandleWhatConfig has a matching integer, GETUI_HANDLE_YC_BC.
     */
    public final static String GETUI_YC_BC = "YC_BC";
    public final static String GETUI_SERVER_CONTROL = "SERVER_CONTROL";
    public final static String GETUI_YX_CONTROL = "YX_CONTROL";
    public final static String GETUI_MOVIE_CONTROL = "MOVIE_CONTROL";

    public final static String GETUI_TUNING_VOL = "TUNING_VOL";

    /**
     * Bare action words with no target prefix; for example "ADD" is a different string from
     * "ADD_CLOUD" and "ADD_USB_SONG", so an exact-match compare never confuses them.
     */
    public final static String GETUI_ADD = "ADD";
    public final static String GETUI_INSERT = "INSERT";
    public final static String GETUI_SEEK = "SEEK";
    public final static String GETUI_DELETE = "DELETE";
    public final static String GETUI_REPLAY = "REPLAY";
    public final static String GETUI_NEXT_SONG = "NEXT_SONG";
    public final static String GETUI_MUTE = "MUTE";

    public final static String GETUI_REMOTE = "REMOTE";
    public final static String GETUI_UPLOAD_REC = "UPLOAD_REC";
    /**
     * The value is spelled exactly like the name, PRIORTY, and
     * GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY uses the same spelling.
     */
    public final static String GETUI_PRIORTY = "PRIORTY";
    public final static String GETUI_ENABLE_SCORE = "ENABLE_SCORE";
    /**
     * Playback state values: the playing item, its length and its progress.
     */
    public final static String GETUI_PLAYING = "PLAYING";
    public final static String GETUI_PLAYING_LENGTH = "PLAYING_LENGTH";
    public final static String GETUI_PLAYING_PROGRESS = "PLAYING_PROGRESS";
    /**
     * Names of list data sets.
     */
    public final static String GETUI_YD_SONG_LIST = "YD_SONG_LIST";
    public final static String GETUI_YC_SONG_LIST = "YC_SONG_LIST";
    public final static String GETUI_COLLECT_SONG_LIST = "COLLECT_SONG_LIST";
    public final static String GETUI_H3_SONG_DATA = "H3_SONG_DATA";
    public final static String GETUI_REC_LIST = "REC_LIST";
    public final static String GETUI_YD_LIST_DL = "YD_LIST_DL";

    //删除缓存歌曲
    public final static String GETUI_DELETE_LOADING_SONG = "DELETE_LOADING_SONG";

    /**
     * Every constant from here to the end of the class has a value starting with "STB_";
     * STB_USB_SONG above shares that prefix too.
     */
    public final static String GETUI_STB_REBOOT = "STB_REBOOT";
    public final static String GETUI_STB_OFF = "STB_OFF";
    public final static String GETUI_STB_SETTING = "STB_SETTING";
    public final static String GETUI_STB_SETTING_DEFAULT = "STB_SETTING_DEFAULT";
    public final static String GETUI_STB_SETTING_WIFI = "STB_SETTING_WIFI";
    public final static String GETUI_STB_LINK_WIFI = "STB_LINK_WIFI";
    public final static String GETUI_STB_SETTING_FILE = "STB_SETTING_FILE";
    public final static String GETUI_STB_MODIFY_OFF_PW = "STB_MODIFY_OFF_PW";
    public final static String GETUI_STB_MODIFY_SETTING_PW = "STB_MODIFY_SETTING_PW";
    public final static String GETUI_STB_PW = "STB_PW";
    public final static String GETUI_STB_IMPORT_DAT = "STB_IMPORT_DAT";
    public final static String GETUI_STB_SCAN_WIFI = "STB_SCAN_WIFI";
    public final static String GETUI_STB_SCAN_DISK = "STB_SCAN_DISK";
    public final static String GETUI_STB_UPDATE_START = "STB_UPDATE_START";
    public final static String GETUI_STB_UPDATE_ONLINE = "STB_UPDATE_ONLINE";
    public final static String GETUI_STB_UPDATE_LOCAL = "STB_UPDATE_LOCAL";
    public final static String GETUI_STB_UPDATE_LOCAL_INFO = "STB_UPDATE_LOCAL_INFO";
}
