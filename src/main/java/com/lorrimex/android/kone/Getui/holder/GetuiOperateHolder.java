/*
 * Builds JSON message strings through the Getui SDK's PushManager. Each message carries
 * AppConfig.GE_TUI_QR_CODE under "code", the caller's what under "type", an info payload, and this
 * device's client id under "cid", fetched with the application context. All three methods return
 * the serialized object.
 */
package com.lorrimex.android.kone.Getui.holder;

import android.content.Context;

import com.lorrimex.android.kone.common.AppConfig;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiOperateHolder {

    /**
     * Puts the keys in the order code, type, info, cid. A JSONException is only printed: keys put
     * before it remain, later ones are skipped, and the partial object is still returned.
     */
    public static String ToGeTuiJsonString(Context context, String what, String msg){
        JSONObject json = new JSONObject();
        try {
            json.put("code", AppConfig.GE_TUI_QR_CODE);
            json.put("type", what);
            json.put("info", msg);
            json.put("cid", PushManager.getInstance().getClientid(context.getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (json != null) ? json.toString() : "";
    }

    /**
     * Same envelope as ToGeTuiJsonString, with action added as the last key.
     */
    public static String H3GeTuiJsonString(Context context, String what, String msg, String action){
        JSONObject json = new JSONObject();
        try {
            json.put("code", AppConfig.GE_TUI_QR_CODE);
            json.put("type", what);
            json.put("info", msg);
            json.put("cid", PushManager.getInstance().getClientid(context.getApplicationContext()));
            json.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (json != null) ? json.toString() : "";
    }


    /**
     * Builds the payload as a nested object with key, rec_id, name and singer (from starname),
     * then puts that object under "info", not a string form of it. The two try blocks are
     * separate, so a failure while building the payload still lets the envelope be built.
     */
    public static String LuyinInfoJsonString(Context context, String what, String key, String id, String name, String starname){
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("rec_id", id);
            json.put("name", name);
            json.put("singer", starname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("code", AppConfig.GE_TUI_QR_CODE);
            sendJson.put("type", what);
            sendJson.put("info", json);
            sendJson.put("cid", PushManager.getInstance().getClientid(context.getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (sendJson != null) ? sendJson.toString() : "";
    }
}
