/*
 * Handles a scan result on the bind screen. The scanned text is Base64-decoded and split on '|',
 * and its second field and its fourth field divided by 100 are posted to the server as an order
 * for the stored user. The HTTP callbacks turn the reply into a message on mHandle. The handler
 * either shows the server's notice, refreshes the profile and calls FinishOk, or it shows an error
 * dialog. The back button also calls FinishOk, so SetOnScanListener must be called before any
 * click or successful reply.
 */
package com.lorrimex.android.kone.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindNewScanHolder {
	private LinearLayout bindroom_back_btn_ll;
	private Context mContext;
	private Activity mActivity;
	
	/**
	 * The activity's layout must contain bindroom_back_btn_ll, because it is looked up here.
	 */
	public BindNewScanHolder(Context context,Activity activity) {
		mContext = context;
		mActivity = activity;
		
		bindroom_back_btn_ll = (LinearLayout) activity.findViewById(R.id.bindroom_back_btn_ll);
		bindroom_back_btn_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnScanListener.FinishOk();
			}
		});
	}
	
	/**
	 * A decode failure leaves an empty string, which splits into one field and is ignored. Only
	 * input with at least four '|'-separated fields is used; decoded "x|A123|y|2550" sends order
	 * "A123" and money "25", because integer division drops the remainder. A non-numeric fourth
	 * field is ignored.
	 */
	public void getScanValue(String result){
		String info1 = "";
		try {
			info1 = getFromBASE64(result);
		} catch (Exception e) {
		}
		if (info1 == null) {
			info1 = "";
		}
		String[] info2 = info1.split("\\|");
		if(info2.length>3){
			try {
				UpUserOrderData(info2[1],String.valueOf(Integer.parseInt(info2[3])/100));//解析扫描的数据
			} catch (NumberFormatException e) {
			}
		}
	}
	
	/**
	 * Returns null for null input or Base64 that cannot be decoded. The bytes become a String in
	 * the platform default charset.
	 */
	private static String getFromBASE64(String s) {
		if (s == null)
			return null;
		try {
			byte[] b = Base64.decode(s.getBytes(), Base64.DEFAULT);

			return new String(b);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Does nothing if no user is stored.
	 */
	private void UpUserOrderData(final String OrderNo , String Money){
		UserEntity mUserEntity = AboutPreferences.getUser(mContext);
		if (mUserEntity == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id",  mUserEntity.getUserId());
		params.put("order", OrderNo);
		params.put("money", Money);
		HttpGetPostUtil.post("https://api.example/web.php?r=Xinjiapo/Order", params, new JsonHttpResponseHandler() 
		{

			// A reply with "result" true becomes HANDLE_WHAT_UP_ORDER_OK, and false becomes
			// HANDLE_WHAT_UP_ORDER_ERROR, each carrying the response. A missing or non-boolean
			// "result" sends no message, so nothing is shown.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
	            try {
					if(response.getBoolean("result")){
						Message mMessage = new Message();
						mMessage.obj = response;
						mMessage.what = HandleWhatConfig.HANDLE_WHAT_UP_ORDER_OK;
						mHandle.sendMessage(mMessage);
					}else{
						Message mMessage = new Message();
						mMessage.obj = response;
						mMessage.what = HandleWhatConfig.HANDLE_WHAT_UP_ORDER_ERROR;
						mHandle.sendMessage(mMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}

			// Both failure overloads post the error code with no response object; the error branch
			// never reads msg.obj.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
			{
				Log.e("GGGGGGGGGGG", "ddddddd");
				mHandle.sendEmptyMessage(HandleWhatConfig.HANDLE_WHAT_UP_ORDER_ERROR);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				Log.e("GGGGGGGGGGG", "ddddddd");
				mHandle.sendEmptyMessage(HandleWhatConfig.HANDLE_WHAT_UP_ORDER_ERROR);
			}
		});
	}
	
	private OnScanListener mOnScanListener;
	public interface OnScanListener {
		public void FinishOk();
	}

	public void SetOnScanListener(OnScanListener onScanListener) {
		this.mOnScanListener = onScanListener;
	}
	
	
	/**
	 * The OK branch needs "data.notice" in the response. If it is missing, the JSONException skips
	 * both the profile refresh and FinishOk. Otherwise the profile is refreshed with the session
	 * key through ServerUtil before FinishOk is called.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject mResponse = null;
			switch (msg.what) {
			case HandleWhatConfig.HANDLE_WHAT_UP_ORDER_OK:
				try {
					mResponse = (JSONObject) msg.obj;
					JSONObject mObject = mResponse.getJSONObject("data");
					String mNotice = mObject.getString("notice");
					Toast.makeText(mContext, mNotice, Toast.LENGTH_SHORT).show();
					
					UserEntity mUserEntity = AboutPreferences.getUser(mContext);
					if (mUserEntity != null) {
						ServerUtil mServerUtil = new ServerUtil(mContext, null);
						mServerUtil.getProfile(mUserEntity.getSessionKey());
					}
					mOnScanListener.FinishOk();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A single-button dialog that only dismisses, shown both for rejected orders and for
			// request failures.
			case HandleWhatConfig.HANDLE_WHAT_UP_ORDER_ERROR:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.text_tv_get_exchange_error_title);
				builder.setMessage(R.string.text_tv_get_exchange_error_info);
				builder.setPositiveButton(R.string.setting_bind_dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
		}
	};
}
