/*
 * Holds the song-ordering endpoints as compile-time String constants, each made of this class's
 * own host plus a path under /TP/Frontend/. Like the other endpoint class, every value is copied
 * into the classes that use it when they are compiled, so changes need those callers rebuilt. The
 * paths are sent verbatim, including letter case: most use "Kone" and two use "kone", so keep each
 * path exactly as written. There are no methods or state.
 */
package com.lorrimex.android.kone.common;

/**
 * Wx接口的URL
 */
public class WxKoneConfig {

    /**
     * A separate copy of the same host literal that UrlConfig holds, not a reference to it, so
     * moving the host means editing both classes. Every constant below prefixes this value
     * directly, so its paths must start with a slash.
     */
    public static final String URL_ADDRESS = "http://app.karaoke-api.example";
    /**
     * 点播热门歌曲
     */
    public static final String GET_HOT_SONG_URL = URL_ADDRESS + "/TP/Frontend/Kone/Home";

    /**
     * 点播热门歌手
     */
    public static final String GET_HOT_SINGER_URL = URL_ADDRESS + "/TP/Frontend/Kone/Star";
    /**
     * 点播新歌接口
     */
    public static final String GET_NAW_SONG_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/New_song";
    /**
     * 小饭粒新歌接口
     */
    public static final String GET_H3_HOT_SIONG_URL = URL_ADDRESS + "/TP/Frontend/Kone/Point";
    /**
     * 小饭粒热门歌手接口
     */
    public static final String GET_H3_HOT_SINGER_URL = URL_ADDRESS + "/TP/Frontend/Kone/Singer";
    /**
     * 点播轮播图点歌接口
     */
    public static final String GET_RANK_SONG_URL = URL_ADDRESS + "/TP/Frontend/Kone/Carousel";

    /**
     * 获取榜单歌曲列表
     */
    public static final String GET_RANK_SONG_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/ncloud";

    /**
     * 点播轮播图点榜单
     */
    public static final String GET_RANK_ITEM_SONG_URL = URL_ADDRESS + "/TP/Frontend/Kone/Carousel_Click";

    /**
     * 获取语言歌曲列表信息
     */
    public static final String GET_LANGUAGE_SONG_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/mandarin";

    /**
     * 获取语言歌曲列表信息
     */
    public static final String GET_LANGUAGE_K_SONG_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/K_index";

    /**
     * 订歌界面的分类列表
     */
    public static final String GET_CLASS_SONG_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/Sort";

    /**
     * 订歌界面的排行榜
     */
    public static final String GET_RANK_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/Chart";

    /**
     * 语言K歌，检索
     */
    public static final String GET_LANGUAGE_K_SONG_SEARCH_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/k_search";

    /**
     * 查找歌手zimu
     */
    public static final String GET_SOMG_LETTER_SINGER_URL = URL_ADDRESS + "/TP/Frontend/Kone/Letter";

    /**
     * 查找歌手
     */
    public static final String GET_SOMG_SINGER_URL = URL_ADDRESS + "/TP/Frontend/Kone/Malesinger";

    /**
     * 查找歌手所有歌曲
     */
    public static final String GET_SINGER_ALL_SONG_URL = URL_ADDRESS + "/TP/Frontend/Kone/Singer_all";

    /**
     * 搜索栏搜索歌曲按钮
     */
    public static final String GET_SEARCH_SONGE_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/Song_search";

    /**
     * 搜索栏，获取歌手信息
     */
    public static final String GET_SINGER_INFO_URL = URL_ADDRESS + "/TP/Frontend/Kone/Singer_info";

    /**
     * 搜索栏，搜索歌手列表
     */
    public static final String GET_SEARCH_SINGER_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/Singer_search";

    /**
     * 搜索栏，搜索歌手歌曲
     */
    public static final String GET_SEARCH_SINGER_SONG_LIST_URL = URL_ADDRESS + "/TP/Frontend/Kone/StarSearch";

    /**
     * 订歌界面专题列表
     */
    public static final String GET_CLASS_ZHUAN_TI_LIST_URL = URL_ADDRESS + "/TP/Frontend/kone/theme";

    /**
     * 订歌界面综艺列表
     */
    public static final String GET_CLASS_ZONGYI_LIST_URL = URL_ADDRESS + "/TP/Frontend/kone/Variety";

    /**
     * 上传反馈图片
     */
    public static final String POST_PHOTO_URL = URL_ADDRESS + "/TP/Frontend/Kone/Img";

}
