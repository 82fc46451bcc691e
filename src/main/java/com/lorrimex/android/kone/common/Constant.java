/*
 * Gathers app-wide static values in one class: broadcast action strings, preference keys, result
 * and handler codes, paging sizes, and mutable state such as the located city and coordinates,
 * database update flags and shared record lists. The final fields are fixed codes that a sender
 * and its receiver must both take from here. The non-final ones act as globals that any class can
 * read or overwrite, with no accessor between writers and readers. Small result codes are reused
 * across groups, so a value such as 1 has meaning only once the receiver knows its group.
 */
package com.lorrimex.android.kone.common;

import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.kspace.KTVInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    // 版本
    public static String SERVER_VERSION = "VER3";
    public static final String DEFAULT_IP = "192.169.0.1";
    // 皮肤个数
    public static int SKINS_COUNT = 5;

    // 榜单数量
    public static final int TOP_LOCAL_COUNT = 300;
    /**
     * Top types are strings, so compare them with equals; == against a string built at run time,
     * such as one parsed from a response, fails even when the text is "-2".
     */
    public static final String TOP_TYPE_KTVHOT = "-2";
    public static final String TOP_TYPE_KTVNEWS = "-1";

    // 广播
    public static final String BROADCAST_SETTING_SKIN_UPDATE = "com.ycsoft.kone.setting_skin_update";
    /**
     * Receivers match an action by its whole text, so the sender and every receiver must use the
     * same field; a one-character difference means that receiver never gets the broadcast.
     */
    public static final String BROADCAST_LOCATION_CHANGE = "com.ycsoft.kone.location_change";
    public static final String BROADCAST_DB_OPERATE_FAVORITE_SONG_COUNT_UPDATE = "com.ycsoft.kone.db_operate_favorite_song_count_update";
    public static final String BROADCAST_UPDATE_MUSIC_DB_SUCCESS_DATE = "com.ycsoft.kone.update_music_db_success_date";
    public static final String BROADCAST_UPDATE_MUSIC_DB_PULL_DOWN_REFRESH = "com.ycsoft.kone.update_music_db_pull_down_refresh";
    public static final String BROADCAST_ACTION_KFRIEND_REFRESH_FINISHED = "broadcast_action_kfriend_refresh_finished";
    public static final String BROADCAST_ACTION_KFRIEND_REFRESH_FAILED = "broadcast_action_kfriend_refresh_failed";
    public static final String BROADCAST_ACTION_UPDATE_MYRECORD_COUNT = "broadcast_action_update_myrecord_count";
    public static final String BROADCAST_ACTION_UPLOAD_RECORD_PROGRESS = "broadcast_action_upload_record_progress";
    public static final String BROADCAST_ACTION_DOWNLOAD_RECORD_PROGRESS = "broadcast_action_download_record_progress";
    public static final String BROADCAST_UPDATE_ALREADY_RECORD_LIST_REMIND = "broadcast_update_already_record_list_remind";

    // 当前城市
    public static String AUTO_LOCATION_CITY = "";
    public static String AUTO_LOCATION_PROVICE = "";
    public static String AUTO_LOCATION_CITY_CODE = "";
    /**
     * The coordinates hold -1.0 and the location strings above hold empty text until some class
     * assigns them.
     */
    public static double AUTO_LOCATION_LATITUDE = -1.0;
    public static double AUTO_LOCATION_LONGITUDE = -1.0;
    public static String KTV_INFO = "";

    // 用户是否选择了城市
    public static boolean USER_WHETHER_SELECTED_LOCATION = false;

    // 定位列表ID
    public static final int SINGER_ACTIVITY = 8193;
    /**
     * Every ID in this group and in the three below is distinct, spread over 8193 to 8219 with
     * gaps and out of declaration order, so a new ID must be checked against all of them.
     */
    public static final int SORTLISTVIEW_ADAPTER = 8194;
    public static final int CLASSIFYMUSIC_ADAPTER = 8195;
    public static final int LANGUAGE_ACTIVITY = 8196;
    public static final int SINGER_PERSONAL_ACTIVITY = 8197;
    public static final int CLASS_PAGE_ZONGYI = 8198;
    public static final int CLASS_PAGE_QUZHONG = 8199;
    public static final int CLASS_PAGE_ZHUANTI = 8200;
    public static final int CLASS_PAGE_LANGUAGE = 8201;
    public static final int TOPIC_DETAILS_ACTIVITY = 8209;
    public static final int MYLOVE_ACTIVITY = 8208;
    public static final int RECORD_PLAY_ACTIVITY = 8212;
    public static final int SONG_LIST_ADAPTER = 8215;
    public static final int UPDATE_OBTAIN_LOCATION_SERVICE = 8214;

    public static final int USERINTO_ACTIVITY = 8211;
    public static final int MYRECORD_ACTIVITY = 8210;
    public static final int RANK_DETAIILS_ACTIVIT = 8219;

    // 电影Page
    public static final int MOViE_PAGE_SIZE = 12;

    // 偏好设置常量
    public static final String PREFES_MAIN_FAVORITE_COUNT = "pre_main_favorite_count";
    /**
     * Preference keys must be unique within the preference file they are used in; a repeated key
     * would make two settings read and overwrite the same stored value.
     */
    public static final String PREFES_DB_CHANGED = "pre_db_changed";
    public static final String PREFES_NEWS_KEY = "pre_main_news_key";
    public static final String PREFES_TOPIC_KEY = "pre_main_topic_key";
    public static final String PREFES_TOP_KEY = "pre_main_top_key";
    public static final String PRFES_PRE_UPDATE_DB_TIME = "pre_update_time";

    public static final String KONE_YCSOFT_MODEL = "kone_ycsoft_model";
    public static final String PRFES_WHETHER_SELECTED_CITY_KEY = "kone_whether_selected_location";// 用户是否选择城市
    public static final String PRFES_SKIN_ID_KEY = "kone_skin_nowskin";// 皮肤id
    public static final String PRFES_APP_MODEL_KEY = "kone_model_nowmodel";// 应用模式
    public static final String PRFES_APP_OFLINEMODEL_IP_KEY = "kone_offlinemodel_nowip";
    public static final String CACHE_MAP_FONTS_KEY = "kone_cache_map_fonts_key";
    public static final String IMPORT_KONE_MOVIE_DATA_SUCCESS = "import_kone_movie_data_success";
    public static final String IMPORT_YCMOVIE_DB_DATA_SUCCESS = "import_ycmovie_db_data_success";
    public static final String LOGIN_SUCCESS_OK_SHOW_MY_INFO = "login_success_ok_show_my_info";
    public static final String WHETHER_IMPORT_DEFAULT_DATA_SUCCESS = "kone_whether_import_default_data_success";
    public static final String WHETHER_IMPORT_CITY_DATA_SUCCESS = "kone_whether_import_city_data_success";

    // 内容类型
    public static final String CONTENT_TOP = "5";
    /**
     * Content types are digit strings, not ints, so a caller holding an int must convert first:
     * "5".equals(5) is false.
     */
    public static final String CONTENT_NEWS = "6";
    public static final String CONTENT_TOPIC = "4";
    public static final String CONTENT_HOTMOVIE = "19";
    public static final String CONTENT_NEWSONG = "18";

    // 数据是否成功接受
    public static final int GET_FAVORITE_LIST_SUCCESS = 1;
    public static final int GET_FAVORITE_LIST_FAILED = 0;

    /**
     * These reuse 1 to 3, the same values as the login, logout and user update codes below, so a
     * receiver cannot tell them apart by value alone.
     */
    public static final int LISTVIEW_UPDATE_ITEM = 1;// listView刷新item
    public static final int LISTVIEW_COMPLETE_ALL_LIST = 2;// listView全部显示加载完成
    public static final int LISTVIEW_NO_DATA_REMINDE = 3;// ListView没有数据提醒
    public static final int LISTVIEW_FOOT_LOAD_TIME = 500;
    /**
     * At 50 rows per page, the 300 local top entries declared above fill exactly 6 pages.
     */
    public static final int LISTVIEW_ITEM_SIZE = 50;// 分页行数
    public static final int SEARCH_MAIN_HOT_SONGS_ITEM_SIZE = 15;// 分页行数

    /**
     * Stays 0 until some class assigns it, so any division by this width must check for zero
     * first.
     */
    public static int screenWidthInPixels = 0;

    /**
     * Login results are 1 for success, 2 for failure and 3 for after-success, while logout failure
     * is 0; LOGIN_SUCCESS also equals ADD_FAVORITE_SUCCESS and LOGOUT_SUCCESS, so a 1 means
     * success only for the request the receiver issued.
     */
    public static final int LOGIN_SUCCESS = 1;// 登陆成功
    public static final int ADD_FAVORITE_SUCCESS = 1;// 添加喜欢歌曲成功
    public static final int LOGIN_SUCCESS_AFTER = 3;
    public static final int LOGOUT_SUCCESS = 1;// 退出登陆成功
    public static final int LOGOUT_FAILED = 0;// 退出登陆失败
    public static final int LOGIN_FAILED = 2;// 登陆失败

    public static final int UPDATE_USERINFO_BASE = 1;// 修改用户基本信息
    public static final int UPDATE_USERINFO_BASE_SUCCESS = 2;// 修改用户基本信息成功
    public static final int UPDATE_USERINFO_BASE_FAILED = 3;// 修改用户基本信息失败
    public static final int UPDATE_USERINFO_IMAGE_SUCCESS = 4;// 修改用户头像成功
    public static final int UPDATE_USERINFO_IMAGE_FAILED = 5;// 修改用户头像失败

    public static final int UPDATE_PASSWORD_SUCCESS = 1;// 修改密码成功
    public static final int UPDATE_PASSWORD_FAILED = 0;// 修改密码失败

    public static final int BIND_EMAIL_SUCCESS = 1;// 绑定邮箱成功
    /**
     * Failure is 2 here but 0 for password change, so a shared check for failure cannot rely on
     * one value.
     */
    public static final int BIND_EMAIL_FAILED = 2;

    public static final int UPDATE_SERVICE_HAVE_WIFI_ACCESS = 4098;
    public static final int UPDATE_SERVICE_LAUNCH_AND_SYN_DATA = 4099;
    public static final int UPDATE_SERVICE_SYN_FAVORITE = 4100;
    public static final int UPDATE_SERVICE_REFRESH_DB_LOAD_TOP_TOPIC = 4102;
    public static final int UPDATE_SERVICE_CHECK_UPDATE_DB = 4103;

    public static final String REGIST_BY_MOBILE = "mobile";// 手机注册
    public static final String REGIST_BY_EMAIL = "email";// 邮箱注册

    public static final int REGISTER_SUCCESS = 1;
    public static final int REGISTER_FAILED = 2;

    /**
     * The extension includes its dot, so it is appended straight onto a base name.
     */
    public static final String FILE_EXT_AUDIO = ".mp3";


    // db是否正在更新
    public static boolean UPDATE_DB_STATUS_IS_UPDATING = false;
    // 更新db是否成功
    public static boolean UPDATE_MUSIC_DB_SUCCESS = false;


    /**
     * Each list field points to one object made at class load, so changes through any reference
     * show to every holder unless the field is reassigned; ArrayList has no locking, so use from
     * several threads needs outside coordination.
     */
    public static List<KTVInfoEntity> KTVListEntities = new ArrayList<KTVInfoEntity>();
    //全部
    public static List<RecordEntity> allRecords = new ArrayList<RecordEntity>();
    //我的歌曲
    public static List<RecordEntity> myRecords = new ArrayList<RecordEntity>();
    //人气歌曲
    public static List<RecordEntity> RenqiRecords = new ArrayList<RecordEntity>();
    //评分歌曲
    public static List<RecordEntity> PingfenRecords = new ArrayList<RecordEntity>();
    //朋友动态
    public static List<RecordEntity> FriendDynamicList = new ArrayList<RecordEntity>();
    //地区歌曲
    public static List<RecordEntity> DiquRecords = new ArrayList<RecordEntity>();

    public static boolean canChangeRecord = true;

    /**
     * 字体文件名
     */
    public static final String FONTS_NAME_HAN_YI_ZHONGYUAN_JIAN = "fzltxh_gbk.zip";
}
