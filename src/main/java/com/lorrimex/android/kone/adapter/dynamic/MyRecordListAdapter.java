/*
 * Backs a list of the user's recordings, binding each RecordEntity to a row with rank, title,
 * nickname, time and a foot menu that the click handler keeps open on one row at a time. Taps go
 * to ElementClickListener, which plays, uploads, downloads or deletes the record and keeps the
 * local database, record files and this list in step. Load progress reaches the rows from a
 * receiver registered in the constructor, or through chageView; both call updateView, which finds
 * the visible row by db id and redraws it with setItemView. setListView must be called before any
 * update can show, and unregisterReceiver once the owner is done.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.user.EditWorkActivity;
import com.lorrimex.android.kone.activity.user.WorkPlayActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.dao.kfriend.RecordMusicDao;
import com.lorrimex.android.kone.holder.KoneAnimationHolder;
import com.lorrimex.android.kone.holder.LoadStatusHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.HttpLoadRecordService;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

public class MyRecordListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<RecordEntity> mRecordEntities;
    private KoneAnimationHolder mKoneAnimationHolder;
    /**
     * The entity whose foot menu was opened last; opening another row clears its flag so only one
     * menu shows.
     */
    private RecordEntity lastSelectedEntity;
    /**
     * Needed by updateView to map a record to its on-screen row; while it is null, load updates
     * are dropped.
     */
    private ListView mListView;
    private RecordMusicDao recordMusicDao;
    /**
     * Waiting dialog built on the first delete and reused for every later one.
     */
    private Dialog mDialog;
    /**
     * User read once from preferences at construction; its session key is sent with each delete
     * request.
     */
    private UserEntity mUserEntity;

    /**
     * The list is kept by reference, so removals made by the click handlers change the caller's
     * list as well. The receiver is registered at once, so each instance needs a matching
     * unregisterReceiver call.
     */
    public MyRecordListAdapter(Context context, ArrayList<RecordEntity> recordEntities) {
        mContext = context;
        mRecordEntities = recordEntities;
        mKoneAnimationHolder = new KoneAnimationHolder(context);
        recordMusicDao = new RecordMusicDao(context);
        mUserEntity = AboutPreferences.getUser(context);
        initRegisterBroadCast();
    }

    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_download_record_progress");
        // From Android 13 a runtime receiver must say whether other apps may send to it; not
        // exported limits it to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mLoadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mLoadReceiver, filter);
        }
    }

    public void setListView(ListView lvRecords) {
        this.mListView = lvRecords;
    }

    /**
     * Swaps the list reference rather than copying entries, so later removals act on the new list.
     */
    public void updateListView(ArrayList<RecordEntity> recordEntities) {
        mRecordEntities = recordEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRecordEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay with a record once an earlier entry is
        // removed.
        return position;
    }

    /**
     * Reuses the ViewHolder of a recycled row when one is given, then sets every text, listener,
     * visibility and button state again, since a recycled row still shows the record it last held.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        RecordEntity recordEntity = mRecordEntities.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.local_record_fg_item_layout, null);
            viewHolder.rankTV = (TextView) view.findViewById(R.id.local_record_listitem_ranking_tv);
            viewHolder.NameTV = (TextView) view.findViewById(R.id.local_record_music_name_tv);
            viewHolder.footRL = (RelativeLayout) view.findViewById(R.id.local_record_item_foot_operate_rl);
            viewHolder.leftRL = (RelativeLayout) view.findViewById(R.id.local_record_left_rl);
            viewHolder.local_record_listitem_arrow_iv = (ImageView) view.findViewById(R.id.local_record_listitem_arrow_iv);
            viewHolder.local_record_right_ll = (LinearLayout) view.findViewById(R.id.local_record_right_ll);
            viewHolder.bottomGapV = view.findViewById(R.id.local_record_listitem_bottom_gap_v);
            viewHolder.singerNameTV = (TextView) view.findViewById(R.id.local_record_music_property_tv);
            viewHolder.deleteLL = (LinearLayout) view.findViewById(R.id.local_record_listitem_delete_ll);
            viewHolder.uploadLL = (LinearLayout) view.findViewById(R.id.local_record_listitem_upload_ll);
            viewHolder.downloadLL = (LinearLayout) view.findViewById(R.id.local_record_listitem_down_ll);
            viewHolder.playLL = (LinearLayout) view.findViewById(R.id.local_record_listitem_play_ll);
            viewHolder.loadPB = (ProgressBar) view.findViewById(R.id.local_record_ProgressBar);
            viewHolder.cloudLogoTv = (TextView) view.findViewById(R.id.local_record_cloud_logo_tv);
            viewHolder.loadStatusTV = (TextView) view.findViewById(R.id.local_record_download_status_tv);
            viewHolder.recordTimestamp = (TextView) view.findViewById(R.id.local_record_music_timestamp);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        //设置点击监听
        ElementClickListener listener = new ElementClickListener(position);
        viewHolder.local_record_right_ll.setOnClickListener(listener);
        viewHolder.deleteLL.setOnClickListener(listener);
        viewHolder.uploadLL.setOnClickListener(listener);
        viewHolder.downloadLL.setOnClickListener(listener);
        viewHolder.leftRL.setOnClickListener(listener);
        viewHolder.playLL.setOnClickListener(listener);

        // Rank is one-based and padded to two digits below ten: position 0 shows "01.", position 8
        // "09.", position 9 "10.".
        String rankString = position + 1 + "";
        if (position < 9) {
            rankString = "0" + rankString;
        }
        viewHolder.rankTV.setText(rankString + ".");
        viewHolder.NameTV.setText(recordEntity.getTitle());
        viewHolder.singerNameTV.setText(recordEntity.getNickname());
        // add_time holds seconds; appending three zeros turns it into milliseconds, so "12"
        // becomes 12000.
        String time = ToolUtil.getTimeFull(Long.valueOf(recordEntity.getAdd_time() + "000"));
        viewHolder.recordTimestamp.setText(time);
        String kone_id = recordEntity.getId();
        String fileName = recordEntity.getLocal_name();
        if (TextUtils.isEmpty(kone_id)) {
            //本地未上传新记录
            viewHolder.cloudLogoTv.setVisibility(View.GONE);
            viewHolder.downloadLL.setVisibility(View.GONE);
            viewHolder.uploadLL.setVisibility(View.VISIBLE);
        } else {
            //该记录已经上传服务器，可以下载管理
            if (TextUtils.isEmpty(fileName)) {
                // An uploaded record with no local file name is not on the device yet, so only
                // then is download offered.
                viewHolder.downloadLL.setVisibility(View.VISIBLE);
            } else {
                viewHolder.downloadLL.setVisibility(View.GONE);
            }
            viewHolder.cloudLogoTv.setVisibility(View.VISIBLE);
            viewHolder.uploadLL.setVisibility(View.GONE);
        }
        // Recycled rows keep the previous row's load state; the next broadcast sets it again.
        viewHolder.loadStatusTV.setText("");
        viewHolder.loadPB.setVisibility(View.GONE);
        // Both buttons are enabled again here because setItemView may have grayed them out on this
        // recycled row.
        changeBtnStyle(viewHolder.downloadLL, true);
        changeBtnStyle(viewHolder.uploadLL, true);
        // The menu animation runs on every bind, so after any notifyDataSetChanged each visible
        // row's menu follows its isSelect flag.
        if (recordEntity.isSelect()) {
            viewHolder.local_record_listitem_arrow_iv.setImageResource(R.drawable.circle_arrow_up);
            //加载动画显示
            mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footRL, viewHolder.bottomGapV);
        } else {
            viewHolder.local_record_listitem_arrow_iv.setImageResource(R.drawable.circle_arrow_down);
            //加载动画隐藏
            mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footRL, viewHolder.bottomGapV);
        }
        return view;
    }

    /**
     * Caches a row's child views in the row's tag so rebinding skips the findViewById lookups.
     */
    static final class ViewHolder {
        TextView rankTV, NameTV, singerNameTV, cloudLogoTv, loadStatusTV, recordTimestamp;
        RelativeLayout footRL;
        RelativeLayout leftRL;
        ImageView local_record_listitem_arrow_iv;
        LinearLayout deleteLL, uploadLL, downloadLL, playLL, local_record_right_ll;
        ProgressBar loadPB;
        View bottomGapV;
    }

    /**
     * Handles all controls of one row; the record is read from the current list at tap time, so
     * the position must still be valid in mRecordEntities.
     */
    private class ElementClickListener implements View.OnClickListener {
        private int position;

        public ElementClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            RecordEntity recordEntity = mRecordEntities.get(position);
            switch (id) {
                // Both ends of the row toggle the menu. Opening one row closes the one opened
                // last: opening row 2 while row 0 is open leaves only row 2 selected.
                case R.id.local_record_left_rl:
                case R.id.local_record_right_ll:
                    if (recordEntity.isSelect()) {
                        recordEntity.setSelect(false);
                        notifyDataSetChanged();
                    } else {
                        if (lastSelectedEntity != null) {
                            lastSelectedEntity.setSelect(false);
                        }
                        recordEntity.setSelect(true);
                        lastSelectedEntity = recordEntity;
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.local_record_listitem_play_ll:
                    //播放
                    Intent songIntent = new Intent(mContext, WorkPlayActivity.class);
                    songIntent.putExtra("position", position);
                    ArrayList<RecordEntity> tempList = new ArrayList<>();
                    tempList.addAll(mRecordEntities);
                    songIntent.putExtra("infoList", tempList);
                    mContext.startActivity(songIntent);
                    recordEntity.setSelect(false);
                    notifyDataSetChanged();
                    break;
                case R.id.local_record_listitem_upload_ll:
                    // The local file must still exist to upload. If it is gone, the record is
                    // dropped from the database and the list, the count broadcast lets listeners
                    // refresh their record count, and the editor is not opened.
                    File file = new File(AppConfig.RECORDS_PATH + recordEntity.getLocal_name());
                    if (!FileUtil.isFileExist(file)) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.record_local_file_deleted));
                        recordMusicDao.deleteOneRecordMusic(recordEntity);
                        mRecordEntities.remove(position);
                        notifyDataSetChanged();
                        Intent intent = new Intent("broadcast_action_update_myrecord_count");
                        mContext.sendBroadcast(intent);
                        return;
                    }
                    //上传
                    Intent intent = new Intent(mContext, EditWorkActivity.class);
                    intent.putExtra("key_tempEntity", recordEntity);
                    mContext.startActivity(intent);
                    break;
                case R.id.local_record_listitem_down_ll:
                    //下载歌曲
                    intent = new Intent(mContext, HttpLoadRecordService.class);
                    //序列化制作所需要的信息
                    Bundle bundle = new Bundle();
                    // The service gets the record and load type 2; this row changes only when
                    // updateView is later called with the record's status.
                    bundle.putSerializable("key_recordentity", recordEntity);
                    bundle.putInt("key_load_type", 2);
                    intent.putExtras(bundle);
                    mContext.startService(intent);
                    recordEntity.setSelect(false);
                    notifyDataSetChanged();
                    break;
                case R.id.local_record_listitem_delete_ll:
                    // A second tap right after the first is dropped so one record is not deleted
                    // twice.
                    if (ToolUtil.isFastDoubleClick()) {
                        //防止多次删除
                        return;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.mylove_delete_music_now));
                    }
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    // The server request carries a handler with no overrides, so what follows
                    // depends only on the local database delete, not on the server reply.
                    RequestParams params = new RequestParams();
                    params.put("key", mUserEntity.getSessionKey());
                    params.put("ids", recordEntity.getId());
                    HttpGetPostUtil.get(UrlConfig.URL_DELETE_AUDIO, params, new JsonHttpResponseHandler());
                    // A positive count means the database row was removed; only then are the file
                    // and list entry removed and the count broadcast sent. The dialog is dismissed
                    // either way.
                    int result = recordMusicDao.deleteOneRecordMusic(recordEntity);
                    if (result > 0) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_success));
                        FileUtil.deleteFile(new File(AppConfig.RECORDS_PATH + recordEntity.getLocal_name()));
                        mRecordEntities.remove(position);
                        notifyDataSetChanged();
                        Intent broadIntent = new Intent("broadcast_action_update_myrecord_count");
                        mContext.sendBroadcast(broadIntent);
                        if (null != mDialog && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    } else {
                        if (null != mDialog && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_failed));
                    }
                    // On success the record is already out of the list, so this step matters on
                    // failure, where it closes the menu.
                    recordEntity.setSelect(false);
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets the owner push a load status without a broadcast; a null holder is ignored.
     */
    public void chageView(LoadStatusHolder<RecordEntity> loadStatusHolder) {
        if (null != loadStatusHolder) {
            updateView(loadStatusHolder);
        }
    }

    /**
     * Only visible rows are searched, so a record scrolled off screen gets no change here and its
     * row is drawn again by getView later.
     */
    private void updateView(LoadStatusHolder<RecordEntity> loadStatusHolder) {
        if (null != mListView) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            RecordEntity tempRecord = loadStatusHolder.t;
            RecordEntity sdCardMusic;
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                sdCardMusic = (RecordEntity) mListView.getItemAtPosition(i);
                // Records are matched by db_id because the holder's entity need not be the same
                // instance as the one in the list.
                if (tempRecord.getDb_id() == sdCardMusic.getDb_id()) {
                    // getChildAt counts from the first visible row: with row 5 first on screen and
                    // a match at 7, the view is child 2.
                    int viewPosition = i - firstVisiblePosition;
                    // Copies the server id into the adapter's own entity so the next getView shows
                    // the row as uploaded. A finished download also gets the file name the
                    // service stores, so the next getView hides the download button.
                    mRecordEntities.get(i).setId(tempRecord.getId());//同步服务器id
                    if (loadStatusHolder.isDownload && loadStatusHolder.status == 2) {
                        mRecordEntities.get(i).setLocal_name(FileUtil.getFileNameFromPath(tempRecord.getAttach()));
                    }
                    setItemView(loadStatusHolder, mListView.getChildAt(viewPosition));
                    break;
                }
            }
        }
    }

    /**
     * Stores the status on the holder's record and redraws the row's status text, progress bar and
     * the download or upload button; a status outside 1 to 4 only sets the status field.
     */
    private void setItemView(LoadStatusHolder<RecordEntity> loadStatusHolder, View view) {
        int loadStatus = loadStatusHolder.status, progress = loadStatusHolder.progress;
        boolean isDownload = loadStatusHolder.isDownload;
        RecordEntity tempRecord = loadStatusHolder.t;
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String logoString;
        if (isDownload) {//下载
            tempRecord.setDownloadStatus(loadStatus);
            switch (loadStatus) {
                // Status 1 shows the bar with progress, 3 shows it without setting progress; 1, 2
                // and 3 each gray out and disable the button so it can't be tapped again.
                case 1:
                    logoString = mContext.getString(R.string.record_donwloading);
                    viewHolder.loadStatusTV.setText(logoString);
                    viewHolder.loadPB.setVisibility(View.VISIBLE);
                    viewHolder.loadPB.setProgress(progress);
                    changeBtnStyle(viewHolder.downloadLL, false);
                    break;
                case 2:
                    logoString = mContext.getString(R.string.record_download_finish);
                    viewHolder.loadStatusTV.setText(logoString);
                    viewHolder.loadPB.setVisibility(View.GONE);
                    ToastUtil.showToastAndCancel(mContext, "《" + tempRecord.getTitle() + "》" + logoString);
                    changeBtnStyle(viewHolder.downloadLL, false);
                    break;
                case 3:
                    logoString = mContext.getString(R.string.record_wait_for_donwload);
                    viewHolder.loadPB.setVisibility(View.VISIBLE);
                    viewHolder.loadStatusTV.setText(logoString);
                    changeBtnStyle(viewHolder.downloadLL, false);
                    break;
                // Status 4 clears the text, hides the bar, toasts and enables the button again so
                // it can be tapped once more.
                case 4:
                    logoString = mContext.getString(R.string.record_download_error);
                    viewHolder.loadStatusTV.setText("");
                    viewHolder.loadPB.setVisibility(View.GONE);
                    ToastUtil.showToastAndCancel(mContext, "《" + tempRecord.getTitle() + "》" + logoString);
                    changeBtnStyle(viewHolder.downloadLL, true);
                    break;
            }
        } else {//上传
            tempRecord.setUploadStatus(loadStatus);
            switch (loadStatus) {
                case 1:
                    logoString = mContext.getString(R.string.record_uploading);
                    viewHolder.loadStatusTV.setText(logoString);
                    viewHolder.loadPB.setVisibility(View.VISIBLE);
                    viewHolder.loadPB.setProgress(progress);
                    changeBtnStyle(viewHolder.uploadLL, false);
                    break;
                case 2:
                    logoString = mContext.getString(R.string.record_upload_finish);
                    viewHolder.loadStatusTV.setText(logoString);
                    viewHolder.loadPB.setVisibility(View.GONE);
                    // A finished upload shows the cloud mark at once, before the next getView
                    // rebinds the row from the synced id.
                    viewHolder.cloudLogoTv.setVisibility(View.VISIBLE);
                    ToastUtil.showToastAndCancel(mContext, "《" + tempRecord.getTitle() + "》" + logoString);
                    changeBtnStyle(viewHolder.uploadLL, false);
                    break;
                case 3:
                    logoString = mContext.getString(R.string.record_wait_for_upload);
                    viewHolder.loadPB.setVisibility(View.VISIBLE);
                    viewHolder.loadStatusTV.setText(logoString);
                    changeBtnStyle(viewHolder.uploadLL, false);
                    break;
                case 4:
                    logoString = mContext.getString(R.string.record_upload_error);
                    viewHolder.loadStatusTV.setText("");
                    viewHolder.loadPB.setVisibility(View.GONE);
                    ToastUtil.showToastAndCancel(mContext ,"《" + tempRecord.getTitle() + "》" + logoString);
                    changeBtnStyle(viewHolder.uploadLL, true);
                    break;
            }
        }
    }

    //改变按钮状态
    private void changeBtnStyle(LinearLayout linearLayout, boolean isEnable) {
        if (isEnable) {
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            linearLayout.setBackgroundColor(Color.GRAY);
        }
        linearLayout.setEnabled(isEnable);
    }
    
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries a serialized LoadStatusHolder under "key_loadstatus"; an
            // intent without it changes nothing.
            LoadStatusHolder<RecordEntity> loadStatusHolder = (LoadStatusHolder<RecordEntity>) intent.getSerializableExtra("key_loadstatus");
            if (null != loadStatusHolder) {
                updateView(loadStatusHolder);
            }
        }
    };

    /**
     * Pairs with the registration in the constructor; Android throws IllegalArgumentException if
     * the same receiver is unregistered twice.
     */
    public void unregisterReceiver() {
        mContext.unregisterReceiver(mLoadReceiver);
    }
}
