/*
 * Asks the update service whether a newer Android build than the installed version exists and, if
 * so, opens the update dialog with its notes, version and download link. checkNewVersion stores
 * isAuto and starts an asynchronous GET. The single CheckVersionJsonBackHandler reads isAuto when
 * the reply arrives to decide whether to show toasts. Automatic checks stay silent unless an
 * update is found; manual checks toast on every outcome.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.dialog.DiaglogUpdateHolder;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateAppHolder {
	/**
	 * Shared with the handler and read at reply time, so a second checkNewVersion before the first
	 * reply arrives also changes the first check's toasts.
	 */
	private boolean isAuto = true;
	private String apkUrl = "";
	private CheckVersionJsonBackHandler mCheckVersionJsonBackHandler;
	private Context mContext;
	private String updateContent;
	private String newVersionName;

	public UpdateAppHolder(Context mContext) {
		this.mContext = mContext;
		this.mCheckVersionJsonBackHandler = new CheckVersionJsonBackHandler();
	}

	/** 检查升级 **/
	public void checkNewVersion(boolean isAuto) {
		this.isAuto = isAuto;
		if (!isAuto) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.app_client_update_checking));
		}
		String url = "http://app.service.example/web.php?r=new/Edition"
				+ "&application=Android&version="
				+ ToolUtil.GetVersionName(mContext);
		// Returns before the reply; results arrive in CheckVersionJsonBackHandler.
		HttpGetPostUtil.get(url, mCheckVersionJsonBackHandler);
	}

	private class CheckVersionJsonBackHandler extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// content-更新内容 version-版本号
				boolean result = response.getBoolean("result");
				if (result) {
					JSONObject json = response.getJSONObject("data");
					updateContent = json.getString("content");
					newVersionName = json.getString("version");
					// The attach field is the download address handed to the dialog as apkUrl.
					apkUrl = json.getString("attach");
					//打开升级弹层
					new DiaglogUpdateHolder(mContext, newVersionName,
							updateContent, apkUrl);
				} else {
					// A false result means no newer version; only a manual check tells the user.
					if (false == isAuto) {
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.app_client_update_noversion_message));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (false == isAuto) {
					ToastUtil.showToastAndCancel(
							mContext,
							mContext.getString(R.string.app_client_update_noversion_message));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Network or HTTP failure gets its own error message, distinct from the no-update
			// message used for negative or unreadable replies.
			if (false == isAuto) {
				ToastUtil.showToastAndCancel(
						mContext,
						mContext.getString(R.string.app_client_update_newversion_error));
			}
		}

	}
}
