/*
 * Switches the app between KTV box models by writing the model name into the private kone_config
 * preferences. Four of the five setters also update and store the single-point flag. A55 and V5
 * also point UDPClient and the FTP URL at the kone.box.address system property, with a fixed
 * fallback; the other models leave those addresses as they were. Each setter uses commit, so the
 * write is finished when the setter returns.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.socket.UDPClient;

/**
 * KTV机型模式设置
 *
 */
public class KTVModeHolder {
    private SharedPreferences mPrefs;

    private Context mContext;

    public KTVModeHolder(Context mContext) {
        super();
        this.mContext = mContext;
        mPrefs = this.mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
    }

    /**
     * Writes only the model name. AppConfig.IS_SINGLE and the stored kone_model_nowmodel value
     * keep whatever they held before.
     */
    public void setisH5() {
        Editor editor = mPrefs.edit();
        editor.putString("kone_ycsoft_model", "H5");
        editor.commit();
    }

    public void setisA55() {
        // A55 is the only model here that turns on single-point mode. The flag is also stored, so
        // the saved and static values agree.
        AppConfig.IS_SINGLE = true;
        UDPClient.ADDRESS = System.getProperty("kone.box.address", "203.0.113.1");
        UDPClient.OTHERADDRESS = System.getProperty("kone.box.address", "203.0.113.1");
        AppConfig.FTP_URL = System.getProperty("kone.box.address", "203.0.113.1");
        Editor editor = mPrefs.edit();
        editor.putString("kone_ycsoft_model", "A55");
        editor.putBoolean("kone_model_nowmodel", AppConfig.IS_SINGLE);
        editor.commit();
    }

    public void setisV5() {
        AppConfig.IS_SINGLE = false;
        UDPClient.ADDRESS = System.getProperty("kone.box.address", "203.0.113.1");
        UDPClient.OTHERADDRESS = System.getProperty("kone.box.address", "203.0.113.1");
        AppConfig.FTP_URL = System.getProperty("kone.box.address", "203.0.113.1");
        Editor editor = mPrefs.edit();
        editor.putString("kone_ycsoft_model", "V5");
        editor.putBoolean("kone_model_nowmodel", AppConfig.IS_SINGLE);
        editor.commit();
    }

    /**
     * 多点模式
     */
    public void setisH3() {
        // Multi-point mode: clears the flag but keeps any box addresses an earlier A55 or V5
        // setter wrote.
        AppConfig.IS_SINGLE = false;
        Editor editor = mPrefs.edit();
        editor.putString("kone_ycsoft_model", "H3");
        editor.putBoolean("kone_model_nowmodel", AppConfig.IS_SINGLE);
        editor.commit();
    }

    /**
     * Mini|多点模式
     */
    public void setMiNiK() {
        AppConfig.IS_SINGLE = false;
        Editor editor = mPrefs.edit();
        editor.putString("kone_ycsoft_model", "minik");
        editor.putBoolean("kone_model_nowmodel", AppConfig.IS_SINGLE);
        editor.commit();
    }


}
