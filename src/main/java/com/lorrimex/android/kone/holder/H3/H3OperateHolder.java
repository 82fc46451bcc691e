package com.lorrimex.android.kone.holder.H3;

import com.lorrimex.android.kone.model.Song.SongEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H3盒子指令用的歌曲数据
 */
public class H3OperateHolder {

    /**
     * 歌曲转为JSON，键名与盒子已点列表(H3_GET_ORDER_LIST)的条目相同，用于 "H3_DEL#" 和 "H3_PRIORITY#" 之后
     */
    public static String EntityToJsonString(SongEntity songEntity) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", songEntity.getSong_id());
            json.put("singer", songEntity.getSinger());
            json.put("name", songEntity.getTitle());
            json.put("shortName", songEntity.getSpell());
            json.put("wordCount", songEntity.getNumber());
            json.put("style", songEntity.getType());
            json.put("hit", songEntity.getClick());
            json.put("volume", songEntity.getVolume());
            json.put("track", songEntity.getTrack());
            json.put("url", songEntity.getHd());
            json.put("language", songEntity.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
