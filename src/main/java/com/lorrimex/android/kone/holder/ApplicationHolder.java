/*
 * Static helpers that show dialogs for song lookup, error codes, a full list, recording and upload
 * results. Most of them build an Intent for DialogActivity with title, info and button texts from
 * string resources plus a numeric code under key_Intent_dialog_type. FLAG_ACTIVITY_NEW_TASK lets
 * these start from a non-Activity context. isPlayNoPro and CloudDialog instead show an AlertDialog
 * directly, which needs an Activity context. playMusic and UpLoadInfoDialog parse a JSON reply to
 * choose which dialog to show.
 */
package com.lorrimex.android.kone.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.DialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 弹出对话框
 * 
 */
public class ApplicationHolder {
	/**
	 * Expects an object with a "type" string and an "info" object holding "loading", "name" and
	 * "song_id". When loading is true the cloud dialog opens for that song; false, a missing key
	 * or malformed JSON opens the not-found dialog. For example,
	 * {"type":"k","info":{"loading":true,"name":"A","song_id":"7"}} passes the parameter "k#7".
	 */
	public static void playMusic(String requestStr, Context icontext) {
		try {
			JSONObject jsonObject = new JSONObject(requestStr);
			JSONObject musicObject = jsonObject.getJSONObject("info");
			boolean isLoading = musicObject.getBoolean("loading");
			String songname = musicObject.getString("name");
			String songId = musicObject.getString("song_id");
			String type = jsonObject.getString("type");
			if (isLoading) {
				isCloudDialog(icontext, songname, type, songId);
			} else {
				isNOfindDialog(icontext);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			isNOfindDialog(icontext);
		}
	}

	// 没有搜到歌曲弹框
	public static void isNOfindDialog(Context mContent) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_nofind_title));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_nofind_info));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.text_nofind_ok));
		intent.putExtra("key_Intent_dialog_type", 500001);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}

	// 没有歌词要去上传的弹框
	public static void isCloudDialog(Context mContent, String songname, String type, String songId) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_paly_cloud_title1) + songname + mContent.getString(R.string.text_paly_cloud_title2));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_paly_cloud_info));
		intent.putExtra("key_Intent_dialog_left_btn", mContent.getString(R.string.setting_bind_dialog_no));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.setting_bind_dialog_yes));
		intent.putExtra("key_Intent_dialog_parameter", type + "#" + songId);
		intent.putExtra("key_Intent_dialog_type", 500002);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}

	// 错误信息CODE码弹框
	public static void ErrorCodeDialog(Context mContent) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_error_code_title));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_error_code_info));
		intent.putExtra("key_Intent_dialog_left_btn", mContent.getString(R.string.text_error_code_no_show));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.text_nofind_ok));
		intent.putExtra("key_Intent_dialog_type", 500003);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}

	// 已购列表已满
	public static void AddFullDialog(Context mContent) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_add_full_title));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_add_full_info));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.text_nofind_ok));
		intent.putExtra("key_Intent_dialog_type", 500004);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}
    
	// 录音
	public static void ScoreIngDialog(Context mContent) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_score_ing_title));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_score_ing_info));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.text_nofind_ok));
		intent.putExtra("key_Intent_dialog_type", 500005);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}

	// 上传是否成功
	public static void UpLoadInfoDialog(String requestStr, Context mContent) {
		try {
			JSONObject jsonObject = new JSONObject(requestStr);
			String info = jsonObject.getString("info");
			if ("false".equals(info)) {
				UploadErrorDialog(mContent);
			} else if ("true".equals(info)) {
				UploadSuccessDialog(mContent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			UploadErrorDialog(mContent);
		}
	}

	public static void UploadSuccessDialog(Context mContent) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_upload_rec_title));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_upload_rec_info));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.text_cloud_ok));
		intent.putExtra("key_Intent_dialog_type", 500006);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}

	public static void UploadErrorDialog(Context mContent) {
		Intent intent = new Intent(mContent, DialogActivity.class);
		intent.putExtra("key_Intent_dialog_title", mContent.getString(R.string.text_upload_rec_error_title));
		intent.putExtra("key_Intent_dialog_info", mContent.getString(R.string.text_upload_rec_error_info));
		intent.putExtra("key_Intent_dialog_right_btn", mContent.getString(R.string.text_cloud_ok));
		intent.putExtra("key_Intent_dialog_type", 500007);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContent.startActivity(intent);
	}

	/**
	 * Built and shown immediately, so mContent must be an Activity; the only button just dismisses
	 * the dialog.
	 */
	public static void isPlayNoPro(Context mContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
		builder.setTitle(R.string.text_isplay_title);
		builder.setMessage(R.string.text_isplay_pro_info);
		builder.setPositiveButton(R.string.text_nofind_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Follows the same pattern as isPlayNoPro, using the cloud strings.
	 */
	public static void CloudDialog(Context mContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
		builder.setTitle(R.string.text_cloud_title);
		builder.setMessage(R.string.text_cloud_info);
		builder.setPositiveButton(R.string.text_cloud_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	
}
