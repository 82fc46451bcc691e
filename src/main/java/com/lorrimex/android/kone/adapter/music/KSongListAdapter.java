/*
 * Shows a ranked song list in which each row has a number, a title with an optional bracketed tag,
 * the singer and an expandable action footer. getView binds each row and attaches one
 * ElementClickListener that holds the row position. The listener branches on the clicked view's ID
 * to toggle the footer, queue the song, favorite it, share it or open search. A song is queued
 * either as a push message in 4G mode or through KTVControlHolder, and queuing sets the entity's
 * pressed flag, which colours the row red. Removing a favorite shows a progress dialog and calls
 * ServerUtil with deleteHandler. Its callback then removes the row, lowers the stored favorite
 * count and broadcasts the new list size.
 */
package com.lorrimex.android.kone.adapter.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lorrimex.android.kone.activity.music.KMusicSearchActivity;
import com.lorrimex.android.kone.activity.user.LoginActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.KTVControlHolder;
import com.lorrimex.android.kone.holder.KoneAnimationHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: KSongListAdapter
 * @Description: K歌歌曲列表的适配器
 */
public class KSongListAdapter extends BaseAdapter {
    private static final int requestCodeBindRoom = 1;

    private List<SongEntity> mSongEntities = new ArrayList<SongEntity>();
    private Context mContext;

    /**
     * Used only to paint the rank numbers of the first three rows.
     */
    private int redColor = Color.rgb(255, 0, 0);
    private int blackColor = Color.BLACK;
    private int orangeColor = Color.rgb(255, 121, 5);
    private int yellowColor = Color.rgb(255, 188, 15);

    /**
     * When true, only row 0 shows the search entry layout.
     */
    private boolean isneedSearch;
    private ShareSDKHolder mShare;
    /**
     * The entity whose footer was last opened through the arrow; it is collapsed when another
     * row's arrow opens that row.
     */
    private SongEntity lastSelectedEntity;

    private KoneAnimationHolder mKoneAnimationHolder;
    private KTVControlHolder mKtvControlHolder;
    /**
     * Holds "pre_main_favorite_count", which is reduced by one after each successful favorite
     * deletion.
     */
    private SharedPreferences spf;

    /**
     * Created in deleteLoveSong and dismissed by DeleteHanderCallback when the server result
     * arrives.
     */
    private Dialog progressDialog;

    public KSongListAdapter(Context mContext, List<SongEntity> orderList, boolean isneedSearch) {
        this.mContext = mContext;
        this.mSongEntities = orderList;
        this.isneedSearch = isneedSearch;

        mShare = new ShareSDKHolder(mContext);
        mKoneAnimationHolder = new KoneAnimationHolder(mContext);
        mKtvControlHolder = new KTVControlHolder(mContext);
        spf = mContext.getSharedPreferences("kone_config", 0);
    }

