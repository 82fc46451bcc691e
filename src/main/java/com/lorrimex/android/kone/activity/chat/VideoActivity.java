/*
 * Lists video files in a ListView once the app can read external storage. The list comes either
 * from a fresh FetchVideo scan or from the copy kept on KoneApplication, chosen by the
 * "have_scan_video" boolean preference, and a new VideoListAdapter is built over it each time. A
 * title-bar row closes the screen, and a text view opens ScanVideoFileActivity for a result; when
 * that returns under REQUEST_CODE_SCAN_MP4, the list is reloaded from the application and the
 * adapter rebuilt. Saved state is handed to SaveInfoHolder in both directions.
 */
package com.lorrimex.android.kone.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.chat.VideoListAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.InitentConfig;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.chat.VideoInfo;
import com.lorrimex.android.kone.util.FetchVideo;

import java.util.ArrayList;
import java.util.List;

// 显示视频文件的页面
public class VideoActivity extends Activity {

    /**
     * Starts empty so the field is non-null before InitData runs; later it is replaced as a whole,
     * never appended to.
     */
    private List<VideoInfo> mVideoInfoList = new ArrayList<>();

    private ListView lv_chatmp4_listview;
    private LinearLayout layout_video_title_back_ll;
    private TextView tv_to_saomiao;

    private Context mContext;
    private VideoListAdapter adapter;
    private KoneApplication _KoneApplication;

    @Override
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);
        setContentView(R.layout.picvidlayout);
        mContext = this;

        _KoneApplication = (KoneApplication) this.getApplication();

        lv_chatmp4_listview = (ListView) this.findViewById(R.id.lv_chatmp4_listview);
        layout_video_title_back_ll = (LinearLayout) this.findViewById(R.id.layout_video_title_back_ll);
        tv_to_saomiao = (TextView) this.findViewById(R.id.tv_to_saomiao);

        // One listener class serves both views and dispatches on the clicked view's id.
        layout_video_title_back_ll.setOnClickListener(new Myonclick());
        tv_to_saomiao.setOnClickListener(new Myonclick());
        // Loading waits on storage permission, so it may happen later inside the permission
        // callback rather than during onCreate.
        setStorageVideo();

        // On a first launch this bundle is null; it is non-null only when the activity is
        // recreated.
        SaveInfoHolder.getSaveInfo(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the getSaveInfo call in onCreate, which receives this bundle when the
        // activity is recreated.
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void setStorageVideo(){
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            InitData();
        } else {
            String[] mPermissionList = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    InitData();
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                }
            }, mPermissionList);
        }
    }

    private void InitData(){

        // When the flag is unset, a scan runs here and its result is stored on the application;
        // when set, the application's list is reused without scanning.
        if (!AboutPreferences.getBooleanPreference("have_scan_video")){
            mVideoInfoList = FetchVideo.fetch(this);
            _KoneApplication.setmVideoInfo(mVideoInfoList);
        }else {
            mVideoInfoList = _KoneApplication.getmVideoInfo();
        }

        adapter = new VideoListAdapter(this,mVideoInfoList);
        lv_chatmp4_listview.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancelled scan, triggers the reload from the application.
        if (requestCode == InitentConfig.REQUEST_CODE_SCAN_MP4){
            mVideoInfoList = new ArrayList<>();
            mVideoInfoList = _KoneApplication.getmVideoInfo();
            adapter = new VideoListAdapter(this,mVideoInfoList);
            lv_chatmp4_listview.setAdapter(adapter);
        }
    }

    private class Myonclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.layout_video_title_back_ll:
                    finish();
                    break;
                case R.id.tv_to_saomiao:
                    Intent intent = new Intent(mContext,ScanVideoFileActivity.class);
                    // The request code must match the check in onActivityResult, or the list will
                    // not refresh after scanning.
                    VideoActivity.this.startActivityForResult(intent,InitentConfig.REQUEST_CODE_SCAN_MP4);
                    break;
            }
        }
    }
}
