/*
 * Keeps the box address, the relative API paths joined onto it, and handler codes for box socket
 * results. H3_BOX_IP and H3_BASE_URL are mutable and start empty, so a URL built before they are
 * set lacks a host.
 */
package com.lorrimex.android.kone.common;

public class H3Config {

    public static String H3_BOX_IP = "";
    public static String H3_BASE_URL = "";
    /**
     * Paths carry no leading slash, so the base must end in one, e.g. base plus
     * "api/mv?action=AllMvs"; this path ends at action= for the caller to append a name.
     */
    public static final String H3_MUSIC_CLASS_URL = "api/mv?action=";// 音乐分类
    public static final String H3_HITS_LIST_URL = "api/mv?action=AllMvs";// 所有MV
    public static final String H3_SINGER_LIST_URL = "api/singer?action=";// 歌手分类
    public static final String H3_SINGER_AVATAR_URL = "singerimg/";// 歌手头像
    public static final String H3_SINGER_ALL_LIST_URL = "api/singer?action=AllSinger";// 所有歌手
    public static final String H3_SEARCH_ABOUT_MUSIC_URL = "api/mv?action=SearchMvs";// 搜索ＭＶ歌曲
    public static final String H3_SEARCH_SINGER_MUSIC_URL = "api/mv?action=SearchSingerMvs";// 搜索歌手ＭＶ歌曲
    public static final String H3_SEARCH_ABOUT_SINGER_URL = "api/singer?action=SearchSingers";// 搜索歌手

    public static final int HANDLE_H3_SOCKET_OK = 21001;
    public static final int HANDLE_H3_SOCKET_DELETE_YIDIAN = 21002;
    public static final int HANDLE_H3_SOCKET_FIRST_YIDIAN = 21003;
    public static final int HANDLE_WHAT_H3_YIDIAN = 20001;
    public static final int HANDLE_WHAT_H3_DELETE = 20002;
    public static final int HANDLE_WHAT_H3_FIRST = 20003;

}
