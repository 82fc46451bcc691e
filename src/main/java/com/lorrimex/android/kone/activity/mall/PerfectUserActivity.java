/*
 * Collects a member's profile details from a form and posts them to the server together with the
 * stored user's id. Birthday comes from a date picker and sex from a bottom popup, and both are
 * kept in mBirthday and mSex, which validation reads instead of the on-screen text. A successful
 * post with a true "result" sends message 2301 to the main-thread handler. That handler refreshes
 * the stored profile if a user is still saved, then shows a dialog whose OK button closes the
 * screen. The back and skip controls just close the screen without sending anything.
 */
package com.lorrimex.android.kone.activity.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.CustomDatePicker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 *
 */
public class PerfectUserActivity extends Activity {

	private LinearLayout layout_my_member_back;// 返回
	private EditText edt_updata_member_name;
	private EditText edt_updata_member_email;
	private TextView tv_updata_member_birthday;
	private TextView tv_updata_member_sex;
	private EditText edt_updata_member_phone;
	private EditText edt_updata_member_nationality;
	private TextView tv_perfect_submit, tv_perfect_tiaoguo;

	/**
	 * Holds only the yyyy-MM-dd half of the time taken when the views are built, and is used as
	 * the picker's initial selection each time it opens.
	 */
	private String mNowDate;

	private Context mContext;

	private CustomDatePicker customDatePicker;// 时间选择器
	private PopupWindow avatarWindow;// 选择性别弹窗

