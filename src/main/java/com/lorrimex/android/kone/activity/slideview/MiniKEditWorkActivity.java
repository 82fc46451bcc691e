/*
 * Collects a name, description, cover image, photo set and visibility choices for one or more
 * picked songs, then hands them to an upload service and waits for its result broadcast. onCreate
 * reads the song list from the intent and builds two strings from it: a comma-joined title list
 * for the song label and a "(*)"-joined path list sent as attach. The photo grid's adapter posts
 * add and delete requests to mhandle, and the picked photos and cover come back through
 * onActivityResult. Sending runs setLocation, then updataPhoto, which starts the service and shows
 * a waiting dialog until mLoadReceiver hears success or failure. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.lorrimex.android.kone.activity.slideview;

import android.Manifest;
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
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.chat.ChatAllPhotoActivity;
import com.lorrimex.android.kone.activity.chat.SelectPictureActivity;
import com.lorrimex.android.kone.adapter.main.ThePotoAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.LocationService;
import com.lorrimex.android.kone.service.MinikWorksUploadService;
import com.lorrimex.android.kone.util.CityUtil;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑作品名称，添加图片，设置可见性，继而上传至后台。
 */
public class MiniKEditWorkActivity extends Activity {
    /**
     * Request code for SelectPictureActivity; it differs from REQUEST_CODE_LOCAL (19), which lets
     * onActivityResult tell a photo-set pick from a cover pick.
     */
    private static final int REQUEST_PICK = 10;
    /**
     * Used as the result code passed to setResult in ClosePage, not as a request code.
     */
    private static final int REQUEST_SEND_MINIK = 112;
    private SharedPreferences mPrefs;
    private CityUtil _CityUtil;

    //设置封面的textView：
    private TextView tv_modify_cover;
    //设置封面的image，可点击编辑封面，点击到ChatAllPhotoActivity
    private ImageView img_work_cover;
    //设置可见性的image
    private ImageView img_visible_to_me;
    private ImageView img_visible_to_share;

    //发布创作点击，可将作品信息打包上传。
    private TextView tv_send_work;
    private LinearLayout layout_edit_work_back;

    //名称描述都是手动编辑
    private EditText et_edit_work_name;
    private EditText et_edit_work_description;
    //只显示，不能操作。
    private TextView tv_show_minik_song;
    //图片表格，添加图片等等。
    private NoScrollableGridView gv_work_photo;

