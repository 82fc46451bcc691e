/*
 * Creating an instance immediately either shows the BindIntoHodler dialog when AppConfig.IS_BIND
 * is false, or starts YidianMusicActivity with to_yidian_page 1 for single mode and 2 otherwise.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;
import android.content.Intent;

import com.lorrimex.android.kone.activity.music.YidianMusicActivity;
import com.lorrimex.android.kone.common.AppConfig;

public class YidianMusicHodler {


	private Context mContext;
	
	public YidianMusicHodler(Context context){
		this.mContext = context;
		showDialog();
	}
	/** 点歌 ***/
	private void showDialog() {
		if (!AppConfig.IS_BIND) {
			new BindIntoHodler(mContext).showDialog();
		} else {
			Intent intoIntent = new Intent(mContext, YidianMusicActivity.class);
			if(AppConfig.IS_SINGLE){
				intoIntent.putExtra("to_yidian_page", 1);
			}else{
				intoIntent.putExtra("to_yidian_page", 2);
			}
			mContext.startActivity(intoIntent);
			
		}
	}

}