	/**
	 * Both stay empty until the user picks a value, and SubmitUserData treats empty as missing, so
	 * a birthday and a sex must be chosen before anything is sent.
	 */
	private String mBirthday = "";
	private String mSex = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_user);

		mContext = this;

		initView();
	}

	private void initView() {
		layout_my_member_back = (LinearLayout) findViewById(R.id.layout_my_member_back);

		edt_updata_member_name = (EditText) findViewById(R.id.edt_updata_member_name);
		edt_updata_member_email = (EditText) findViewById(R.id.edt_updata_member_email);
		tv_updata_member_birthday = (TextView) findViewById(R.id.tv_updata_member_birthday);
		tv_updata_member_sex = (TextView) findViewById(R.id.tv_updata_member_sex);
		edt_updata_member_phone = (EditText) findViewById(R.id.edt_updata_member_phone);
		edt_updata_member_nationality = (EditText) findViewById(R.id.edt_updata_member_nationality);
		tv_perfect_submit = (TextView) findViewById(R.id.tv_perfect_submit);
		tv_perfect_tiaoguo = (TextView) findViewById(R.id.tv_perfect_tiaoguo);

		tv_updata_member_birthday.setOnClickListener(new MyOnClick());
		tv_updata_member_sex.setOnClickListener(new MyOnClick());
		tv_perfect_submit.setOnClickListener(new MyOnClick());
		tv_perfect_tiaoguo.setOnClickListener(new MyOnClick());
		layout_my_member_back.setOnClickListener(new MyOnClick());

		// The popup is built once here, and showAvatarPopWindow only displays that same instance.
		initPopupWindow();// 初始化popwindow

		// The pattern puts one space between the date and the time, so splitting on the space and
		// taking element 0 keeps just the date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String nowDate = sdf.format(new Date());
		mNowDate = nowDate.split(" ")[0];
		// The picker reports its choice in the same "yyyy-MM-dd HH:mm" layout, and only the date
		// half is shown and kept for submission. The last two constructor arguments give the
		// earliest value and the current minute.
		customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				tv_updata_member_birthday.setText(time.split(" ")[0]);
				mBirthday = time.split(" ")[0];
			}
		}, "1900-01-01 00:00", nowDate); // 日期格式：yyyy-MM-dd HH:mm
		customDatePicker.showSpecificTime(false); // 不显示时和分
		customDatePicker.setIsLoop(true); // 允许循环滚动

	}

	@SuppressLint("InflateParams")
	public void initPopupWindow() {
		View selectavatarView = getLayoutInflater().inflate(
				R.layout.popup_user_sex_xml, null);
		avatarWindow = new PopupWindow();
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		selectavatarView.setLayoutParams(layoutParam);

		TextView male = (TextView) selectavatarView
				.findViewById(R.id.tvbtn_user_male);
		TextView famele = (TextView) selectavatarView
				.findViewById(R.id.tvbtn_user_female);
		TextView back = (TextView) selectavatarView
				.findViewById(R.id.tvbtn_user_sex_cansel);

		male.setOnClickListener(new SexOnclick());
		famele.setOnClickListener(new SexOnclick());
		back.setOnClickListener(new SexOnclick());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		avatarWindow.setAnimationStyle(R.style.AnimBottom);
		avatarWindow.setWidth(dm.widthPixels);
		avatarWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		avatarWindow.setContentView(selectavatarView);

		// An empty but non-null background is what lets PopupWindow receive outside touches and
		// dismiss itself, and setOutsideTouchable relies on it.
		BitmapDrawable dw = new BitmapDrawable();
		avatarWindow.setBackgroundDrawable(dw);

		avatarWindow.setOutsideTouchable(true);

	}

	public void showAvatarPopWindow() {

		if (avatarWindow != null) {
			// Anchored to the decor view at the bottom with zero offsets, so it slides up over the
			// whole screen. The null check covers calls made before initPopupWindow.
			avatarWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}

	}

	//按钮点击监听
	private class MyOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// One stateless listener type serves every form control, and the branch is chosen by
			// the view id.
			switch (v.getId()) {
			case R.id.tv_updata_member_birthday:
				customDatePicker.show(mNowDate);
				break;
			case R.id.tv_updata_member_sex:
				showAvatarPopWindow();// 选择性别
				break;
			case R.id.tv_perfect_submit:
				SubmitUserData();
				break;
			case R.id.layout_my_member_back:
			// Back and skip share the same branch, and both close the screen without validating or
			// sending.
			case R.id.tv_perfect_tiaoguo:
				finish();
				break;
			}
		}
	}

	private class SexOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvbtn_user_male:

				// The localized label is stored, so the "gender" value sent to the server follows
				// the device language.
				mSex = mContext.getString(R.string.text_perfect_sex_male);

				tv_updata_member_sex.setText(mSex);

				if (avatarWindow != null) {
					avatarWindow.dismiss();
				}
				break;
			case R.id.tvbtn_user_female:

				mSex = mContext.getString(R.string.text_perfect_sex_female);
				tv_updata_member_sex.setText(mSex);

				if (avatarWindow != null) {
					avatarWindow.dismiss();
				}
				break;
			// Cancel only closes the popup and leaves any earlier choice in mSex untouched.
			case R.id.tvbtn_user_sex_cansel:
				if (avatarWindow != null) {
					avatarWindow.dismiss();
				}
				break;
			}
		}

	}

	/**
	 * Created as the activity is constructed, so it runs on the main thread. This makes it safe to
	 * touch the UI and show the dialog after the network callback.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2301) {

				// The profile is refreshed only when a user is still stored, but the dialog is
				// shown either way.
				UserEntity e = AboutPreferences.getUser(mContext);
				ServerUtil sUtil;
				if (e != null) {
					sUtil = new ServerUtil(mContext, null);
					sUtil.getProfile(e.getSessionKey());
				}

				ShowGetJifen(mContext);

			}
		}
	};

	/**
	 * Returns silently when no user is stored. Otherwise it checks name, email, birthday, sex and
	 * phone in that order, stopping at the first empty one and marking it with an error.
	 * Nationality is optional and may be sent empty.
	 */
	private void SubmitUserData() {
		UserEntity user = AboutPreferences.getUser(mContext);
		if (user == null)
			return;

		String name = edt_updata_member_name.getText().toString().trim();
		String email = edt_updata_member_email.getText().toString().trim();

		if ("".equals(name)) {
			// The same error text is reused for every required field.
			edt_updata_member_name.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			return;
		}
		if ("".equals(email)) {
			edt_updata_member_email.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			return;
		}
		if ("".equals(mBirthday)) {
			// setError also works on a plain TextView and shows the error icon beside the birthday
			// label.
			tv_updata_member_birthday.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			return;
		}
		if ("".equals(mSex)) {
			tv_updata_member_sex.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			return;
		}
		String phone = edt_updata_member_phone.getText().toString().trim();
		if ("".equals(phone)) {
			edt_updata_member_phone.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			return;
		}

		String nationality = edt_updata_member_nationality.getText().toString().trim();

		RequestParams params = new RequestParams();
		params.put("user_id", user.getUserId());
		params.put("user_name", name);
		params.put("email", email);
		params.put("birthday", mBirthday);
		params.put("gender", mSex);
		params.put("contact", phone);
		params.put("nationality", nationality);

		// The request runs asynchronously, and the page keeps its current state until one of the
		// callbacks below runs.
		HttpGetPostUtil.post("http://app.karaoke.example/web.php?r=Xinjiapo/Gather", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					// A missing "result" key raises JSONException and leads to the error toast. A
					// false result sends no message, so no dialog or toast appears and the form
					// stays open.
					boolean result = response.getBoolean("result");
					if (result)
						mHander.sendEmptyMessage(2301);

				} catch (JSONException e) {
					e.printStackTrace();
					showSubmitFailed();
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, String response, Throwable e) {
				Log.e("GGGGGGGGGGG", "ddddddd");
				showSubmitFailed();
			}

			@Override
			public void onFailure(int code, Header[] headers, Throwable e, JSONObject res) {
				Log.e("GGGGGGGGGGG", "ddddddd");
				showSubmitFailed();
			}
		});
	}

	private void showSubmitFailed() {
		// A generic network-error toast is used for every failure path in SubmitUserData.
		Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The OK button both dismisses the dialog and finishes the activity, so the user leaves the
	 * screen only after acknowledging.
	 */
	private void ShowGetJifen(Context appThis) {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(appThis);
		aDialog.setTitle(R.string.app_client_update_title);
		aDialog.setMessage(R.string.text_get_point);
		aDialog.setPositiveButton(R.string.text_nofind_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						dialogInterface.dismiss();
						finish();
					}
				});

		AlertDialog updateDialog = aDialog.create();
		updateDialog.show();
	}

}
