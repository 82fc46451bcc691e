/*
 * Integer operation codes shared by the socket requests and their reply handlers. In
 * KTVControlHolder, a request is sent with a positive code and its reply comes back as the same
 * code negated, so handlers switch on -CODE. Because every code is positive, the negated reply
 * codes cannot collide with request codes. Most codes are grouped by range: 101xx playback
 * control, 102xx settings, 103xx the song queue, 104xx atmosphere, lights, records, movies and
 * server tasks, and 200001 to 200008 for the later additions. WHAT_HANDLE_CONTROL,
 * CONTROL_PLAY_PAUSE and ORDER_NULL stand outside those blocks.
 */
package com.lorrimex.android.kone.holder;

public class KTVOperateCode {

    /**
     * 服务器操作
     */
    public static final int WHAT_HANDLE_CONTROL = 20000;// 状态改变


    /**
     * Declared out of numeric order; switches match on the value, so the order here does not
     * matter.
     */
    public static final int SETTING_WIFI_BIND = 10202;// 接收wifi连接的信息
    public static final int SETTING_BIND = 10201;// 接收ktv的信息
    public static final int SETTING_POWER_OFF = 10203;// 关闭电源
    public static final int SETTING_GET_ROCKEY6_INFO = 10204;// 从服务器接收到的luyin4里的账号信息(绑定状态)
    /**
     * In KTVControlHolder, the reply to this code triggers a follow-up SETTING_GET_KTV_INFO
     * request carrying the hashed code.
     */
    public static final int SETTING_GET_KONE_CODE = 10205;// 获取彩云码
    public static final int SETTING_GET_KTV_INFO = 10206;// 获取彩云KTV信息

    //获取服务器广播状态
    public static final int GET_SERVER_SUATUS = 10410;
    /**
     * 氛围控制
     */
    public static final int ATMOSPHERE_CLAP = 10401;//掌声
    public static final int ATMOSPHERE_WHISTLE = 10402;//口哨
    public static final int ATMOSPHERE_LIKE = 10403;//喜欢
    public static final int ATMOSPHERE_DISLIKE = 10404;//不喜欢
    public static final int ATMOSPHERE_MESSAGE = 10405;//留言

    /**
     * 新增
     */
    public static final int NEW_YIDIAN_ORDER_LIST = 200001;//一点一存点歌缓存
    /**
     * Its only requirement is to stay distinct from every other code, since handlers tell messages
     * apart by value alone.
     */
    public static final int NEW_YICHANG_ORDER_LIST = 200002;//一唱一存点歌缓存

    public static final int ADD_MOVE_TO_MUSIC = 200003;//把视频信息添加到点歌
    /**
     * 视频引导
     */
    public static final int ADD_PLAY_TO_MUSIC = 200004;

    public static final int CHANGE_SUBTITLE = 200005;

    public static final int CHANGE_TRACK = 200006;

    public static final int GET_LUYIN_DATE = 200007;

    public static final int UPLOAD_LUYIN_ORDER = 200008;

    /**
     * 灯控Start
     */
    public static final int LIGHT_SOFT = 10411;//柔光
    public static final int LIGHT_BRIGHT = 10412;//明亮
    public static final int LIGHT_HIGH = 10413;//高调
    public static final int LIGHT_MOTION = 10414;//动感
    /**
     * 灯控End
     */

    /**
     * 版本信息
     */
    public static final int SERVER_VERSION = 10415;


    /**
     * 录音
     */
    public static final int RECORD_LIST = 10406;
    public static final int RECORD_REPLAY = 10407;
    public static final int SERVER_OPERATION = 10408;

    /**
     * 点歌、切歌控制
     */
    public static final int CONTROL_REPLAY = 10101;// 重唱
    public static final int CONTROL_NEXT = 10102;// 切歌
    public static final int CONTROL_PLAY_STATE = 10103;// 播放控制，主要是判断播放是否正在暂停
    public static final int CONTROL_PLAY = 10104;// 播放音乐
    public static final int CONTROL_PAUSE = 10105;// 暂定音乐
    public static final int CONTROL_YCBC = 10106;// 原伴唱切换
    public static final int CONTROL_ORIGINAL = 10107;// 获取当前原唱还是伴唱
    public static final int CONTROL_ACCOMPANY = 10108;// 获取当前原唱还是伴唱
    /**
     * The volume pairs run against the declaration order: minus is 10109 and plus is 10110, and
     * likewise the mic pair is 10111 minus and 10112 plus.
     */
    public static final int CONTROL_MUSIC_PLUS = 10110;// 增加音量
    public static final int CONTROL_MUSIC_MINUS = 10109;// 减小音量
    public static final int CONTROL_MIC_PLUS = 10112;// 增加麦音量
    public static final int CONTROL_MIC_MINUS = 10111;// 减小麦音量
    /**
     * Seven digits, outside the 101xx block the other playback codes use.
     */
    public static final int CONTROL_PLAY_PAUSE = 1010511;// 新增的播放或者暂停的卡拉ok控制


    /**
     * 点歌队例
     */
    public static final int PRIORITY_SONG = 10304;// 优先
    /**
     * KTVControlHolder handles replies to this code under its negated value, with the same
     * OVER_100 and OK checks as PRIORITY_SONG.
     */
    public static final int ORDER_SONG = 10303;// 点歌
    public static final int ORDER_DELETE = 10305;// 删除
    public static final int ORDER_LIST = 10302;// 获取服务器的点歌列表
    public static final int ORDER_FAVORIT_ALL_ORDER = 10301;// 所有点歌列表，通过我的收藏一键点歌获取
    /**
     * 电影点歌
     */
    public static final int ORDER_MOVIE = 10418;// 电影点歌

    /**
     * Far above every other code, so it cannot coincide with a real operation.
     */
    public static final int ORDER_NULL = 999999;  //无点歌信息

    /**
     * 电影获得总时间
     */
    public static final int ORDER_GET_MOVIE_LENGTH = 10419;

    /**
     * 获取电影当前位置
     */
    public static final int ORDER_GET_MOVIE_PROGRESS = 10420;

    /**
     * 刷新服务器的数据库-服务器专用
     */
    public static final int REFRESH_DATABASE = 10416;

    /**
     * 退出
     */
    public static final int EXIT = 10417;

}