    private Context mContext;
    public static final int REQUEST_CODE_LOCAL = 19;
    /**
     * Grid data: index 0 holds a placeholder entry so the adapter's first cell can act as the add
     * button, and real photo paths start at index 1, so photoList[i] matches tempphotoList[i - 1].
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * Only the picked photo paths, with no placeholder; this is what goes to the service as
     * key_photoArray, and each new pick replaces the whole list.
     */
    private ArrayList<String> tempphotoList = new ArrayList<>();
    private ThePotoAdapter mThePotoAdapter;
    private UserEntity mUserEntity;
    /**
     * Stays empty until a cover is chosen, and is sent to the service as it stands even when
     * empty.
     */
    private String coverPhotoPath = "";
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * "1" while the visible-to-me image is unselected and "0" while it is selected; sent as
     * key_is_tome.
     */
    private String tomestatus = "1";
    /**
     * Read by mLoadReceiver on success to decide between opening the share dialog and closing the
     * page at once.
     */
    private boolean isToShare = false;
    private Dialog mDialog;
    private ArrayList<MiniKEntity> mMiniKList = new ArrayList<>();
    /**
     * Sentinel value kept when the song list is empty; InitView checks it to show a prompt instead
     * of titles.
     */
    private String selectStr = "no_select";
    private String attach = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minik_edit_work);
        mContext = this;
        _CityUtil = CityUtil.getInstance();
        mPrefs = mContext.getSharedPreferences("kone_config",
                Activity.MODE_PRIVATE);
        mUserEntity = AboutPreferences.getUser(mContext);
        //得到Intent，并获取
        Intent intent = getIntent();
        // The caller must supply key_tempList, because the size checks below use the list
        // directly.
        mMiniKList = (ArrayList<MiniKEntity>) intent.getSerializableExtra("key_tempList");

        //确定选择的音乐是哪些 并 拼接attach

        if (mMiniKList.size() == 1) {
            //只选一首的时候
            selectStr = mMiniKList.get(0).getTitle();
        } else if (mMiniKList.size() > 1) {
            //两首以上，用，连接一下。
            selectStr = mMiniKList.get(0).getTitle();
            // Titles are joined with a full-width comma, so titles A, B, C give "A，B，C".
            for (int i = 1; i < mMiniKList.size(); i++) {
                selectStr += "，" + mMiniKList.get(i).getTitle();
            }
        }
        if (mMiniKList.size() == 1) {
            //只选一首的时候
            attach = mMiniKList.get(0).getPath();
        } else if (mMiniKList.size() > 1) {
            //两首以上，用(*)连接一下。
            attach = mMiniKList.get(0).getPath();
            for (int i = 1; i < mMiniKList.size(); i++) {
                // Paths p1 and p2 give "p1(*)p2"; with an empty list attach stays "".
                attach += "(*)" + mMiniKList.get(i).getPath();
            }
        }
        // Must run after selectStr is built, because InitView reads it to fill the song label.
        InitView();
        // The loader and options are only used in onActivityResult to show the chosen cover.
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageForEmptyUri(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Paired with unregisterReceiver in onDestroy.
        initRegisterBroadCast();
        // Restores whatever SaveInfoHolder.putSaveInfo stored when the activity was last saved.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_edit_work_back = (LinearLayout) findViewById(R.id.layout_edit_work_back);
        layout_edit_work_back.setOnClickListener(new Myonclick());
        tv_modify_cover = (TextView) findViewById(R.id.tv_modify_cover);
        img_work_cover = (ImageView) findViewById(R.id.img_work_cover);
        img_work_cover.setOnClickListener(new Myonclick());
        img_visible_to_me = (ImageView) findViewById(R.id.img_visible_to_me);
        img_visible_to_me.setOnClickListener(new Myonclick());
        img_visible_to_share = (ImageView) findViewById(R.id.img_visible_to_share);
        img_visible_to_share.setOnClickListener(new Myonclick());
        tv_send_work = (TextView) findViewById(R.id.tv_send_work);
        tv_send_work.setOnClickListener(new Myonclick());
        et_edit_work_name = (EditText) findViewById(R.id.et_edit_work_name);
        et_edit_work_description = (EditText) findViewById(R.id.et_edit_work_description);
        tv_show_minik_song = (TextView) findViewById(R.id.tv_show_minik_song);
        // An empty song list leaves the sentinel, so a prompt string is shown; otherwise the
        // joined titles are shown.
        if ("no_select".equals(selectStr)) {
            tv_show_minik_song.setText(mContext.getString(R.string.minik_edit_choice_song));
        } else {
            tv_show_minik_song.setText(selectStr);
        }
        gv_work_photo = (NoScrollableGridView) findViewById(R.id.gv_work_photo);
        // Placeholder entry at index 0; the HANDLE_TO_DELETE_PHOTO branch and onActivityResult
        // both depend on it being there.
        photoList.add("为的是显示第一个添加item");
        // The adapter receives mhandle so its cells can post HANDLE_TO_ADD_PHOTO and
        // HANDLE_TO_DELETE_PHOTO messages back to this activity.
        mThePotoAdapter = new ThePotoAdapter(mhandle,mContext,photoList);
        gv_work_photo.setAdapter(mThePotoAdapter);
    }

    //处理广播的注册。
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        // 作品上传完成的广播
        filter.addAction("com.broadcast.minik_edit_ok");
        // 作品上传失败的广播
        filter.addAction("com.broadcast.minik_edit_failed");
        // Listens for the upload service's success and failure actions.
        mContext.registerReceiver(mLoadReceiver, filter);
    }

    // 处理图片的添加和删除
    Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleWhatConfig.HANDLE_TO_ADD_PHOTO:
                    //edit_tv_add_photo
                    Intent intent = new Intent(mContext, SelectPictureActivity.class);
                    startActivityForResult(intent, REQUEST_PICK);
                    break;
                case HandleWhatConfig.HANDLE_TO_DELETE_PHOTO:
                    //edit_tv_del_photo
                    int position = msg.arg1;
                    photoList.remove(position);
                    tempphotoList.remove(position - 1);
                    // The adapter gets the trimmed list so the grid redraws without the removed
                    // photo.
                    mThePotoAdapter.updateListView(photoList);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (requestCode == REQUEST_PICK) {
            // A null result keeps the current selection; a non-null one replaces it entirely.
            if (dataIntent != null) {
                photoList.clear();
                // The picker's result list becomes the new upload list, with no merge with earlier
                // picks.
                tempphotoList = (ArrayList<String>) dataIntent
                        .getSerializableExtra("intent_selected_picture");
                // The placeholder is added back after the clear so the add cell stays first.
                photoList.add("为的是显示第一个添加item");
                photoList.addAll(tempphotoList);
                mThePotoAdapter.updateListView(photoList);
            }
        }
        //处理上传封面的图片
        switch (requestCode) {
            case REQUEST_CODE_LOCAL:
                if (dataIntent != null) {
                    coverPhotoPath = dataIntent
                            .getStringExtra("photo_choose");
                    loader.displayImage("file://" + coverPhotoPath, img_work_cover, options);
                }
                break;
        }

    }

    /**
     * 获取实时位置
     */
    //得到位置，上传作品
    private void setLocation() {
        // The upload runs only once coarse location is granted, either right away or in the
        // permission callback.
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {//判断权限是否允许
            Intent intent = new Intent(mContext, LocationService.class);
            // LocationService is started but updataPhoto runs straight after without waiting for
            // it, so the city code comes from whatever Constant.AUTO_LOCATION_CITY_CODE holds at
            // that moment.
            mContext.startService(intent);
            updataPhoto();
        } else {
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    Intent intent = new Intent(mContext, LocationService.class);
                    mContext.startService(intent);
                    updataPhoto();
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    // 没有权限，就不上传。
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    //上传作品，通过服务
    private void updataPhoto() {
        //收集数据。
        String title, description;
        description = et_edit_work_description.getText().toString();
        // An empty description is replaced by a default string resource, so the service never
        // receives an empty description.
        if ("".equals(description)) {
            description = mContext.getString(R.string.minik_edit_works_miaoshu);
        }
        String citycode = "";
        // Uses the auto-located city code when it is set; otherwise the saved city name "l_city"
        // is looked up, and a lookup result of -1 falls back to "75".
        if (Constant.AUTO_LOCATION_CITY_CODE != null) {
            citycode = Constant.AUTO_LOCATION_CITY_CODE;
        } else if (Constant.AUTO_LOCATION_CITY_CODE == null) {
            // 没有定位城市代码时，用保存的城市名查找，找不到就用默认值。
            String choosecity = mPrefs.getString(
                    "l_city", "");
            int tempcode = _CityUtil.Getcitycode(choosecity);
            citycode = tempcode != -1 ? Integer.toString(tempcode)
                    : Integer.toString(75);
        }

        Intent intent = new Intent(mContext, MinikWorksUploadService.class);
        Bundle bundle = new Bundle();

        title = et_edit_work_name.getText().toString().trim();
        // An empty or whitespace-only title shows a toast and returns before the service or dialog
        // starts; the city lookup above has already run by then.
        if ("".equals(title.trim())) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_luyin_name_empty));
            return;
        }
        bundle.putString("key_works_title", title);
        bundle.putString("key_cover_photo", coverPhotoPath);
        // The photo list goes straight onto the intent while the rest goes in the bundle;
        // putExtras merges the bundle into the same extras, so the service receives all of them.
        intent.putStringArrayListExtra("key_photoArray", tempphotoList);
        bundle.putString("key_works_description", description);
        bundle.putString("key_works_attach", attach);

        // mUserEntity was loaded from AboutPreferences in onCreate.
        bundle.putString("key_session_key", mUserEntity.getSessionKey());
        bundle.putString("key_is_tome", tomestatus);
        bundle.putString("key_city_code", citycode);
        intent.putExtras(bundle);
        mContext.startService(intent);
        // The dialog is created once and reused when the user sends again after a failure.
        if (mDialog == null) {
            mDialog = DialogUtil.obtianWaitingProgressDialog(mContext,
                    mContext.getString(R.string.record_uploading));
        }
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void ClosePage() {
        Toast.makeText(mContext, mContext.getString(R.string.sharing_completed), Toast.LENGTH_SHORT).show();
        // Tells the caller the upload finished before the page closes.
        setResult(REQUEST_SEND_MINIK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it is not left on a window that is being
        // destroyed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
        //销毁广播
        unregisterReceiver(mLoadReceiver);
    }

    //点击事件处理。
    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_edit_work_back:
                    finish();
                    break;
                case R.id.img_work_cover:
                    //到本地相片的选取。
                    Intent intenlocalphoto = new Intent(mContext, ChatAllPhotoActivity.class);
                    // Marks where the photo request comes from; the chosen path returns under
                    // REQUEST_CODE_LOCAL as "photo_choose".
                    intenlocalphoto.putExtra("to_photo_from_where", 1);
                    startActivityForResult(intenlocalphoto, REQUEST_CODE_LOCAL);
                    break;
                case R.id.img_visible_to_me:
                    // Tapping toggles the selected state and keeps tomestatus in step with it.
                    if (img_visible_to_me.isSelected()) {
                        img_visible_to_me.setSelected(false);
                        tomestatus = "1";
                    } else {
                        img_visible_to_me.setSelected(true);
                        tomestatus = "0";
                    }
                    break;
                case R.id.img_visible_to_share:
                    // Only flips isToShare; nothing else reads the flag until the success
                    // broadcast arrives.
                    if (img_visible_to_share.isSelected()) {
                        img_visible_to_share.setSelected(false);
                        isToShare = false;
                    } else {
                        img_visible_to_share.setSelected(true);
                        isToShare = true;
                    }
                    break;
                case R.id.tv_send_work:
                    // Sending goes through the permission check first; updataPhoto is not called
                    // directly from here.
                    setLocation();
                    break;
            }
        }
    }

    //上传成功的广播，收到后分享或关闭页面；上传失败的广播，收到后提示并留在本页面，可以再发。
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches dismiss the waiting dialog, but only success leaves the page.
            if (intent.getAction().equals("com.broadcast.minik_edit_ok")) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (isToShare) {
                    //第三方分享。。
                    RecordEntity localRecord = (RecordEntity) intent.getSerializableExtra("broadcast_get_share_luyin_value");
                    ShareSDKHolder shareSDKHolder = new ShareSDKHolder(mContext);
                    // 在ok回调的时候，关闭本页面。
                    shareSDKHolder.SetShareCallbackListener(new MymShareCallbackListener());
                    shareSDKHolder.getRecordShareObject(localRecord).show(mContext);
                } else {
                    //关闭本页面
                    ClosePage();
                }
            } else if (intent.getAction().equals("com.broadcast.minik_edit_failed")) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // On failure the page stays open with its inputs intact, so the user can press
                // send again.
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.record_upload_error));
            }
        }
    };

    /**
     * Receives the share result and closes the page through the same path as a non-shared upload.
     */
    private class MymShareCallbackListener implements ShareSDKHolder.ShareCallbackListener {

        @Override
        public void ShareOk(RecordEntity recordEntity) {
            ClosePage();
        }
    }
}
