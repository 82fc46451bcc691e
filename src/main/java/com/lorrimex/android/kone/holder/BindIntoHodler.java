/*
 * Prompts an unbound user to bind a room, then opens BindActivity once camera permission is held.
 * showDialog passes mHandler and requestCodeBindRoom to DialogUtil. The handler reads the reply's
 * what and arg1, and for arg1 of 1 it calls requestCameraPermission. That method either starts
 * BindActivity at once or asks for the permission and starts it from the grant callback.
 */
package com.lorrimex.android.kone.holder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.util.DialogUtil;

public class BindIntoHodler {
	private static final int requestCodeBindRoom = 1;
	private Context mContext;

	public BindIntoHodler(Context context) {
		mContext = context;
	}

	// 绑定提示框
	public void showDialog() {
		// Shown only while AppConfig.IS_BIND is false; once bound, the call does nothing.
		if (AppConfig.IS_BIND == false) {
			DialogUtil.showDefaultThemeDialog(mContext, R.drawable.setting_bind_room, mContext.getString(R.string.bind_room), mContext.getString(R.string.bind_room_content_remind), mContext.getString(R.string.bind_room_confirm), mContext.getString(R.string.setting_bind_dialog_no), mHandler, requestCodeBindRoom);
		}
	}

	/**
	 * Acts only when what equals requestCodeBindRoom and arg1 is 1. Any other arg1 or message code
	 * is ignored.
	 */
	Handler	mHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								int what = msg.what;
								int result = msg.arg1;
								switch (what) {
								case requestCodeBindRoom:
									if(result == 1){
										requestCameraPermission();
									}
									break;
								default:
									break;
								}
							};
						};
						
	// 扫描动态权限
	public void requestCameraPermission() {
		if (PermissionsUtil.hasPermission(mContext, Manifest.permission.CAMERA)) {
			Intent intent = new Intent(mContext, BindActivity.class);
			intent.putExtra("key_Intent_bind_type", 1);
			mContext.startActivity(intent);
		} else {
			PermissionsUtil.requestPermission(mContext, new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					Intent intent = new Intent(mContext, BindActivity.class);
					intent.putExtra("key_Intent_bind_type", 1);
					mContext.startActivity(intent);
				}

				@Override
				public void permissionDenied(@NonNull String[] permissions) {

				}
			}, Manifest.permission.CAMERA);
		}
	}
}
