/*
 * Lets the user edit their nickname, city, signature, sex and avatar, and sends the changes to the
 * server. The starting values come from the "kone_config" preferences and serve as a baseline:
 * only a form that differs from it is submitted. Profile results come back through handler as
 * message code 2 or 3, and avatar results through modifyHandler as 4 or 5. The avatar path runs
 * from the popup to the camera or album, then to the crop activity, then setPicToView and
 * setPicfun. When isneededit is set, the screen cannot be left by hand and closes itself only
 * after both isModifyInfo and isModifyAvatar are true.
 */
package com.lorrimex.android.kone.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.ImageUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;
	private SharedPreferences mPrefs;
	/**
	 * Created anew for each crop result in setPicToView and dismissed by modifyHandler whatever
	 * reply arrives.
	 */
	private Dialog avatarprogressDialog ;
	
	private final String mPageName = "ModifyUserInfoActivity";
	private LinearLayout activity_updata_area_title_back_ll,layout_modifyuserinfo;
	private PopupWindow avatarWindow;
	private ScrollView slview_modifyuserinfo ;
	private EditText activity_updata_area_name, activity_updata_area_signature,
			activity_updata_area_city;
	private Button activity_updata_area_submit_bt;
	private TextView tv_updata_avatar;
	private RelativeLayout layout_user_sex_nan, layout_user_sex_nv;
	private CircleImageView usermessage_userpicture;
	private ProgressDialog infoDialog;
	/**
	 * Holds "avatar.png" while a camera capture is pending, then "<user_id>.png" once a crop has
	 * been saved; setPicfun sends a request only when it is non-empty.
	 */
	private String picName = "";
	/**
	 * The three request codes tell onActivityResult which step of the avatar flow (album pick,
	 * camera capture or crop) is returning.
	 */
	private final int IMAGE_ALBUM_CODE = 111;
	private final int IMAGE_CAPTURE_CODE = 2222;// 拍照上传
	private final int IMAGE_CROP_CODE = 3333;
	private Bitmap mBitmap;
	/**
	 * Set by the two handlers; with isneededit on, each success finishes the screen only if the
	 * other flag is already true.
	 */
	private boolean isModifyAvatar = false,	isModifyInfo = false;
	/**
	 * Read from the "isneededit" intent extra; when true, the back key and the back bar only show
	 * a toast instead of closing.
	 */
	private boolean isneededit = false ;
	/**
	 * The old* fields are the last saved values used as the change baseline; sex is held as the
	 * label "男" or "女", or "" when the stored code is neither "1" nor "2"; mSex is the current
	 * selection.
	 */
	private String oldname = "",oldcity = "",oldsign = "",oldsex = "" ,mSex = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound by initView (which also fills the form) before the popup is built
		// and the avatar is loaded.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modified_data);
		
		mContext = this;
		mPrefs = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		imageLoaderHolder = ImageLoaderHolder.create();
		
		isneededit = getIntent().getBooleanExtra("isneededit", false);
		initView();
		initPopupWindow();

		// Normal logins build the avatar URL from the stored relative "photo" path, adding a "/"
		// after the host only when ToolUtil.isHaveXiexian returns false; third-party logins use
		// the stored full image URL as is.
		if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
			String imgUrl = mPrefs.getString("photo", "") ;
			if (ToolUtil.isHaveXiexian(imgUrl)) {
				imgUrl = "http://app.example" + imgUrl;
			} else {
				imgUrl = "http://app.example" + "/" + imgUrl;
			}
			imageLoaderHolder.displayImageForUserAvatar(imgUrl, usermessage_userpicture);
		} else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
			String imgUrl = mPrefs.getString("kone_thrid_login_imgurl", "");
			imageLoaderHolder.displayImageForUserAvatar(imgUrl, usermessage_userpicture);
		}
		
		// Both listeners close the avatar popup and hide the keyboard, then return false so the
		// touch still reaches the view and scrolling keeps working.
		layout_modifyuserinfo.setOnTouchListener(new myontouch()) ;
		slview_modifyuserinfo.setOnTouchListener(new myontouch()) ;
	}

	private void initView() {
		layout_modifyuserinfo = (LinearLayout) findViewById(R.id.layout_modifyuserinfo) ;
		slview_modifyuserinfo = (ScrollView) findViewById(R.id.slview_modifyuserinfo) ;
		activity_updata_area_title_back_ll = (LinearLayout) findViewById(R.id.activity_updata_area_title_back_ll);
		activity_updata_area_title_back_ll.setOnClickListener(this);

		activity_updata_area_name = (EditText) findViewById(R.id.activity_updata_area_name);
		activity_updata_area_signature = (EditText) findViewById(R.id.activity_updata_area_signature);
		activity_updata_area_city = (EditText) findViewById(R.id.activity_updata_area_city);
		activity_updata_area_submit_bt = (Button) findViewById(R.id.activity_updata_area_submit_bt);
		activity_updata_area_submit_bt.setOnClickListener(this);

		layout_user_sex_nan = (RelativeLayout) findViewById(R.id.layout_user_sex_nan);
		layout_user_sex_nv = (RelativeLayout) findViewById(R.id.layout_user_sex_nv);
		layout_user_sex_nan.setOnClickListener(new SexOnclick());
		layout_user_sex_nv.setOnClickListener(new SexOnclick());

		tv_updata_avatar = (TextView) findViewById(R.id.tv_updata_avatar);
		tv_updata_avatar.setOnClickListener(new myonclick());

		usermessage_userpicture = (CircleImageView) findViewById(R.id.usermessage_userpicture);

		// One ProgressDialog is built here and reused for every profile submission; handler
		// dismisses it for each reply.
		infoDialog = new ProgressDialog(this);
		infoDialog.setMessage(getString(R.string.updateprofile_loading));
		// Runs last because it writes into the EditTexts and sex layouts bound above.
		getRawMaterials();
	}

	/**
	 * 获取原始资料
	 */
	private void getRawMaterials() {
		// Example: a stored sex of "1" sets oldsex to "男" and highlights the male layout; any
		// other value leaves oldsex "" and neither layout highlighted.
		SharedPreferences prepreferences = getSharedPreferences(
				"kone_config", Context.MODE_APPEND);
		String sname = prepreferences.getString("nickname", "");
		String scity = prepreferences.getString("l_city", "");
		String ssignature = prepreferences.getString("sign", "");
		String ssex = prepreferences.getString("sex", "");

		activity_updata_area_name.setText(sname.toString());
		activity_updata_area_signature.setText(ssignature.toString());
		activity_updata_area_city.setText(scity.toString());

		oldname = sname;
		oldcity = scity;
		oldsign = ssignature;
		if ("1".equals(ssex)) {
			oldsex = "男" ;
			layout_user_sex_nan
					.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
		} else if ("2".equals(ssex)) {
			oldsex = "女" ;
			layout_user_sex_nv
					.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
		}
		// Copying the baseline into mSex makes an untouched sex selection compare equal in
		// updateProfile.
		mSex = oldsex ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_updata_area_title_back_ll:
			if (!isneededit) {
				finish();
			} else {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.upload_avatar_and_info));
			}
			break;
		case R.id.activity_updata_area_submit_bt:
			 // Name is checked before city, and both get the same error string; the signature may
			 // be left empty.
			 if (activity_updata_area_name.getText().toString().length() == 0) {
				activity_updata_area_name.setError(mContext
						.getText(R.string.title_activity_updata_area_city_input));
			} else if (activity_updata_area_city.getText().toString().length() == 0) {
				activity_updata_area_city.setError(mContext
						.getText(R.string.title_activity_updata_area_city_input));
			} else {
				  updateProfile();			
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the form only when at least one of the four fields differs from the baseline. Example:
	 * if only the city changes from "A" to "B", all four fields are still sent along with the
	 * session key. The sex parameter is left out when mSex is "", so an unset sex is never
	 * submitted.
	 */
	private void updateProfile() {
		String sname = activity_updata_area_name.getText().toString();
		String scity = activity_updata_area_city.getText().toString();
		String ssignature = activity_updata_area_signature.getText().toString();

		if (!oldname.equals(sname) || !oldcity.equals(scity)
				|| !oldsign.equals(ssignature) || !oldsex.equals(mSex)) {			
			// The baseline is moved before the server answers and is restored from storage after
			// a failure (what 3).
			oldname = sname;
			oldcity = scity;
			oldsign = ssignature;
			oldsex = mSex ;

			UserEntity mUser = AboutPreferences.getUser(ModifyUserInfoActivity.this) ;
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", mUser.getSessionKey());
			map.put("nickname", sname);
			map.put("area", scity);
			map.put("sign", ssignature);
			
			if ("男".equals(mSex)) {
				map.put("sex", "1");
			} else if ("女".equals(mSex)) {
				map.put("sex", "2");
			}

			infoDialog.show();
			// The reply arrives on handler as what 2 (success) or 3 (failure).
			new ServerUtil(ModifyUserInfoActivity.this, handler).updateBaseProfile(map);

		} else {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.contents_not_modified));
		}
	}

	/**
	 * Called only after a successful update, when the baseline already holds the submitted values;
	 * they are trimmed before being stored. Sex is written only for "男" or "女", so any earlier
	 * stored code stays in place otherwise.
	 */
	private void savedata() {
		SharedPreferences mPreferences = getSharedPreferences("kone_config", Context.MODE_APPEND);

		SharedPreferences.Editor myEditor = mPreferences.edit();
		myEditor.putString("nickname", oldname.trim());
		myEditor.putString("l_city", oldcity.trim());
		myEditor.putString("sign", oldsign.trim());
		if ("男".equals(oldsex)) {
			myEditor.putString("sex", "1");
		} else if ("女".equals(oldsex)) {
			myEditor.putString("sex", "2");
		}
		// commit writes synchronously, so the finish that follows in the handler sees the new
		// values on disk.
		myEditor.commit();
	}

	@SuppressLint("InflateParams")
	public void initPopupWindow() {

		View popupWindow = getLayoutInflater().inflate(
				R.layout.popup_avatar_layout, null);

		avatarWindow = new PopupWindow();

		popupWindow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		((Button) popupWindow.findViewById(R.id.take_btn))
				.setOnClickListener(new myonclick());
		((Button) popupWindow.findViewById(R.id.photo_btn))
				.setOnClickListener(new myonclick());
		((Button) popupWindow.findViewById(R.id.avatarCancle_btn))
				.setOnClickListener(new myonclick());

		DisplayMetrics dm = new DisplayMetrics();
		ModifyUserInfoActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		avatarWindow.setAnimationStyle(R.style.AnimBottom);
		// The popup width is the screen's full pixel width, read from the default display.
		avatarWindow.setWidth(dm.widthPixels);
		avatarWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		avatarWindow.setContentView(popupWindow);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		avatarWindow.setBackgroundDrawable(new BitmapDrawable());
		avatarWindow.setOutsideTouchable(true);
	}

	/**
	 * The camera writes its full image to avatar.png in the external storage root;
	 * onActivityResult rebuilds that same path from picName.
	 */
	public void onTakePhoto(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picName = "avatar.png";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ "/"
						+ picName)));
		startActivityForResult(intent, IMAGE_CAPTURE_CODE);

		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}
	}

	public void onGoAlbum(View v) {
		// The picked image's Uri comes back in the result's data and is passed on to cropping.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, IMAGE_ALBUM_CODE);

		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}

	}


	public void onCancel(View v) {
		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The popup is closed on every returning result, whichever request it answers.
		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}

		switch (requestCode) {
		case IMAGE_ALBUM_CODE:
			// A null data means the pick was cancelled, so nothing further happens.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case IMAGE_CAPTURE_CODE:
			// An earlier capture can leave this file in place, so a crop starts only when the
			// camera returned a result.
			File temp = new File(Environment.getExternalStorageDirectory()+ "/" + picName);
			if (resultCode == RESULT_OK && temp.exists()) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;

		case IMAGE_CROP_CODE:
			// With return-data set, the cropped bitmap comes back inside the result's extras; any
			// error while saving or uploading it only shows the failure toast.
			if (data != null) {
				try {
					setPicToView(data);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.updateprofile_img));
				}
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square (1:1) area scaled to 300 by 300 pixels and
	 * returned inline as a bitmap.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CROP_CODE);

	}

	private void setPicToView(Intent data) throws Exception {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			mBitmap = photo;
			// The view shows a rounded copy (radius 360 on a 300-pixel image), while the unrounded
			// bitmap is the one saved and uploaded.
			Bitmap rounded = (Bitmap) ImageUtil.toRoundCorner(photo, 360);
			usermessage_userpicture.setImageBitmap(rounded);

			// Example: a user_id of "42" saves the crop as "42.png" under AppConfig.AVATAR_PATH
			// and stores that name as "photoName".
			picName = mPrefs.getString("user_id", "") + ".png";
			ImageUtil.saveBitmap2file(photo, AppConfig.AVATAR_PATH, picName);
			SharedPreferences.Editor mEditor = mPrefs.edit();
			mEditor.putString("photoName", picName);
			mEditor.commit();

			avatarprogressDialog = getNewProgressDialog(mContext.getString(R.string.updateprofile_loading));
			avatarprogressDialog.setCanceledOnTouchOutside(false);
			avatarprogressDialog.show();
			setPicfun();

		} else {
			// No bitmap in the extras clears the pending name, so no upload starts.
			picName = "";
		}
	}

	/**
	 * 显示用户头像选择的弹出框
	 * 
	 */
	public void showAvatarPopWindow() {
		if (avatarWindow != null) {
			// Anchored to the bottom of the window's decor view so it slides up from the screen
			// edge.
			avatarWindow.showAtLocation(ModifyUserInfoActivity.this
					.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	// 修改用户头像
	private void setPicfun() {
		UserEntity mUser = AboutPreferences.getUser(mContext);
		ServerUtil mserver = new ServerUtil(ModifyUserInfoActivity.this, modifyHandler);
		RequestParams parameters = new RequestParams();
		File headImageFile = null;
		String headImgPath = "";
		if (!picName.isEmpty()) {
			try {
				headImgPath = AppConfig.AVATAR_PATH + picName;
				headImageFile = new File(headImgPath);

				parameters.put("key", mUser.getSessionKey());
				parameters.put("avatar", headImageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			mserver.updateImageProfile(parameters, mUser.getSessionKey());
		}
	}


	/**
	 * Shown after an avatar upload fails: the positive button closes the screen, the negative one
	 * keeps it open so the user can try again.
	 */
	private void ShowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// 设置dialog message
		builder.setMessage(R.string.modify_failed_whether_the_next_modification);

		// 设置dialog button
		builder.setPositiveButton(R.string.modify_exit_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(R.string.setting_bind_dialog_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog mDialog = builder.create();
		mDialog.show();
	}

	@SuppressLint("HandlerLeak")
	Handler modifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (avatarprogressDialog!=null && avatarprogressDialog.isShowing()) {
				avatarprogressDialog.dismiss();
			}

			switch (what) {
			case 4:
				// Rebuilds the same URL used in onCreate so the old image can be cleared from the
				// loader's cache and the next display fetches the new one.
				String imgurl = "http://app.example" + (ToolUtil.isHaveXiexian(mPrefs.getString("photo", "")) ? "" : "/")
						+ mPrefs.getString("photo", "");
				imageLoaderHolder.clearCacheFromeKey(imgurl);

				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.modified_dateactivity_update_succeed));
				// The same broadcast is sent after a profile update, so listeners refresh the
				// shown user info after either change.
				Intent changeInfo = new Intent("login_success_ok_show_my_info");
				ModifyUserInfoActivity.this.sendBroadcast(changeInfo);
				isModifyAvatar = true;
				if (isneededit) {
					if (isModifyInfo) {
						finish();
					} else {
						ToastUtil.showToastAndCancel(mContext,	mContext.getString(R.string.upload_other_info));
					}
				}
				break;
			case 5:
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.updateprofile_img));
				isModifyAvatar = false;
				ShowDialog();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Handles profile update replies; the callback returns true, so the Handler does not also
	 * process the message itself.
	 */
	private Handler handler = new Handler(new ModifyUserInfoHandlerCallback());

	private class ModifyUserInfoHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case 2:
				// The submitted values are stored before any finish call, so the next screen reads
				// them.
				savedata();
				ToastUtil.showToastAndCancel(ModifyUserInfoActivity.this, getString(R.string.updateprofile_success));
				isModifyInfo = true ;
				Intent changeInfo = new Intent("login_success_ok_show_my_info");
				ModifyUserInfoActivity.this.sendBroadcast(changeInfo);
				if (isneededit) {
					if (isModifyAvatar) {
						finish();
					} else {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.upload_avatar));
					}
				} else {
					// Without isneededit the screen closes right after a successful profile
					// update, even if the avatar is unchanged.
					finish() ;
				}
				break;
			case 3:
				ToastUtil.showToastAndCancel(ModifyUserInfoActivity.this, getString(R.string.updateprofile_failed));
				// Reloading the baseline from storage makes the next submit of the same form count
				// as a change, so it is sent again.
				oldname = mPrefs.getString("nickname", "");
				oldcity = mPrefs.getString("l_city", "");
				oldsign = mPrefs.getString("sign", "");
				oldsex = "1".equals(mPrefs.getString("sex", "")) ? "男"
						: "2".equals(mPrefs.getString("sex", "")) ? "女" : "";
				break;
			}
			// The shared progress dialog is closed for every reply code, including any not listed
			// above.
			infoDialog.dismiss();
			return true;
		}
	}

	class myontouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (avatarWindow != null && avatarWindow.isShowing()) {
				avatarWindow.dismiss();
			}
			HideSoftUtil.hideSoftInputView(ModifyUserInfoActivity.this);
			return false;
		}		
	}

	/**
	 * Serves both the three popup buttons and the "update avatar" text, telling them apart by view
	 * id.
	 */
	private class myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_btn:
				onTakePhoto(v);
				break;
			case R.id.photo_btn:
				onGoAlbum(v);
				break;
			case R.id.avatarCancle_btn:
				onCancel(v);
				break;
			case R.id.tv_updata_avatar:
				HideSoftUtil.hideSoftInputView(ModifyUserInfoActivity.this);
				// Third-party logins cannot change the avatar here: they get a toast and the popup
				// never opens.
				if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
					showAvatarPopWindow();
				} else {
					if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.third_logon_not_modification));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Picking one sex highlights its layout and resets the other, so exactly one is shown as
	 * selected after any click.
	 */
	private class SexOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_user_sex_nan:
				mSex = "男";
				layout_user_sex_nan.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
				layout_user_sex_nv.setBackgroundResource(R.drawable.background_user_sex_default_bg);
				break;
			case R.id.layout_user_sex_nv:
				mSex = "女";
				layout_user_sex_nan.setBackgroundResource(R.drawable.background_user_sex_default_bg);
				layout_user_sex_nv.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with the end and pause calls in onPause for analytics
		// timing.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When isneededit is true the back key is consumed (returns true) and only a toast is
		// shown, so the screen stays open; other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!isneededit) {
				finish();
				return false;
			} else {
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.upload_avatar_and_info));
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
