/*
 * Collects the int codes that handler messages carry to say which request finished or which UI
 * step to run, grouped by feature into separate number ranges. A sender and the handler receiving
 * its message must take the code from the same field, since only the number travels. No two fields
 * here share a value, though some equal codes in other classes, such as 101 in EnumConfig and 1001
 * in InitentConfig.
 */
package com.lorrimex.android.kone.common;

/**
 * Handle what 配置
 */
public class HandleWhatConfig {

    /**
     * Work actions stay in the low hundreds: 100 to 103 for likes and shares, 110 to 114 for
     * comments, play count and deletion.
     */
    public static final int GET_WORK_DIANZAN_LIST = 100;                            // 获取作品点赞列表
    public static final int ADD_WORK_DIANZAN = 101;                                 // 添加作品点赞
    public static final int CANSEL_WORK_DIANZAN = 102;                              // 取消添加作品点赞
    public static final int ADD_WORK_SHARE = 103;                                   // 添加作品分享
    public static final int GET_WORK_COMMENT_LIST = 110;                            // 获取作品评论
    public static final int ADD_WORK_COMMENT = 111;                                 // 添加作品评论
    public static final int ADD_PLAYER_NUM = 112;                                   // 增加作品播放次数
    public static final int DELETE_WORK_COMMENT = 113;                              // 删除评论
    public static final int DELETE_WORK_LAHEI = 114;                                // 删除作品

    public static final int WORKS_ACTIVITY_IMG_Animation = 141;                     // 点击图片，分享取消
    /**
     * Value 10 lies outside the block around it but still differs from every other code here.
     */
    public static final int GET_WORK_ALL_INFO = 10;                                 // 获取作品全部信息
    public static final int WORKS_ACTIVITY_SHOW_IMG = 142;                          // 点击图片，点赞出现

    /**
     * Follow codes take 130 to 133 and the two list fetches 151 and 152.
     */
    public static final int CHECK_FOLLOW_USER = 130;                                // 检查是否关注此用户
    public static final int ADD_FOLLOW_USER = 131;                                  // 关注此用户
    public static final int CANSEL_FOLLOW_USER = 132;                               // 取消关注此用户
    public static final int GET_USER_FANS_FOLLOW = 133;                             // 获取用户的关注数，粉丝数

    public static final int GET_THIS_USRE_FOLLOW_WHO_LIST = 151;                             // 获取用户关注列表
    public static final int GET_THIS_USRE_WHO_FANS_LIST = 152;                             // 获取用户粉丝列表

    public static final int HANDLE_WHAT_ALL_PAGE = 1102;
    public static final int HANDLE_WHAT_ONE_PAGE = 1101;
    public static final int HANDLE_ACTION_ADD_DIANZAN = 120;
    public static final int HANDLE_COMMENT_ADAPTER_SEND = 1301;
    public static final int HANDLE_COMMENT_ADAPTER_JUBAO = 1302;
    public static final int HANDLE_WHAT_MOVIE_DOUBAN = 1001;
    public static final int HANDLE_WHAT_QINIU_JSON = 1002;
    public static final int HANDLE_WHAT_QINIU_JSON_ERROR = 1003;
    public static final int HANDLE_WHAT_SEND_UDP_BROADCAST = 2003;
    public static final int SERVER_CLOSE_CONNECT = 2002;
    public static final int HANDLE_WEB_SOCKET_INFO = 2001;

    /**
     * Goods, order, grade and coupon codes run 2006 to 2014, continuing the 2001 to 2005 codes
     * declared above and below.
     */
    public static final int HANDLE_WHAT_GET_GOODS_INFO = 2006;
    public static final int HANDLE_WHAT_GET_GOODS_STORE = 2007;
    public static final int HANDLE_WHAT_GET_GOODS_CONVERT = 2008;
    public static final int HANDLE_WHAT_GET_GOODS_CANCEL = 2009;
    public static final int HANDLE_WHAT_UP_ORDER_OK = 2010;
    public static final int HANDLE_WHAT_UP_ORDER_ERROR = 2011;
    public static final int HANDLE_WHAT_USRE_GRADE = 2012;

    public static final int HANDLE_WHAT_COUPON_EXCHANGE_OK = 2013;
    public static final int HANDLE_WHAT_COUPON_EXCHANGE_ERROR = 2014;

    /**
     * 2100 opens a second run that continues with feedback at 2101 to 2103, photo and news steps
     * at 2104 to 2107, and 2301 for user info.
     */
    public static final int HANDLE_GETUI_GET_DATA = 2100;

    // 各列表获取数据
    public static final int HANDLE_WHAT_GET_LOVE_DATA = 2004;
    public static final int HANDLE_WHAT_SEND_LUYIN = 2005;

    // 意见反馈
    public static final int HANDLE_POST_FEED_BACK = 2101;
    public static final int HANDLE_FEED_BACK_OK = 2102;
    public static final int HANDLE_POST_FEED_ERROR = 2103;
    //发布朋友圈添加图片
    public static final int HANDLE_TO_ADD_PHOTO = 2104;
    //发布朋友圈删除图片
    public static final int HANDLE_TO_DELETE_PHOTO = 2105;
    //动态接受修改页面数据
    public static final int HANDLE_CHANGE_GETUI_NEWS_STATUS = 2106;
    //动态展示信息
    public static final int HANDLE_GETUI_NEWS_STATUS = 2107;
    //查看我的资料
    public static final int HANDLE_GET_USER_INFO = 2301;

    // 好友动态
    public static final int HANDLE_DYNAMIC_SEAECH_FRIEND = 1201;
    /**
     * Friend update codes take 1201 to 1204, while the groups after them each sit in their own
     * hundreds block.
     */
    public static final int HANDLE_USER_NEWS = 1202;
    public static final int HANDLE_USER_THUMB = 1203;
    public static final int HANDLE_USER_COMMENT = 1204;

    public static final int HANDLE_NEAR_BY_PEOPLE_WORKS = 1401;

    public static final int HANDLE_WHAT_SCAN_FILE = 1801;
    public static final int HANDLE_WHAT_END_SCAN_FILE = 1802;


    // 举报
    public static final int HANDLE_JUBAO_SUCCESS = 1901;
    public static final int HANDLE_JUBAO_FAIL = 1902;

    // mnk绑定
    public static final int HANDLE_BIND_PHONE = 1501;
    public static final int HANDLE_BIND_MINIK = 1601;

    /**
     * H3Config's what codes use 20001 to 20003, so these three cannot collide with them.
     */
    public static final int HANDLE_WHAT_YIDIAN_PRIOR = 1701;
    public static final int HANDLE_WHAT_YIDIAN_DELETE = 1702;// 删除后ＵＩ变化
    public static final int HANDLE_WHAT_YIDIAN_ADD = 1703;// 添加后ＵＩ变化

}
