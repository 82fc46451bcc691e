/*
 * Holds int codes for movie category filters, 101 to 107 with 101 for all, and a page-origin
 * marker, 201, kept in a separate range.
 */
package com.lorrimex.android.kone.common;

public class EnumConfig {
    public static final int MOVIE_TITLE_ALL = 101;// 全部
    public static final int MOVIE_TITLE_SCIENCEFICTION = 102;// 科幻
    public static final int MOVIE_TITLE_COMEDY = 103;// 喜剧
    public static final int MOVIE_TITLE_LOVE = 104;// 爱情
    public static final int MOVIE_TITLE_ACTION = 105;// 动作
    public static final int MOVIE_TITLE_TERROR = 106;// 恐怖
    public static final int MOVIE_TITLE_ANIMATION = 107;// 动画

    public static final int FROM_LATELY_PAGE = 201;// 来自最近页面
}
