/*
 * Shows the user's favourite songs as a numbered list in which one row at a time can open a footer
 * of actions: order, priority order, delete, share and find singer. Every tap goes through
 * ElementClickListener, which changes flags on the SongEntity and calls notifyDataSetChanged so
 * that getView redraws the rows from those flags. Deleting a row looks up a collection id in
 * listMap by song id, shows a progress dialog and asks ServerUtil to delete it. The reply comes
 * back through deleteHandler to DeleteHanderCallback, which removes the row, updates the stored
 * favourite count and sends a broadcast. Ordering is pushed as a transmission when
 * AppConfig.IS_GETUI_4G_MODE is set, and otherwise goes through KTVControlHolder.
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
import com.lorrimex.android.kone.activity.music.SingerPersonalActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.KTVControlHolder;
import com.lorrimex.android.kone.holder.KoneAnimationHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveListAdapter extends BaseAdapter {

    /**
     * The constructor and updateListView replace this list with the caller's list, so
     * DeleteHanderCallback removes rows from the caller's list object.
     */
    private List<SongEntity> mSongEntities = new ArrayList<SongEntity>();

    private Context mContext;
    private ShareSDKHolder mShare;
    private KTVControlHolder mKtvControlHolder;
    /**
     * Remembers the expanded row so that opening another row can close it first, which keeps at
     * most one footer open through the arrow button.
     */
    private SongEntity lastSelectedEntity;
    /**
     * Holds the dialog from the most recent delete so that the early returns and the server
     * callback can close it.
     */
    private Dialog progressDialog;
    /**
     * Maps a song id to its collection id, which the delete request needs. It stays empty until
     * updatMap is called, and until then a delete finds no id.
     */
    Map<String, String> listMap = new HashMap<String, String>();

    private static final int requestCodeBindRoom = 1;

    private int redColor = Color.rgb(255, 0, 0);
    private int blackColor = Color.rgb(0, 0, 0);
    private int orangeColor = Color.rgb(255, 121, 5);
    private int yellowColor = Color.rgb(255, 188, 15);

    private SharedPreferences spf;

    private KoneAnimationHolder mKoneAnimationHolder;

    /**
     * The callback runs on the thread that created this adapter, which is the thread ServerUtil's
     * result messages are delivered to.
     */
    private Handler deleteHandler = new Handler(new DeleteHanderCallback());

    /**
     * Reads and writes the favourite counter in the private preferences file named here, which
     * DeleteHanderCallback updates after each successful delete.
     */
    public LoveListAdapter(Context context, List<SongEntity> songEntities) {
        this.mContext = context;
        this.mSongEntities = songEntities;
        mShare = new ShareSDKHolder(mContext);
        mKtvControlHolder = new KTVControlHolder(mContext);
        mKoneAnimationHolder = new KoneAnimationHolder(mContext);
        spf = context.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
    }

    /**
     * The list is swapped by reference and the rows are redrawn. Any lastSelectedEntity from the
     * old list keeps its select flag.
     */
    public void updateListView(List<SongEntity> list) {
        this.mSongEntities = list;
        notifyDataSetChanged();
    }

    /**
     * The map is not copied and no redraw happens, because the map only matters when a delete is
     * tapped.
     */
    public void updatMap(Map<String, String> mapList) {
        this.listMap = mapList;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's data is read first so that both the new-row and the recycled-row paths bind
        // the same entity.
        final SongEntity songEntity = mSongEntities.get(position);
        ViewHolder viewHolder = null;

        // A new row is inflated and its views are cached in a ViewHolder tag, while a recycled row
        // reuses that tag and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mylove_listitem_layout, parent, false);
            viewHolder.rankTV = (TextView) convertView
                    .findViewById(R.id.singer_personal_listitem_ranking_tv);
            viewHolder.arrowIV = (ImageView) convertView
                    .findViewById(R.id.singer_personal_listitem_arrow_iv);
            viewHolder.NameTV = (TextView) convertView
                    .findViewById(R.id.singer_personal_listitem_music_name_tv);
            viewHolder.singerNameAndClassTV = (TextView) convertView
                    .findViewById(R.id.singer_personal_listitem_singername_property_tv);
            viewHolder.footLL = (LinearLayout) convertView
                    .findViewById(R.id.singer_persional_item_foot_operate_ll);
            viewHolder.leftRL = (RelativeLayout) convertView
                    .findViewById(R.id.singer_persional_listitem_left_rl);
            viewHolder.arrowLL = (LinearLayout) convertView
                    .findViewById(R.id.singer_personal_listitem_right_ll);
            viewHolder.deleteLL = (LinearLayout) convertView
                    .findViewById(R.id.singer_persional_listitem_delete_ll);
            viewHolder.priorLL = (LinearLayout) convertView
                    .findViewById(R.id.singer_persional_listitem_prior_ll);
            viewHolder.shareLL = (LinearLayout) convertView
                    .findViewById(R.id.singer_persional_listitem_share_ll);
            viewHolder.bottomGapV = (View) convertView
                    .findViewById(R.id.singer_persional_listitem_bottom_gap_v);
            viewHolder.layout_find_singer=(LinearLayout) convertView.findViewById(R.id.layout_find_singer);
            // The find-singer entry is made visible only when a row is first inflated, and
            // recycled rows keep that state.
            viewHolder.layout_find_singer.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new listener is created for each bind so that a recycled row acts on its current
        // position and not on the position it was inflated for.
        View.OnClickListener listener = new ElementClickListener(position);

        viewHolder.arrowLL.setOnClickListener(listener);
        viewHolder.deleteLL.setOnClickListener(listener);
        viewHolder.priorLL.setOnClickListener(listener);
        viewHolder.shareLL.setOnClickListener(listener);
        viewHolder.leftRL.setOnClickListener(listener);
        viewHolder.layout_find_singer.setOnClickListener(listener);

        // The rank shown starts at 1 and the first three ranks are red, so position 0 is shown as
        // a red "1" and position 3 as a black "4".
        String rankStr = (position + 1) + "";
        viewHolder.rankTV.setTextColor(blackColor);
        if (position == 0) {
            viewHolder.rankTV.setTextColor(redColor);
        } else if (position == 1) {
            viewHolder.rankTV.setTextColor(redColor);
        } else if (position == 2) {
            viewHolder.rankTV.setTextColor(redColor);
        }
        viewHolder.rankTV.setText(rankStr);
        viewHolder.NameTV.setText(songEntity.getTitle());
        viewHolder.singerNameAndClassTV.setText(songEntity.getSinger());

        // The select flag decides both the arrow icon and whether the footer plays its show
        // animation or its hide animation.
        if (songEntity.isSelect()) {
            viewHolder.arrowIV
                    .setImageResource(R.drawable.circle_arrow_up);
            mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL, viewHolder.bottomGapV);
        } else {
            viewHolder.arrowIV
                    .setImageResource(R.drawable.circle_arrow_down);
            mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL, viewHolder.bottomGapV);
        }

        if (songEntity.isSelect()) {
            viewHolder.arrowIV
                    .setImageResource(R.drawable.circle_arrow_up);
            mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL, viewHolder.bottomGapV);
        } else {
            viewHolder.arrowIV
                    .setImageResource(R.drawable.circle_arrow_down);
            mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL, viewHolder.bottomGapV);
        }

        return convertView;
    }

    // 删除我喜欢的歌曲
    private void deleteLoveSong(String collectionId, int position) {
        // The dialog is shown before the request so that the user sees progress until the callback
        // or an early return dismisses it.
        progressDialog = this.progressDialog(mContext
                .getString(R.string.mylove_delete_music_now));
        progressDialog.show();
        deleteOneLoveSongsToService(collectionId, position);
    }

    /**
     * Returns a new BaseProgressDialog that shows the given text and is not yet displayed.
     */
    public Dialog progressDialog(String progressText) {
        Dialog pd = new BaseProgressDialog(mContext, progressText);
        return pd;
    }

    // 向服务器发送请求，删除这条歌曲
    private void deleteOneLoveSongsToService(String collectionId, int position) {

        // Without a logged-in user or with an empty user id no request is sent, and the dialog is
        // closed at once.
        final UserEntity user = AboutPreferences.getUser(mContext);
        if (null == user || "".equals(user.getUserId())) {
            progressDialog.dismiss();
            return;
        }
        ServerUtil server = new ServerUtil(mContext, deleteHandler);
        // An empty collection id also just closes the dialog. The position passed on is what the
        // callback later gets back as the row to remove.
        if (!"".equals(collectionId)) {
            server.deleteCollect(user.getSessionKey() + "", collectionId, position);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Each instance holds one row position, and onClick reads the song at that position from the
     * current list when the tap happens.
     */
    class ElementClickListener implements View.OnClickListener {

        private int position;

        public ElementClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            final SongEntity song = mSongEntities.get(position);

            switch (id) {
                case R.id.singer_persional_listitem_left_rl://点歌
                    // Returns early when ToolUtil reports a fast repeated tap, so one tap does not
                    // queue the same song twice.
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    //增加未绑定限制
                    if (!AppConfig.IS_BIND) {
                        new BindIntoHodler(mContext).showDialog();
                        return;
                    }
                    //单选
                    if (!song.getPressed()) {
                        // The pressed flag is only ever set here and never cleared, so a song
                        // tapped once stays marked as pressed.
                        song.setPressed(true);
                    }
                    notifyDataSetChanged();
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext,
                                GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD", song.getSong_id()), null);
                    } else {
                        mKtvControlHolder.AddSongToOrderList(song);
                    }
                    break;
                case R.id.singer_persional_listitem_delete_ll://删除歌曲
                    // The footer is collapsed before the delete so the row is closed whether the
                    // delete succeeds or fails.
                    song.setSelect(false);
                    /*处理删除”我喜欢“中的歌曲*/
                    //1、获取所删除歌曲的song_id，在和listMap中找到对应的collection_id，然后传给deleteone方法
                    String song_id = song.getSong_id();
                    // Gets the collection id for this song from listMap. A song id that is not in
                    // the map yields null.
                    String collection_id = listMap.get(song_id);
                    //2、开始删除操作，传过去的position是为了后面的删除操作，若删除成功了，就要对listview中对应position的数据项remove删除
                    deleteLoveSong(collection_id, position);
                    break;

                case R.id.singer_persional_listitem_prior_ll://优先点歌

                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    //增加未绑定限制
                    if (!AppConfig.IS_BIND) {
                        new BindIntoHodler(mContext).showDialog();
                        return;
                    }

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext,
                                GetuiOperateHolder.ToGeTuiJsonString(mContext, "INSERT", song.getSong_id()), null);
                    } else {
                        mKtvControlHolder.InsertSongToOrderList(song);
                    }
                    // After a priority order the footer closes, and the redraw hides it.
                    song.setSelect(false);
                    notifyDataSetChanged();
                    break;

                case R.id.singer_persional_listitem_share_ll://分享
                    // Builds the share object from the song title alone and shows it, then closes
                    // the footer.
                    mShare.getSongShareObject(song.getTitle()).show(
                            mContext);
                    song.setSelect(false);
                    notifyDataSetChanged();
                    break;

                case R.id.singer_personal_listitem_right_ll://旋转箭头
                    // Tapping the arrow of an open row closes it. Tapping a closed row closes the
                    // row that was open before and opens this one.
                    if (song.isSelect()) {
                        song.setSelect(false);
                        notifyDataSetChanged();
                        return;
                    }

                    if (lastSelectedEntity != null)
                        lastSelectedEntity.setSelect(false);

                    song.setSelect(true);
                    lastSelectedEntity = song;
                    notifyDataSetChanged();
                    break;
                case R.id.layout_find_singer:
                    // Passes the song entity and a true find-singer flag to
                    // SingerPersonalActivity, which uses them to fetch the singer.
                    Intent intent=new Intent(mContext, SingerPersonalActivity.class);
                    intent.putExtra("songEntity",song);//传递歌曲信息
                    //传递是否需要获取歌手信息
                    intent.putExtra("key_Intent_is_find_singer",true);
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The message's what tells success from failure and its arg1 is the row index that was sent
     * with the delete request.
     */
    private class DeleteHanderCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // The dialog is closed whatever the result, and only if one exists and is still
            // showing.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = message.what;
            final int index = message.arg1;
            // A negative what means failure and only shows a toast. Zero or more means success.
            if (what < 0) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_failed));
            } else if (what >= 0) {
                // Removes the row by the index given when the delete was sent. If the list changed
                // in the meantime, that index may now point at another song.
                mSongEntities.remove(index);
                // Lowers the stored favourite count by one, so a stored 5 becomes 4. If the key is
                // missing, the default 0 becomes -1.
                int favoriteCount = spf.getInt(
                        "pre_main_favorite_count", 0) - 1;
                SharedPreferences.Editor editor = spf.edit();
                editor.putInt("pre_main_favorite_count",
                        favoriteCount);
                editor.commit();
                Intent intent = new Intent(
                        "com.ycsoft.kone.db_operate_favorite_song_count_update");
                // The broadcast carries the size of the list after the removal, not the stored
                // counter, so the two can differ.
                intent.putExtra("favoriteCount", mSongEntities.size());
                mContext.sendBroadcast(intent);
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_success));
            }
            // Redraws in both cases so that a removed row disappears and the collapsed footer is
            // shown.
            notifyDataSetChanged();
            return true;
        }

    }

    /**
     * Caches the row's views. Only the fields set in getView are filled, and the others stay null.
     */
    static final class ViewHolder {
        TextView rankTV;
        ImageView arrowIV;
        TextView NameTV;
        TextView singerNameAndClassTV;
        LinearLayout footLL;
        RelativeLayout leftRL;
        LinearLayout arrowLL;
        LinearLayout deleteLL;
        LinearLayout priorLL;
        LinearLayout shareLL;
        View bottomGapV;
        LinearLayout likeLL;
        TextView tv_search_singerormusic;
        LinearLayout layout_search_singerormusic;
        RelativeLayout layout_song_list_item;
        LinearLayout layout_find_singer;
    }
}