    public void updateListView(List<SongEntity> mSongEntities) {
        this.mSongEntities = mSongEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;// 优化listviwe加载过程
        SongEntity entity = mSongEntities.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent gives the root its list layout params, while false leaves
            // attaching to the ListView, whose addView throws if the inflater attaches.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.singer_personal_listitem_layout, parent, false);// 这里一定要false
            viewHolder.rankTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_ranking_tv);
            viewHolder.arrowIV = (ImageView) convertView.findViewById(R.id.singer_personal_listitem_arrow_iv);
            viewHolder.NameTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_music_name_tv);
            viewHolder.singerNameAndClassTV = (TextView) convertView
                    .findViewById(R.id.singer_personal_listitem_singername_property_tv);
            viewHolder.footLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_item_foot_operate_ll);
            viewHolder.leftRL = (RelativeLayout) convertView.findViewById(R.id.singer_persional_listitem_left_rl);
            viewHolder.arrowLL = (LinearLayout) convertView.findViewById(R.id.singer_personal_listitem_right_ll);
            viewHolder.likeLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_like_ll);
            viewHolder.priorLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_prior_ll);
            viewHolder.shareLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_share_ll);
            viewHolder.bottomGapV = convertView.findViewById(R.id.singer_persional_listitem_bottom_gap_v);

            viewHolder.layout_find_singer = (LinearLayout) convertView.findViewById(R.id.layout_find_singer);
            // Hidden once at inflation and never shown again in this adapter, so recycled rows
            // keep it hidden.
            viewHolder.layout_find_singer.setVisibility(View.GONE);

            viewHolder.layout_search_singerormusic = (LinearLayout) convertView
                    .findViewById(R.id.layout_search_singerormusic);
            viewHolder.tv_search_singerormusic = (TextView) convertView.findViewById(R.id.tv_search_singerormusic);

            viewHolder.layout_song_list_item = (RelativeLayout) convertView.findViewById(R.id.layout_song_list_item);
            viewHolder.imgbtn_song_cloud = (ImageView) convertView.findViewById(R.id.imgbtn_song_cloud);
            viewHolder.tv_song_biaoqian = (TextView) convertView.findViewById(R.id.tv_song_biaoqian);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A fresh listener is made on every bind so a recycled view's clicks resolve to the
        // position it now shows, not the one it was inflated for.
        ElementClickListener elementClickListener = new ElementClickListener(position);

        viewHolder.arrowLL.setOnClickListener(elementClickListener);
        viewHolder.likeLL.setOnClickListener(elementClickListener);
        viewHolder.priorLL.setOnClickListener(elementClickListener);
        viewHolder.shareLL.setOnClickListener(elementClickListener);
        viewHolder.leftRL.setOnClickListener(elementClickListener);
        viewHolder.imgbtn_song_cloud.setOnClickListener(elementClickListener);

        // The rank is 1-based, for example position 0 shows "1".
        String indexNo = (position + 1) + "";

        viewHolder.rankTV.setText(indexNo);

        String songtitle = entity.getTitle();
        // Example "Song(Live)": splitting on "(" gives ["Song","Live)"] and splitting the second
        // part on ")" gives ["Live",""], so the name is "Song" and the tag is "Live". Limit -1
        // keeps trailing empty pieces, and because "(" is present title[1] always exists.
        if (songtitle.contains("(") && songtitle.contains(")")) {
            viewHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
            String[] title = songtitle.split("\\(", -1);
            String[] tag = title[1].split("\\)", -1);

            viewHolder.NameTV.setText(title[0]);
            viewHolder.tv_song_biaoqian.setText(tag[0]);

        } else {
            viewHolder.tv_song_biaoqian.setVisibility(View.GONE);
            viewHolder.NameTV.setText(songtitle);
        }
        final String singerNameAndClass = entity.getSinger();

        viewHolder.singerNameAndClassTV.setText(singerNameAndClass);

        // Rows already queued in this list (pressed) are all red; other rows use a black name and
        // a grey singer line.
        if (!entity.getPressed()) {
            viewHolder.rankTV.setTextColor(blackColor);
            viewHolder.NameTV.setTextColor(Color.BLACK);
            viewHolder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (entity.getPressed()) {
            viewHolder.rankTV.setTextColor(Color.RED);
            viewHolder.NameTV.setTextColor(Color.RED);
            viewHolder.singerNameAndClassTV.setTextColor(Color.RED);
        }

        // Runs after the pressed colouring, so ranks 1 to 3 are red whether or not the row is
        // pressed.
        if (position == 0) {
            viewHolder.rankTV.setTextColor(redColor);
        } else if (position == 1) {
            viewHolder.rankTV.setTextColor(redColor);
        } else if (position == 2) {
            viewHolder.rankTV.setTextColor(redColor);
        }

        // The search entry shows only on the first row and only when isneedSearch is set; other
        // cases hide it so recycled rows do not keep it.
        if (isneedSearch) {
            if (position == 0) {
                viewHolder.layout_search_singerormusic.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layout_search_singerormusic.setVisibility(View.GONE);
            }
        } else {
            viewHolder.layout_search_singerormusic.setVisibility(View.GONE);
        }

        // Attached even while the layout is hidden, so it only takes effect on the visible first
        // row.
        viewHolder.layout_search_singerormusic.setOnClickListener(elementClickListener);

        // Selection state sets the arrow and runs the show or hide animation on every bind, so a
        // recycled view follows its current entity's state.
        if (entity.isSelect()) {
            viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
            mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL, viewHolder.bottomGapV);
        } else {
            viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
            mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL, viewHolder.bottomGapV);
        }
        return convertView;
    }

    /**
     * @Description: 列表条目内各元素的点击事件
     */
    class ElementClickListener implements View.OnClickListener {

        /**
         * Fixed when the row is bound; the entity is looked up again from mSongEntities when the
         * click arrives.
         */
        private int position;

        public ElementClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Each ID branch below ends with return, so one click runs at most one action.
            int id = v.getId();
            final SongEntity entity = mSongEntities.get(position);

            // 删除
            if (id == R.id.singer_persional_listitem_delete_ll) {
                // Collapses the row and then asks the server to delete the favorite at this
                // position.
                entity.setSelect(false);
                deleteLoveSong(entity.getSong_id(), position);
                return;
            }
            // 右上角点击
            if (id == R.id.singer_personal_listitem_right_ll) {
                // Tapping an open row closes it; otherwise the previously opened row is closed and
                // this one opened, and notifyDataSetChanged rebinds to play the animations.
                if (entity.isSelect()) {
                    entity.setSelect(false);
                    notifyDataSetChanged();
                } else {
                    if (lastSelectedEntity != null) {
                        lastSelectedEntity.setSelect(false);
                    }
                    entity.setSelect(true);
                    lastSelectedEntity = entity;
                    notifyDataSetChanged();
                }
                return;
            }
            // 左侧内容点击
            if (id == R.id.singer_persional_listitem_left_rl) {
                // isFastDoubleClick drops a repeated tap so the song is not queued twice.
                if (ToolUtil.isFastDoubleClick()) { // 防止重复点击
                    return;
                }
                // With no bound room, a bind dialog is shown and nothing is queued.
                if (!AppConfig.IS_BIND) {
                    BindIntoHodler mBindIntoHodler = new BindIntoHodler(mContext);
                    mBindIntoHodler.showDialog();
                } else {
                    // Marking the row pressed before queuing turns it red on the rebind that
                    // follows.
                    if (!entity.getPressed()) {
                        entity.setPressed(true);
                    }
                    notifyDataSetChanged();

                    // In 4G mode the "ADD" command travels as a JSON push message; otherwise
                    // KTVControlHolder adds the song to the order list directly.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        String messageStr = GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD", entity.getSong_id());
                        GetuiHolder.showTransmission(mContext, messageStr, null);
                    } else {
                        mKtvControlHolder.AddSongToOrderList(entity);
                    }

                }
                return;
            }
            // 喜欢
            if (id == R.id.singer_persional_listitem_like_ll) {
                if (ToolUtil.isFastDoubleClick()) { // 防止重复点击
                    return;
                }
                UserEntity logUser = AboutPreferences.getUser(mContext);
                // A user counts as logged in only when the stored entity exists and its user ID is
                // non-empty.
                if (logUser != null && !"".equals(logUser.getUserId())) {
                    Intent updateIntent = new Intent(mContext, UpdateService.class);
                    updateIntent.putExtra("songNumber", entity.getSong_id());
                    // UpdateService receives the song ID and update code 4100, and the toast is
                    // shown right after the service is started.
                    updateIntent.putExtra("update", 4100);
                    mContext.startService(updateIntent);

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_favorite_suc));

                    // 点击完收藏之后，把当前条目转换成未选择状态
                    entity.setSelect(false);

                    notifyDataSetChanged();
                } else {
                    // Without a login, LoginActivity opens with loginType 8215 and nothing is
                    // favorited.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("loginType", 8215);
                    mContext.startActivity(intent);
                }
                return;
            }

            // 优先点播
            if (id == R.id.singer_persional_listitem_prior_ll) {
                if (ToolUtil.isFastDoubleClick()) { // 防止重复点击
                    return;
                }
                // Same bind check as the plain add, but this branch sends "INSERT" or calls
                // InsertSongToOrderList instead of add.
                if (!AppConfig.IS_BIND) {

                    BindIntoHodler mBindIntoHodler = new BindIntoHodler(mContext);
                    mBindIntoHodler.showDialog();

                } else {
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        String messageStr = GetuiOperateHolder.ToGeTuiJsonString(mContext, "INSERT", entity.getSong_id());
                        GetuiHolder.showTransmission(mContext, messageStr, null);
                    } else {
                        mKtvControlHolder.InsertSongToOrderList(entity);
                    }

                    // 点歌结束后，把当前条目转换成未选择状态
                    entity.setSelect(false);
                    if (!entity.getPressed()) {
                        entity.setPressed(true);
                    }
                    notifyDataSetChanged();
                }
                return;
            }

            // 检索
            if (id == R.id.layout_search_singerormusic) {
                // Opens KMusicSearchActivity, reached only from the search entry on row 0.
                Intent searchintent = new Intent(mContext, KMusicSearchActivity.class);
                mContext.startActivity(searchintent);
                return;
            }

            // 点歌云接口 点歌
            if (id == R.id.imgbtn_song_cloud) {
                // The cloud button does the same as tapping the left content: bind check, mark
                // pressed, then "ADD" by push or by KTVControlHolder.
                if (ToolUtil.isFastDoubleClick()) { // 防止重复点击
                    return;
                }
                if (!AppConfig.IS_BIND) {
                    BindIntoHodler mBindIntoHodler = new BindIntoHodler(mContext);
                    mBindIntoHodler.showDialog();
                } else {
                    if (!entity.getPressed()) {
                        entity.setPressed(true);
                    }
                    notifyDataSetChanged();
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        String messageStr = GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD", entity.getSong_id());
                        GetuiHolder.showTransmission(mContext, messageStr, null);
                    } else {
                        mKtvControlHolder.AddSongToOrderList(entity);
                    }
                }
                return;
            }

            // 分享
            if (id == R.id.singer_persional_listitem_share_ll) {

                // Builds a share object from the song title and shows it, then collapses the row.
                mShare.getSongShareObject(entity.getTitle()).show(mContext);
                // 点击完分享后，把当前条目转换成未选择状态
                entity.setSelect(false);
                notifyDataSetChanged();
                return;
            }
        }
    }

    private void deleteLoveSong(String song_id, final int position) {
        // The dialog is created before the request so the result callback can dismiss it.
        progressDialog = progressDialog(mContext.getString(R.string.mylove_delete_music_now));
        progressDialog.show();
        deleteOneLoveSongsToService(song_id, position);
    }

    /**
     * 弹出进度条对话框
     *
     * @param message
     * @return
     */
    public Dialog progressDialog(String message) {
        BaseProgressDialog dialog = new BaseProgressDialog(mContext, message);
        return dialog;
    }

    /**
     * Returns at once when no user is logged in; otherwise sends the session key, song ID and row
     * position to ServerUtil with deleteHandler for the reply.
     */
    private void deleteOneLoveSongsToService(String song_id, int position) {
        UserEntity logUser = AboutPreferences.getUser(mContext);
        if (logUser == null || "".equals(logUser.getUserId())) {
            return;
        }
        new ServerUtil(mContext, deleteHandler).deleteCollect(logUser.getSessionKey(), song_id, position);
    }

    /**
     * 删除一首歌曲的结果处理
     */
    private Handler deleteHandler = new Handler(new DeleteHanderCallback());

    private class DeleteHanderCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // The dialog is closed first so it goes away whatever the result.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String info = "";
            int resCode = msg.what;
            // The row to remove comes back in arg1 of the reply message.
            int position = msg.arg1;

            // A negative what means failure and leaves the list unchanged; zero or more means the
            // deletion succeeded.
            if (resCode < 0) { // 删除失败
                info = mContext.getString(R.string.fav_delete_failed);
                ToastUtil.showToastAndCancel(mContext, info);
            } else if (resCode >= 0) {

                // Removes by index, so the position must still match this row in mSongEntities.
                mSongEntities.remove(position);

                // Reduces the stored count by one, counting from 0 when the key is absent.
                int curfavCount = spf.getInt("pre_main_favorite_count", 0);
                curfavCount -= 1;
                SharedPreferences.Editor editor = spf.edit();
                editor.putInt("pre_main_favorite_count", curfavCount);
                editor.commit();

                Intent intent = new Intent("com.ycsoft.kone.db_operate_favorite_song_count_update");
                // The broadcast carries the list size after removal, not the stored counter.
                intent.putExtra("favoriteCount", mSongEntities.size());
                mContext.sendBroadcast(intent);

                info = mContext.getString(R.string.fav_delete_success);
                ToastUtil.showToastAndCancel(mContext, info);
            }

            // Refreshes in both the failure and success cases.
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    final static class ViewHolder {
        TextView rankTV;
        ImageView arrowIV;
        TextView NameTV;
        TextView singerNameAndClassTV;
        LinearLayout likeLL;
        LinearLayout priorLL;
        LinearLayout shareLL;
        LinearLayout footLL;
        LinearLayout arrowLL;
        LinearLayout deleteLL;
        RelativeLayout leftRL;
        LinearLayout layout_find_singer;
        LinearLayout layout_search_singerormusic;
        TextView tv_search_singerormusic;

        RelativeLayout layout_song_list_item;
        ImageView imgbtn_song_cloud;
        TextView tv_song_biaoqian;

        View bottomGapV;

    }
}
