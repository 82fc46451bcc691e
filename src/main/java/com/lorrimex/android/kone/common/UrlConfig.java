/*
 * Holds the app's server endpoints as public static final String constants, with no methods and no
 * state. Most are built by appending a path to BASE_URL, URL_ADDRESS or OLD_URL_ADDRESS, which
 * currently hold the same literal; a few are full absolute URLs on other hosts. Paths take two
 * forms: /api/... and /web.php?r=..., where the r query parameter selects the server action.
 * Because every value here is a compile-time constant, javac copies it into each class that reads
 * it, so editing one takes effect only after those classes are recompiled too.
 */
package com.lorrimex.android.kone.common;

/**
 * 所有的URL
 */
public class UrlConfig {

    ///////////////////////////////////接口地址开始////////////////////////////

    public static final String BASE_URL = "http://app.karaoke-api.example";
    /**
     * Same literal as BASE_URL, so endpoints built on either reach the same host today; changing
     * only one of them would split the endpoints across two hosts.
     */
    public static final String URL_ADDRESS = "http://app.karaoke-api.example";
    /**
     * Ends with a slash, so an object key can be appended directly without adding a separator.
     */
    public static final String URL_QINIU_JSON_SPACE = "http://movieinfo.media-store.example/";
    /**
     * Also ends with a slash, for the same direct appending of an image key.
     */
    public static final String URL_QINIU_IMAGE_SPACE = "http://movieimage.media-store.example/";

    // 根据豆瓣id获取详情
    public static final String GET_BY_DOUBAN_ID = "https://api.douban.com/v2/movie/subject/";

    // 新注册地址。（get）
    public static final String ADD_USER = BASE_URL + "/api/register";


    // 检查版本地址（get）
    public static final String CHECK_VERSION = BASE_URL + "/api/get_version";

    /**
     * A third copy of the same host literal. It is the base for the four songhead listing URLs
     * below, which end in an underscore so that the caller appends the rest of the name, and for
     * ADD_FEEDBACK and ADD_LOG.
     */
    public static final String OLD_URL_ADDRESS = "http://app.karaoke-api.example";
    // 点赞
    public static final String WORKS_DIANZAN_URL = URL_ADDRESS + "/web.php?r=audio/AudioDetail";
    // 点赞
    public static final String WORKS_ADD_Dianzan_URL = URL_ADDRESS + "/web.php?r=audio/AudioDetailAdd";
    // 取消点赞
    public static final String WORKS_CANSEL_Dianzan_URL = URL_ADDRESS + "/web.php?r=audio/AudioDetailDel";
    // 获取评论
    public static final String WORKS_COMMENT_URL = URL_ADDRESS + "/web.php?r=audio/Comment";
    // 添加评论
    public static final String WORKS_ADD_COMMENT_URL = URL_ADDRESS + "/web.php?r=audio/CommentAdd";
    // 删除评论
    public static final String WORKS_DELETE_COMMENT_URL = URL_ADDRESS + "/web.php?r=audio/CommentDel";

    //删除作品
    public static final String WORKS_DETELE_URL = URL_ADDRESS + "/web.php?r=audio/AudioDel";

    //访谈
    public static final String USEE_THUMB_URL = URL_ADDRESS + "/web.php?r=new/Likes";

    //访谈
    public static final String USEE_COMMENT_URL = URL_ADDRESS + "/web.php?r=new/Comments";

    //搜索
    public static final String DYNAMIC_SEARCH_FRIEND = URL_ADDRESS + "/web.php?r=new/Search";
    //分享增加次数接口
    public static final String SET_ADD_SHARE_NUM = URL_ADDRESS + "/web.php?r=new/Share_times";
    //增加播放量
    public static final String WORKS_ADD_PLAYER_NUM = URL_ADDRESS + "/api/playAudio";


