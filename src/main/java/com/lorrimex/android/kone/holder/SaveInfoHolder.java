/*
 * Copies app-wide static settings into a saved-instance Bundle and back. putSaveInfo writes the
 * AppConfig flags, the GE_TUI values, the UDPClient address and the AppConfig.MD5 value under
 * fixed keys. getSaveInfo reads them back into the static fields when a Bundle is given.
 */
package com.lorrimex.android.kone.holder;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.socket.UDPClient;

public class SaveInfoHolder {
	public static void getSaveInfo(@Nullable Bundle savedInstanceState){
		// A null Bundle, as on a first launch, leaves every field unchanged.
		if(savedInstanceState != null){
			// Keys must match those in putSaveInfo; a missing boolean key reads as false and a
			// missing string key as null.
			AppConfig.IS_BIND = savedInstanceState.getBoolean("save_is_bind");
			AppConfig.IS_SINGLE = savedInstanceState.getBoolean("save_is_single");
			AppConfig.GE_TUI_QR_CODE = savedInstanceState.getString("save_getui_qr_code");
			AppConfig.GE_TUI_BOX_ID = savedInstanceState.getString("save_getui_box_id");
			AppConfig.IS_GETUI_4G_MODE = savedInstanceState.getBoolean("save_getui_4g_mode");
			UDPClient.ADDRESS = savedInstanceState.getString("save_udp_addr");
			UDPClient.OTHERADDRESS = savedInstanceState.getString("save_udp_addr");
			AppConfig.FTP_URL = savedInstanceState.getString("save_udp_addr");
			AppConfig.MD5 = savedInstanceState.getString("save_md5");
		}
	}
	public static void putSaveInfo(Bundle savedInstanceState){
		// Needs a non-null Bundle; getSaveInfo reads back each key written here.
		savedInstanceState.putBoolean("save_is_bind", AppConfig.IS_BIND);
		savedInstanceState.putBoolean("save_is_single", AppConfig.IS_SINGLE);
		savedInstanceState.putString("save_getui_qr_code", AppConfig.GE_TUI_QR_CODE);
		savedInstanceState.putString("save_getui_box_id", AppConfig.GE_TUI_BOX_ID);
		savedInstanceState.putBoolean("save_getui_4g_mode", AppConfig.IS_GETUI_4G_MODE);
		savedInstanceState.putString("save_udp_addr", UDPClient.ADDRESS);
		savedInstanceState.putString("save_md5", AppConfig.MD5);
	}
}
