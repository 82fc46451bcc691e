/*
 * Wires the imgbtn_into_chat image in an Activity or an inflated View. A tap either starts binding
 * or opens PlayControlActivity, depending on AppConfig.IS_BIND at the moment of the tap.
 */
package com.lorrimex.android.kone.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.chat.PlayControlActivity;
import com.lorrimex.android.kone.common.AppConfig;

public class ToControlHolder {
	private Context mContext ;
	private ImageView imgbtn_into_chat;
	public ToControlHolder(Context context, Activity act){
		this.mContext = context;
		// findViewById returns null when the layout lacks this id, and the next line would then
		// throw.
		imgbtn_into_chat = (ImageView) act
				.findViewById(R.id.imgbtn_into_chat);
		imgbtn_into_chat.setOnClickListener(new intoOnclick());
	}
	public ToControlHolder(Context context, View view){
		this.mContext = context;
		imgbtn_into_chat = (ImageView) view
				.findViewById(R.id.imgbtn_into_chat);
		imgbtn_into_chat.setOnClickListener(new intoOnclick());
	}
	class intoOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialog();
		}
	}
	/** 未绑定时先绑定，否则进入播放控制 */
	private void showDialog() {
		// IS_BIND is read on each tap, so binding done after construction changes the outcome
		// without rebuilding the holder.
		if (!AppConfig.IS_BIND) {
			new BindIntoHodler(mContext).requestCameraPermission();
		} else {
			Intent tochat = new Intent();
			tochat.setClass(mContext, PlayControlActivity.class);
			mContext.startActivity(tochat);
			
		}
	}
}