    /**
     * This and the next three lines are complete literals, not built from BASE_URL, so moving the
     * base host leaves them pointing at the old one. Each ends with a slash, so a file or path
     * segment is appended directly.
     */
    public static final String DOWNLOAD_URL = "http://app.karaoke-api.example/kone/";
    /**
     * The bare host with a trailing slash, so a relative image path can be appended as is.
     */
    public static final String SHOW_IMG_ADDRESS = "http://app.karaoke-api.example/";
    /**
     * A nested folder under the same host, also ending with a slash.
     */
    public static final String TOP_SERVER = "http://app.karaoke-api.example/kone/Top/";
    /**
     * Same pattern: a folder URL with a trailing slash, to which an avatar file name is appended.
     */
    public static final String SINGER_AVATAR_SEVER = "http://app.karaoke-api.example/kone/singer/";

    // 登陆接口（post）
    public static final String SIGN_IN = BASE_URL + "/api/login";

    // 退出登陆接口（get）
    public static final String SIGN_OUT = BASE_URL + "/api/logout";

    //绑定合并新注册 (post)
    public static final String SIGN_IN_BY_BINDING = BASE_URL + "/api/bind";

    // 重置密码接口(post)
    public static final String RESET_PASSWORD = BASE_URL + "/api/reset_password";

    // 修改密码接口(post)
    public static final String UPDATE_PASSWORD = BASE_URL + "/api/update_password";

    //修改个人信息
    public static final String UPDATE_PROFILE = BASE_URL + "/api/update_profile";

    //查询个人信息
    public static final String GET_PROFILE = BASE_URL + "/api/get_profile";

    //绑定邮箱
    public static final String BIND_EMAIL = BASE_URL + "/api/update";


    //////////////////////////////////////////////////////

    //获取作品列表 前10条数据接口
    public static final String URL_GET_MY_AUDIO_LIST = URL_ADDRESS + "/api/get_audio_list";

    // 获取作品详情接口(post)
    public static final String URL_GET_AUDIO_DETAIL = URL_ADDRESS + "/api/get_audio_detail";

    // 添加reports(举报)（get）
    public static final String PUT_AUDIO_REPORT = URL_ADDRESS + "/web.php?r=new/Report";

    // 添加评论(举报)（get）
    public static final String PUT_COMMENT_REPORT = URL_ADDRESS + "/web.php?r=new/Comment_add";

    // 获取全部作品列表 前10条数据接口
    public static final String URL_GET_ALL_AUDIO_LIST = URL_ADDRESS + "/api/get_audio_list2";


    // 添加作品接口（post）
    public static final String URL_ADD_AUDIO = URL_ADDRESS + "/api/add_audio";

    // 删除作品接口（get）
    public static final String URL_DELETE_AUDIO = URL_ADDRESS + "/api/delete_audio";

    //点赞
    public static final String URL_DIANZAN = URL_ADDRESS + "/api/likeAudio";

    //查看我关注者的动态(get)
    public static final String FRIEND_NYNAMIC_URL = URL_ADDRESS + "/web.php?r=new/Dynamic";
    //查看朋友总的作品数(get)
    public static final String GET_USER_WORK_NUM = URL_ADDRESS + "/web.php?r=new/Audiolist";

    //查看朋友的个人信息(get)
    public static final String OTHER_USERS_INFO_URL = URL_ADDRESS + "/web.php?r=new/Parent";
    //查看朋友的作品信息(get)
    public static final String OTHER_USERS_WORKS_URL = URL_ADDRESS + "/web.php?r=new/Audio";

    //参加活动列表(动态信息流)请求保存（get）
    public static final String GET_TOPIC_LIST = URL_ADDRESS + "/api/get_content_list";

    // 参加活动列表请求保存（get）
    public static final String URL_CONTENT_LIST = URL_ADDRESS + "/api/get_content_list";

    /**
     * Uses the /api/ form, not web.php, so any parameters start with '?' instead of joining an
     * existing query.
     */
    public static final String GET_RESET_PASSWORD_CODE = URL_ADDRESS + "/api/get_reset_password_code";

