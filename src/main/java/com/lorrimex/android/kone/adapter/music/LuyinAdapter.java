/*
 * Lists songs that have recordings, with a number, a title split into name and tag, and the
 * singer, and colours the songs marked as pressed in red. Tapping the left area starts an FTP
 * download of that recording through FTPDownloadRecordManager. Tapping the right area uploads it
 * for the logged-in user, either as a transmission or through LuyinHolder. Download progress and
 * the upload notice are reported to the Handler supplied by the caller, so that Handler must know
 * the message codes these classes send.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.FTPDownloadRecordManager;
import com.lorrimex.android.kone.holder.LuyinHolder;
import com.lorrimex.android.kone.model.kfriend.VODRecordEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class LuyinAdapter extends BaseAdapter {

    /**
     * The constructor and updateListView keep the caller's list itself rather than a copy.
     */
    private List<SongEntity> mSongEntityList = new ArrayList<SongEntity>();

    private Context mContext;
    /** 工具类，用于填充页面布局 */
    private LayoutInflater _inflater;

    /**
     * This Handler is owned by the caller and receives both the download manager's messages and
     * HANDLE_WHAT_SEND_LUYIN after an upload.
     */
    private Handler mHandler;

    public LuyinAdapter(Context context, Handler handler,
                        List<SongEntity> songEntityList) {
        this.mContext = context;
        this.mHandler = handler;
        this.mSongEntityList = songEntityList;
    }

    public void updateListView(List<SongEntity> songInfoList) {
        this.mSongEntityList = songInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 通过ViewHolder重新刷新列表的时候减少findViewById的低效次数

        SongEntity songInfo = mSongEntityList.get(position);
        ViewHolder viewHolder = null;
        // The inflater is taken from the parent's context and not from mContext, and it is created
        // only when a new row is inflated.
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = (View) _inflater.inflate(
                    R.layout.adapter_luyin_item, null);

            viewHolder = new ViewHolder();

            viewHolder.tv_song_top_number = (TextView) convertView
                    .findViewById(R.id.tv_song_top_number);
            viewHolder.tv_top_music_name = (TextView) convertView
                    .findViewById(R.id.tv_top_music_name);
            viewHolder.imgbtn_song_cloud = (ImageView) convertView
                    .findViewById(R.id.imgbtn_song_cloud);
            viewHolder.tv_song_biaoqian = (TextView) convertView
                    .findViewById(R.id.tv_song_biaoqian);
            viewHolder.tv_top_singername = (TextView) convertView
                    .findViewById(R.id.tv_top_singername);
            viewHolder.layout_song_top_left_button = (RelativeLayout) convertView
                    .findViewById(R.id.layout_song_top_left_button);
            viewHolder.layout_song_top_right_button = (LinearLayout) convertView
                    .findViewById(R.id.layout_song_top_right_button);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 复用的条目也要绑定当前位置
        View.OnClickListener listener = new ElementClickListener(position);

        viewHolder.layout_song_top_left_button.setOnClickListener(listener);
        viewHolder.layout_song_top_right_button.setOnClickListener(listener);
        viewHolder.imgbtn_song_cloud.setOnClickListener(listener);

        // Row numbers start at 1, so position 0 shows "1".
        String songNumberStr = (position + 1) + "";
        viewHolder.tv_song_top_number.setText(songNumberStr);
        String songTitle = songInfo.getTitle();
        // A title that has both brackets is split into a name and a tag. For example "Song (Live)"
        // shows "Song " as the name and "Live" in the tag view, and a title without brackets hides
        // the tag view.
        if (songTitle.contains("(") && songTitle.contains(")")) {
            viewHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
            String[] nameArray = songTitle.split("\\(", -1);
            String[] nameArray2 = nameArray[1].split("\\)", -1);
            viewHolder.tv_top_music_name.setText(nameArray[0]);
            viewHolder.tv_song_biaoqian.setText(nameArray2[0]);

        } else {
            viewHolder.tv_song_biaoqian.setVisibility(View.GONE);
            viewHolder.tv_top_music_name.setText(songTitle);
        }

        String singerName = songInfo.getSinger();
        viewHolder.tv_top_singername.setText(singerName);
        // Songs that are not pressed use black text with a grey singer name, and pressed songs
        // show all three texts in red.
        if (!songInfo.getPressed()) {
            viewHolder.tv_song_top_number.setTextColor(Color.BLACK);
            viewHolder.tv_top_music_name.setTextColor(Color.BLACK);
            viewHolder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (songInfo.getPressed()) {
            viewHolder.tv_song_top_number.setTextColor(Color.RED);
            viewHolder.tv_top_music_name.setTextColor(Color.RED);
            viewHolder.tv_top_singername.setTextColor(Color.RED);
        }

        return convertView;
    }

    class ElementClickListener implements View.OnClickListener {

        private int position;

        public ElementClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            final SongEntity song = mSongEntityList.get(position);
            // The session key stays empty unless a logged-in user supplies one.
            String mSessionKey = "";

            switch (id) {
                case R.id.layout_song_top_left_button:// 从包房FTP下载录音到本地录音库
                    // The download record carries only the title and singer, and the position
                    // passed with it lets the Handler match the progress messages to a row.
                    VODRecordEntity record = new VODRecordEntity();
                    record.setName(song.getTitle());
                    record.setSinger(song.getSinger());
                    FTPDownloadRecordManager manager = new FTPDownloadRecordManager(mContext);
                    manager.setHandler(mHandler);
                    manager.startDownload(position, record);
                    break;
                case R.id.layout_song_top_right_button:
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    // The upload needs the user's session key. Without a user only a not-logged-in
                    // toast is shown.
                    UserEntity user = AboutPreferences
                            .getUser(mContext);
                    if (user != null) {
                        mSessionKey = user.getSessionKey();
                        notifyDataSetChanged();
                        /*处理提交选中的歌曲*/
                        if (AppConfig.IS_GETUI_4G_MODE) {
                            GetuiHolder.showTransmission(mContext,
                                    GetuiOperateHolder.LuyinInfoJsonString(mContext, "UPLOAD_REC", mSessionKey, song.getSong_id(), song.getTitle(), song.getSinger()), null);
                        } else {
                            new LuyinHolder(mContext, song, mSessionKey);
                        }
                        // The caller's Handler is told that an upload was sent after the
                        // transmission or the LuyinHolder has been started.
                        Message msg = new Message();
                        msg.what = HandleWhatConfig.HANDLE_WHAT_SEND_LUYIN;
                        mHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_not_login));
                    }
                    break;
            }
        }
    }

    /**
     * Caches the seven views looked up once per inflated row.
     */
    static class ViewHolder {

        private TextView tv_song_top_number;
        private TextView tv_top_music_name;
        private TextView tv_top_singername;
        private TextView tv_song_biaoqian;
        private ImageView imgbtn_song_cloud;
        private RelativeLayout layout_song_top_left_button;
        private LinearLayout layout_song_top_right_button;

    }

}
