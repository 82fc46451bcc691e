/*
 * Composes a record post from the RecordEntity passed in the intent: a description, a cover image,
 * a grid of photos and a visible-to-me flag. Sending fills in area, description and like count,
 * then hands everything to HttpLoadRecordService and shows a waiting dialog. The screen closes
 * when the service's progress broadcast arrives with a load status; the receiver registered in
 * onCreate and removed in onDestroy is what ties the service back to this screen. Photo choice
 * flows through ThePotoAdapter messages to mhandle and through activity results. These keep
 * photoList, which has an extra first entry, one position ahead of tempphotoList.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.chat.ChatAllPhotoActivity;
import com.lorrimex.android.kone.activity.chat.SelectPictureActivity;
import com.lorrimex.android.kone.adapter.main.ThePotoAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.LoadStatusHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.HttpLoadRecordService;
import com.lorrimex.android.kone.util.CityUtil;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class EditWorkActivity extends Activity
{
	private Context mContext;
	private LinearLayout layout_edit_work_back;
	private TextView tv_modify_cover;
	private TextView tv_send_work;
	private ImageView img_work_cover,img_visible_to_me;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private TextView tv_edit_work_usre_area;
	private EditText et_edit_work_description;
	private NoScrollableGridView gv_work_photo;
	private ThePotoAdapter mThePotoAdapter;
	private List<String> photoList = new ArrayList<String>();
	/**
	 * Paths the user actually selected, without the grid's first entry; this list is what is sent
	 * to the upload service.
	 */
	private ArrayList<String> tempphotoList = new ArrayList<String>();
	/**
	 * Stays empty when no cover was chosen and is passed to the service as it is.
	 */
	private String coverPhotoPath = "";
	private SharedPreferences mPrefs;
	private RecordEntity _tempEntity;
	private CityUtil _CityUtil;
	private UserEntity mUserEntity;
	/**
	 * Visibility flag sent as key_is_tome: "1" by default, "0" while img_visible_to_me is
	 * selected.
	 */
	private String tomestatus = "1";
	private Dialog mDialog;

	/**
	 * Request codes that onActivityResult uses to tell a cover choice (19) from a grid photo pick
	 * (10).
	 */
	public static final int REQUEST_CODE_LOCAL = 19;
	private static final int REQUEST_PICK = 10;

	/**
	 * Any upload progress broadcast carrying a non-null load status closes the waiting dialog and
	 * finishes the screen.
	 */
	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("broadcast_action_upload_record_progress"))
			{
				LoadStatusHolder mObject = (LoadStatusHolder) intent.getSerializableExtra("key_loadstatus");
				if(mObject != null){
					if (mDialog != null
							&& mDialog.isShowing()) {
						mDialog.dismiss();
					}
					finish();
				}
			}
		}
	};

	private void initRegisterBroadCast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_action_upload_record_progress");

		mContext.registerReceiver(mLoadReceiver, filter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_work);
		mContext = this;
		_CityUtil = CityUtil.getInstance();
		mUserEntity = AboutPreferences.getUser(mContext);
		mPrefs = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		// This entity is filled in and sent by updataPhoto, so the starting intent must supply
		// key_tempEntity.
		_tempEntity  =  (RecordEntity) getIntent().getSerializableExtra("key_tempEntity");
		InitView();
		this.loader = ImageLoader.getInstance();
		// Images are scaled exactly to the view, decoded as RGB_565 and cached in memory and on
		// disk. The loading drawable is shown while loading, for an empty URI and on failure.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_picture_loading)
		.showImageForEmptyUri(R.drawable.ic_picture_loading)
		.showImageOnFail(R.drawable.ic_picture_loading).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		initRegisterBroadCast();
	}
	private void InitView(){
		layout_edit_work_back = (LinearLayout) findViewById(R.id.layout_edit_work_back);
		layout_edit_work_back.setOnClickListener(new Myonclick());
		tv_modify_cover = (TextView)findViewById(R.id.tv_modify_cover);
		tv_modify_cover.setOnClickListener(new Myonclick());
		img_work_cover = (ImageView)findViewById(R.id.img_work_cover);
		img_visible_to_me = (ImageView)findViewById(R.id.img_visible_to_me);
		img_visible_to_me.setOnClickListener(new Myonclick());
		tv_send_work = (TextView) findViewById(R.id.tv_send_work);
		tv_send_work.setOnClickListener(new Myonclick());
		tv_edit_work_usre_area = (TextView)findViewById(R.id.tv_edit_work_usre_area);
		tv_edit_work_usre_area.setText(mPrefs.getString("l_city", ""));
		et_edit_work_description = (EditText)findViewById(R.id.et_edit_work_description);
		
		gv_work_photo = (NoScrollableGridView)findViewById(R.id.gv_work_photo);
		// Index 0 is a filler entry so the adapter can show the add tile first; real paths start
		// at index 1.
		photoList.add("为的是显示第一个添加item");
		mThePotoAdapter = new ThePotoAdapter(mhandle, mContext,photoList);
		gv_work_photo.setAdapter(mThePotoAdapter);
	}
	private class Myonclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_edit_work_back:
				finish();
				break;
			case R.id.tv_modify_cover:
				Intent ChatAllPhotoIntent = new Intent(mContext,
						ChatAllPhotoActivity.class);
				ChatAllPhotoIntent.putExtra("to_photo_from_where", 1);
				EditWorkActivity.this
				.startActivityForResult(ChatAllPhotoIntent,
						EditWorkActivity.REQUEST_CODE_LOCAL);
				break;
			case R.id.img_visible_to_me:
				// Toggles the selection state and keeps tomestatus in step with it.
				if (img_visible_to_me.isSelected()) {
					img_visible_to_me.setSelected(false);
					tomestatus = "1";
				} else {
					img_visible_to_me.setSelected(true);
					tomestatus ="0";
				}
				break;
			case R.id.tv_send_work:
				// The service is started before the dialog is shown; the dialog is created once
				// and reused on later sends.
				updataPhoto();
				if (mDialog == null) {
					mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.record_uploading));

				}
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
				break;
			default:
				break;
			}
		}	
	}
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);

	// resultCode is not consulted, and a null data intent leaves everything unchanged.
	switch (requestCode) {
	case EditWorkActivity.REQUEST_PICK: 
		if (data != null) {
			// Rebuilds the grid from the picker result, filler first and then every selected path,
			// so grid positions stay one ahead of tempphotoList.
			photoList.clear();
			tempphotoList = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			photoList.add("为的是显示第一个添加item");
			photoList.addAll(tempphotoList);
			mThePotoAdapter.updateListView(photoList);
		}
		break;
	case EditWorkActivity.REQUEST_CODE_LOCAL: // 封面
		if (data != null) {
			coverPhotoPath = data.getStringExtra("photo_choose");
			loader.displayImage("file://" + coverPhotoPath,
					img_work_cover, this.options);
		}
		break;

	}
}	
private void updataPhoto() {
	String messageString = et_edit_work_description.getText().toString();
	// An empty description is replaced by a fixed default text. It is not trimmed, so whitespace
	// alone counts as text.
	if ("".equals(messageString)) {
		messageString = "让我们一起来听";
	}
	// Area comes from the located city code when one is set. Otherwise it comes from the saved
	// city name, and 75 is used when CityUtil returns -1 for that name.
	if(Constant.AUTO_LOCATION_CITY_CODE != null){
		_tempEntity.setArea_id(Constant.AUTO_LOCATION_CITY_CODE);
	}else if(Constant.AUTO_LOCATION_CITY_CODE == null ){
		int areaid = _CityUtil.Getcitycode(mPrefs.getString("l_city", ""));
		if(areaid != -1){
			_tempEntity.setArea_id(Integer.toString(areaid));
		}else if(areaid == -1){
			_tempEntity.setArea_id(Integer.toString(75));
		}
	}
	_tempEntity.setDianzan("0");
	_tempEntity.setRecord_description(messageString);
 	
 	Intent intent = new Intent(mContext, HttpLoadRecordService.class);
	Bundle bundle = new Bundle();
	// HttpLoadRecordService reads these bundle keys and the key_photoArray extra; here
	// key_load_type is always 1.
	bundle.putString("key_session_key", mUserEntity.getSessionKey());
	bundle.putSerializable("key_recordentity", _tempEntity);
	bundle.putInt("key_load_type",1);
	bundle.putString("key_is_tome",tomestatus);
	bundle.putString("key_cover_photo",coverPhotoPath);
	intent.putExtras(bundle);
	intent.putStringArrayListExtra("key_photoArray", (ArrayList<String>) tempphotoList); 
	mContext.startService(intent);
}

/**
 * Handles adapter requests. The add message opens SelectPictureActivity for REQUEST_PICK, and the
 * delete message removes a photo from both lists.
 */
Handler mhandle = new Handler()
{
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HandleWhatConfig.HANDLE_TO_ADD_PHOTO:// 添加
			Intent i = new Intent(mContext,
					SelectPictureActivity.class);
			EditWorkActivity.this.startActivityForResult(i,
					EditWorkActivity.REQUEST_PICK);
			break;
		case HandleWhatConfig.HANDLE_TO_DELETE_PHOTO:
			// arg1 is a grid position, and tempphotoList lacks the filler entry. So grid position
			// 2 removes photoList[2] and tempphotoList[1].
			int position = msg.arg1;
			photoList.remove(position);
			tempphotoList.remove(position - 1);
			mThePotoAdapter.updateListView(photoList);

			break;
		default:
			break;
		}
	}
};
@Override
protected void onDestroy() {
	super.onDestroy();
	// Pairs with initRegisterBroadCast in onCreate, so the receiver lives exactly as long as the
	// screen.
	this.unregisterReceiver(this.mLoadReceiver);
}
}