    // 获取收藏列表（get）
    public static final String GET_COLLECT_LIST = URL_ADDRESS + "/api/get_favorite_list";

    //添加收藏（post）
    public static final String ADD_COLLECT = URL_ADDRESS + "/api/add_favorite";
    // 删除收藏（post）
    public static final String DELETE_COLLECT = URL_ADDRESS + "/api/delete_favorite";


    //    添加关注接口
    public static final String URL_ADD_FOLLOW = URL_ADDRESS + "/api/add_follow";

    /**
     * An absolute URL on a separate host, independent of every base constant in this class.
     */
    public static final String UPDATA_MINIK_TOKEN = "http://box.karaoke-api.example/client/v1/weixin/stripe";

    //////////////////////////////////////////////////////////////////


    // 绑定手机接口(get)
    public static final String BIND_PHONE_URL = URL_ADDRESS + "/web.php?r=new/Binding";

    // 绑定小霸王(get)
    public static final String BIND_MINIK_URL = URL_ADDRESS + "/web.php?r=new/Settopbox";

    // 用户绑定类型(get)
    public static final String BIND_TYPE_URL = URL_ADDRESS + "/web.php?r=new/Type";

    //    获取验证码图片地址
    public static final String GET_IMAGE_CODE_URL = URL_ADDRESS + "/web.php";

    //    添加谁点赞了谁评论了什么（get）
    public static final String ADD_WHO_SEE_URL = URL_ADDRESS + "/web.php?r=new/Addsee";

    //    查看陌生人
    public static final String AUSER_LATELY_URL = URL_ADDRESS + "/web.php?r=new/Check";


    //    获取我搜索的列表
    public static final String GET_LANGUAGE_SMALL_URL = OLD_URL_ADDRESS + "/kone/songhead/languageTypeSmall_";
    //    获取只只显示一级语言列表
    public static final String GET_LANGUAGE_BIG_URL = OLD_URL_ADDRESS + "/kone/songhead/languageTypeHead_";
    //    获取只只显示一级类型列表
    public static final String GET_CLASSIFY_BIG_URL = OLD_URL_ADDRESS + "/kone/songhead/songTypeHead_";
    //    获取类型按钮的二级列表
    public static final String GET_CLASSIFY_SMALL_URL = OLD_URL_ADDRESS + "/kone/songhead/songTypeSmall_";

    // 获取附近好友地址视图
    public static final String FIND_NEARBY_URL = URL_ADDRESS + "/web.php?r=new/Nearby";

    //   上传经纬度信息
    public static final String UP_USRE_LAT_AND_LNG_URL = URL_ADDRESS + "/web.php?r=new/Addgrid";

    /**
     * Another separate host with an explicit port and a trailing slash. A changed port or host
     * must be edited here, since nothing else feeds into it.
     */
    public static final String DOWNLOADER_SONG_URL = "http://h5.vod-host.example:1234/Download/Index/";

    /**
     * Ends with a slash, so a stored image path is concatenated straight after it.
     */
    public static final String BASE_IMG_URL = "http://app.karaoke-api.example/stores/";

    //新加坡会员模块
    public static final String GET_GOODS_LIST = BASE_URL + "/web.php?r=Xinjiapo/Goods";

    //获取商品信息
    public static final String GET_GOODS_INFO = BASE_URL + "/web.php?r=Xinjiapo/Goods_info";
    //获取应列表
    public static final String GET_GOODS_STORE = BASE_URL + "/web.php?r=Xinjiapo/Store";
    //获取验证码
    public static final String GET_CODE = BASE_URL + "/web.php?r=audio/Sendsms";
    //兑换
    public static final String GET_GOODS_CONVERT = BASE_URL + "/web.php?r=Xinjiapo/Convert";
    //查询以兑换
    public static final String GET_MY_EXCHANGE = BASE_URL + "/web.php?r=Xinjiapo/Already";

