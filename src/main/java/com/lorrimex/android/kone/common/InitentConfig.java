/*
 * Holds request codes for launching activities for a result and the string keys of intent extras.
 * A sender and receiver must use the same key field, since an extra is found only by its exact
 * string. A request code comes back unchanged with the result, so the receiving activity compares
 * it against these to tell which launch answered.
 */
package com.lorrimex.android.kone.common;

/**
 * 启动意图参数常量
 */
public class InitentConfig {

    /**
     * These equal some handler codes, e.g. 1001 is also HANDLE_WHAT_MOVIE_DOUBAN, so request codes
     * and handler codes must not be tested in one switch.
     */
    public static final int REQUEST_CODE_SCAN_MP3 = 1001;
    public static final int REQUEST_CODE_SCAN_MP4 = 1002;
    public static final int REQUEST_CODE_BIND_PHONE = 1003;
    public static final String KEY_INTENT_TOPIC_ENTITY = "key_Intent_topic_entity";
    public static final String KEY_INTENT_RANK_ENTITY = "key_Intent_rank_entity";
    public static final String KEY_INTENT_H3_SINGER = "key_Intent_h3_singer";
    public static final String KEY_INTENT_IS_FIND_SINGER = "key_Intent_is_find_singer";
    public static final String KEY_INTENT_H3_KEYWORD_SEARCH = "key_Intent_h3_keyword_search";
    public static final String KEY_INTENT_H3_CLASS_SINGER = "key_Intent_h3_class_singer";
    public static final String KEY_INTENT_AUDIO_ID = "key_Intent_audio_id";
    public static final String KEY_INTENT_TOPIC_POSITION = "key_Intent_topic_position";
    public static final String KEY_INTENT_RANK_POSITION = "key_Intent_rank_position";
    public static final String KEY_INITENT_USER_ID = "key_Intent_user_id";
    public static final String KEY_INTENT_NICKNAME = "key_Intent_nickname";
    public static final String KEY_INTENT_AVATAR = "key_Intent_avatar";
    public static final String KEY_INTENT_SIGN = "key_Intent_sign";
    /**
     * The stored key is the string value, so the text good_type is what matters, not the field
     * name.
     */
    public static final String KEY_INTENT_GOODS_TYPE = "key_Intent_good_type";
    public static final String KEY_INTENT_GOODS_ENTITY = "key_Intent_good_entity";
    public static final String KEY_INTENT_YICHANG_ENTITY = "key_Intent_yichang_entity";
    public static final String KEY_INTENT_BIND_TYPE = "key_Intent_bind_type";
    public static final String KEY_INTENT_JUBAO_COMMENT_ID = "key_Intent_jubao_comment_id";
    public static final String KEY_INTENT_JUBAO_TYPE = "key_Intent_jubao_type";
    /**
     * These three values use a different prefix; lookup still depends only on the exact text.
     */
    public static final String KEY_TO_YIDIAN_PAGE = "to_yidian_page";
    public static final String KEY_MINIK_BILL_PAYMENT= "to_minik_bill_payment";
    public static final String KEY_TO_PHOTO_FROM_WHERE = "to_photo_from_where";
    //添加原话ID
    public static final String KEY_INTENT_PARENT_ID = "key_Intent_parent_id";
    //朋友圈详情的类型
    public static final String KEY_INTENT_TYPE = "key_Intent_type";

}
