/*
 * Shows the installed version name and checks the server for a newer release. onCreate starts one
 * asynchronous request. Its handler stores the latest version code and the download address in
 * fields and shows the new version's title. When the update button is tapped, the stored code is
 * compared with the installed version code. If it is higher, UpdateVersionService is started with
 * the address; otherwise a no-update toast is shown.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.service.UpdateVersionService;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @功能描述: 关于kone界面
 */

public class AboutKoneActivity extends Activity {
	private LinearLayout layout_about_kone;
	private Context mContext;// 上下文
	private TextView tv_current_version;
	private TextView tv_new_version;
	private TextView tv_upapp_button;

	private CheckVersionJsonBackHandler mCheckVersionJsonBackHandler;
	/**
	 * Stays 0 until a successful reply is parsed, so a tap before the reply arrives (or after a
	 * failed request) always shows the no-update toast.
	 */
	private int newVersion;
	/**
	 * Empty until the reply supplies the attach path, which is then prefixed with the server host.
	 */
	private String apkUrl= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_kone);
		mContext = this;// #全局变量，当前上下文
		layout_about_kone = (LinearLayout) findViewById(R.id.layout_about_kone);// 返回按钮
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_new_version = (TextView) findViewById(R.id.tv_new_version);
		tv_upapp_button = (TextView) findViewById(R.id.tv_upapp_button);//更新app
		String versionName = ToolUtil.GetVersionName(mContext);
		tv_current_version.setText(versionName);//设置版本号

		mCheckVersionJsonBackHandler = new CheckVersionJsonBackHandler();
		// Sent once per activity creation; the reply fills newVersion, apkUrl and tv_new_version
		// on the callback.
		HttpGetPostUtil.get("https://app.karaoke-server.example/api/get_version", mCheckVersionJsonBackHandler);

		tv_upapp_button.setOnClickListener(new Myonclick());
		layout_about_kone.setOnClickListener(new Myonclick());
	}

	/**
	 * 控件事件监听
	 */
	private class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_upapp_button:// 更新app
				int currentversion = ToolUtil.GetVersionCode(mContext);
				// Example: server version "12" parsed to 12 against installed code 11 starts the
				// download service; 12 against 12 shows the toast.
				if(newVersion > currentversion){
					Intent intent = new Intent(mContext, UpdateVersionService.class);
					intent.putExtra("apkUrl", apkUrl);
					mContext.startService(intent);
				}else{
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_client_update_noversion_message));
				}
				break;
			case R.id.layout_about_kone:// 返回按钮
				finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 检测版本更新回调
	 */
	private class CheckVersionJsonBackHandler extends JsonHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				boolean result = response.getBoolean("result");
				if (result) {
					JSONObject dataproduct = response.getJSONObject("data");
					// parseInt throws on a non-numeric value, which jumps to the catch below
					// before apkUrl and the title are set.
					newVersion = Integer.parseInt(dataproduct.getString("version"));//最新版本号

					apkUrl = "https://app.karaoke-server.example" + dataproduct.getString("attach"); //最新版本连接;
					String versionName = dataproduct.getString("title");//最新版本名称
					tv_new_version.setText("" +versionName);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}

	}
}