    //上传用户等级接口
    public static final String UP_USRE_GRADE = BASE_URL + "/web.php?r=Xinjiapo/User_grade";
    //礼品搜索
    public static final String GET_GOODS_SEARCH = BASE_URL + "/web.php?r=Xinjiapo/Search";
    //礼品卷兑换
    public static final String UP_COUPON_EXCHANGE = BASE_URL + "/web.php?r=Xinjiapo/Coupon";

    /**
     * The query string already holds the application parameter and ends with "version=", so the
     * caller must append the version value itself. Appending nothing leaves the parameter present
     * but empty.
     */
    public static final String UPDATE_CHECK_VERSION = BASE_URL + "/web.php?r=new/Edition&application=Android&version=";

    //获取消息列表
    public static final String GET_GETUI_NEWS = BASE_URL + "/web.php?r=Xinjiapo/News";
    //消息兑换礼品下单
    public static final String UP_USRE_ORDER = BASE_URL + "/web.php?r=Xinjiapo/Order";
    //更新会员信息
    public static final String UPDATE_USER_MEMBER_INFO = BASE_URL + "/web.php?r=Xinjiapo/Gather";
    //获取消息状态
    public static final String GET_GETUI_NEW_IS_ALL_READ = BASE_URL + "/web.php?r=Xinjiapo/Unread";
    //修改已读状态
    public static final String CHANGE_NEWS_STATUS = BASE_URL + "/web.php?r=Xinjiapo/News_update";
    //反馈
    public static final String NEW_FEED_BACK_URL =   BASE_URL + "/web.php?r=Xinjiapo/feedback";
    //修改订单密码
    public static final String POST_GOODS_CONVERT_OFF =   BASE_URL + "/web.php?r=Xinjiapo/Pwd";
    //朋友圈新闻详情
    public static final String URL_NEWS_DETAILS_PREFIX = "http://app.karaoke-api.example/site/get_news_detail?id=";
    //上传用户作品
    public static final String MINIK_WORKS_UPLOADER_URL = URL_ADDRESS + "/api/addAudio2";
    //获取小霸王录音器的地址
    public static final String GET_MINIK_LUYIN_URL = URL_ADDRESS + "/web.php?r=new/Minik";
    //    删除我的作品
    public static final String MINIK_WORKS_DELETE_URL = URL_ADDRESS + "/web.php?r=new/Minikdel";

    /**
     * The three blacklist endpoints share the web.php?r=new/ form. Because '?' is already used by
     * the route, further parameters must be joined with '&'.
     */
    public static final String GET_BLACK_LIST = URL_ADDRESS + "/web.php?r=new/Index_black";

    /**
     * Same route form as the line above, only the action name differs.
     */
    public static final String PUT_ADD_BLACK = URL_ADDRESS + "/web.php?r=new/Add_black";

    /**
     * Same route form again. Keep the action names exactly as written, since they are passed
     * verbatim in the r parameter.
     */
    public static final String DELETE_BLACK_USER = URL_ADDRESS + "/web.php?r=new/Delete_black";

    //新的订阅推送
    public static final String SET_CID_URL = URL_ADDRESS + "/web.php?r=Xinjiapo/Set_cid";

    /**
     * Begins with '?', so it can only open a query string. It fits a URL without one, such as
     * GET_BY_DOUBAN_ID plus an id; after a URL that already has '?' it would produce a second one.
     */
    public static final String DOUBAN_KEY_ID = "?DOUBAN_API_KEY";

    //添加反馈内容地址
    public static final String ADD_FEEDBACK = OLD_URL_ADDRESS + "/api/add_feedback";
    /**
     * Built on OLD_URL_ADDRESS in the /api/ form, like ADD_FEEDBACK just above it.
     */
    public static final String ADD_LOG = OLD_URL_ADDRESS + "/api/add_log";
}
