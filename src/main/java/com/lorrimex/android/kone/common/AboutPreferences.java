/*
 * Static helpers over SharedPreferences. They hold the logged-in user as Gson JSON plus separate
 * profile keys, a comma-joined queue of failed favorite ids, third-party login tokens, and plain
 * int and boolean settings. setUser writes the JSON and the profile copies in one commit,
 * deleteUser removes those same keys, and getUser reads the JSON back.
 */
package com.lorrimex.android.kone.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrimex.android.kone.model.user.UserEntity;

import cn.sharesdk.framework.PlatformDb;

/**
 * 偏好设置读写，文件 "kone_config"
 */
public class AboutPreferences {
    private static final String PREFS_NAME = "kone_config";
    private static final String KEY_USER = "kone_user_info";

    private static SharedPreferences getPrefs() {
        return KoneApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的用户，没有登录时返回null
     */
    public static UserEntity getUser(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER, "");
        // An empty string is both the default and the cleared state, so a user who was never
        // saved, or was deleted, yields null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserEntity.class);
    }

    /**
     * 保存用户。mode: 1注册 2登录/绑定 3个人资料 4修改密码。
     * 个人资料里没有密码，沿用已保存的密码；个人资料的各项也单独存一份（"user_id"、"nickname"、
     * "photo"、"sign"、"sex"），界面直接读这些键。
     */
    public static void setUser(Context context, UserEntity user, int mode) {
        // For example, a mode 3 save with an empty password, when the stored password is "x",
        // writes "x" back into user before serializing. Other modes store the password exactly as
        // given.
        if (mode == 3 && TextUtils.isEmpty(user.getPassword())) {
            UserEntity old = getUser(context);
            if (old != null) {
                user.setPassword(old.getPassword());
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_USER, new Gson().toJson(user));
        // The user id is rewritten in every mode, while the profile copies below are refreshed
        // only in mode 3.
        editor.putString("user_id", user.getUserId());
        if (mode == 3) {
            editor.putString("nickname", user.getNickname());
            editor.putString("photo", user.getPhoto());
            editor.putString("sign", user.getSign());
            editor.putString("sex", user.getSex());
        }
        // commit writes synchronously, so a getUser right after this call sees the new JSON.
        editor.commit();
    }

    public static void deleteUser(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_USER)
                .remove("user_id").remove("nickname").remove("photo").remove("sign").remove("sex").commit();
    }

    /**
     * 记下上传失败的收藏歌曲号，下次同步时重传（UpdateService读 "failed_update_ids"/key+"ids"）
     */
    public static void failedUpdateFavorite(String key, String ids) {
        SharedPreferences spf = KoneApplication.getContext().getSharedPreferences("failed_update_ids", Context.MODE_PRIVATE);
        String old = spf.getString(key + "ids", "");
        // Ids are appended, not merged: an existing "12,15" plus "20" becomes "12,15,20", and a
        // repeated id is stored twice.
        spf.edit().putString(key + "ids", TextUtils.isEmpty(old) ? ids : old + "," + ids).commit();
    }

    /**
     * 第三方登录的授权信息，文件 "com_share_access_data"
     */
    public static void writeAccessToken(Context context, PlatformDb platDB, String type) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_share_access_data", Context.MODE_PRIVATE).edit();
        editor.putString("bind_type", type);
        editor.putString("access_user_id", platDB.getUserId());
        // These values live in their own file, so deleteUser leaves the binding type, user id and
        // token in place.
        editor.putString("access_token", platDB.get("token"));
        editor.commit();
    }

    public static void saveIntPreference(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static int getIntPreference(String key) {
        // A missing key reads as 0 here and as false in the boolean getters.
        return getPrefs().getInt(key, 0);
    }

    public static void saveBooleanPreference(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanPreference(String key) {
        return getPrefs().getBoolean(key, false);
    }

    /**
     * 4G（个推）控制开关，默认关
     */
    public static boolean getBoolean4GOpenPreference(String key) {
        return getBooleanPreference(key);
    }
}
