/*
 * Shows the queue of songs already requested, where each row has a 1-based number, a title split
 * into a name and a tag, the singer, a priority button and a delete button. Clicks become Handler
 * messages that carry the SongEntity, so the reordering or removal happens wherever mH3Handler is
 * handled; this adapter never changes the list itself. The first row is handled separately: its
 * priority button calls ApplicationHolder.isPlayNoPro, and its delete button opens a dialog that
 * can send a "NEXT_SONG" request instead of a delete message. The pressed flag on each entity
 * drives the red highlight.
 */
package com.lorrimex.android.kone.adapter.H3;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.holder.ApplicationHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class H3YidianAdapter extends BaseAdapter {
    private List<SongEntity> mH3MusicEntityList = new ArrayList<SongEntity>();
    private Context mContext;
    private LayoutInflater _inflater;
    /**
     * Receives every action message from the row buttons and from the next-song callback; the
     * messages run on this handler's thread.
     */
    private Handler mH3Handler;

    public H3YidianAdapter(Context ctx, Handler mH3Handler, List<SongEntity> h3Musiclist) {
        this.mContext = ctx;
        this.mH3Handler = mH3Handler;
        this.mH3MusicEntityList = h3Musiclist;
    }

    /**
     * This is the only way the rows change order or count here, because delete and priority clicks
     * only post messages.
     */
    public void updateListView(List<SongEntity> list) {
        this.mH3MusicEntityList = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mH3MusicEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mH3MusicEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final SongEntity mH3MusicEntity = mH3MusicEntityList.get(position);
        ViewHolder holder;
        if (view == null) {
            _inflater = LayoutInflater.from(viewGroup.getContext());
            view = _inflater.inflate(R.layout.adapter_h3_yidian, null);
            holder = new ViewHolder();
            holder.tv_song_top_number = (TextView) view.findViewById(R.id.tv_song_top_number);
            holder.tv_top_music_name = (TextView) view.findViewById(R.id.tv_top_music_name);
            holder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
            holder.tv_top_singername = (TextView) view.findViewById(R.id.tv_top_singername);
            holder.layout_yidian_delete = (RelativeLayout) view.findViewById(R.id.layout_yidian_delete);
            holder.layout_song_top_right_button = (LinearLayout) view.findViewById(R.id.layout_song_top_right_button);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rank is the position plus one, so row 0 shows "1".
        String str_i = position + 1 + "";
        holder.tv_song_top_number.setText(str_i);

        String str_title = mH3MusicEntity.getTitle();
        // "Song (Live)" splits into the name "Song " and the tag "Live"; with no bracket pair the
        // tag view is hidden, so a recycled row loses any stale tag.
        if (str_title.contains("(") && str_title.contains(")")) {
            holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
            String str[] = str_title.split("\\(", -1);
            String str_biaoqian[] = str[1].split("\\)", -1);
            holder.tv_top_music_name.setText(str[0]);
            holder.tv_song_biaoqian.setText(str_biaoqian[0]);
        } else {
            holder.tv_song_biaoqian.setVisibility(View.GONE);
            holder.tv_top_music_name.setText(str_title);
        }

        String str_singername = mH3MusicEntity.getSinger();
        holder.tv_top_singername.setText(str_singername);

        // All three colours are set in both branches because rows are recycled; a pressed song
        // turns the whole row red.
        if (!mH3MusicEntity.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.BLACK);
            holder.tv_top_music_name.setTextColor(Color.BLACK);
            holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (mH3MusicEntity.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.RED);
            holder.tv_top_music_name.setTextColor(Color.RED);
            holder.tv_top_singername.setTextColor(Color.RED);
        }


        // One listener per bind, sharing the row position between both buttons.
        ElementClickListener l = new ElementClickListener(position);

        holder.layout_song_top_right_button.setOnClickListener(l);        //优先按钮
        holder.layout_yidian_delete.setOnClickListener(l);    //删除按钮

        return view;
    }

    class ElementClickListener implements View.OnClickListener {
        private int position;

        public ElementClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The entity is looked up at click time from the current list, before the fast-click
            // check runs.
            SongEntity mH3MusicEntity = mH3MusicEntityList.get(position);
            switch (id) {
                case R.id.layout_song_top_right_button:      //优先按钮,send to server

                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    // Row 0 gets no priority message and is not marked pressed;
                    // ApplicationHolder.isPlayNoPro is called for it instead.
                    if (position == 0) {
                        ApplicationHolder.isPlayNoPro(mContext);
                    } else {
                        if (!mH3MusicEntity.getPressed()) {
                            // The song is marked pressed before the message is sent, so the redraw
                            // below shows it in red straight away.
                            mH3MusicEntity.setPressed(true);
                        }
                        Message msget = new Message();
                        // The message's obj is the SongEntity itself, so the handler receives the
                        // same instance the list holds.
                        msget.what = H3Config.HANDLE_WHAT_H3_FIRST;
                        msget.obj = mH3MusicEntity;
                        mH3Handler.sendMessage(msget);
                        notifyDataSetChanged();
                    }

                    break;

                case R.id.layout_yidian_delete:    //删除按钮

                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    // Deleting row 0 posts no delete message; it opens the dialog, whose only
                    // action is the next-song request.
                    if (position == 0) {
                        isPlayDialog();
                    } else {
                        // The row stays on screen until a new list arrives through updateListView.
                        Message mesg = new Message();
                        mesg.obj = mH3MusicEntity;
                        mesg.what = H3Config.HANDLE_WHAT_H3_DELETE;
                        mH3Handler.sendMessage(mesg);
                    }
                    break;
            }
        }
    }


    static class ViewHolder {
        /**
         * The fields are filled once for each inflated row and reused while that row is recycled.
         */
        private TextView tv_song_top_number;
        private TextView tv_top_singername;
        private TextView tv_top_music_name;
        private TextView tv_song_biaoqian;
        private RelativeLayout layout_yidian_delete;
        private LinearLayout layout_song_top_right_button;
    }

    /**
     * Builds and shows a two-button AlertDialog on mContext, so mContext has to be able to host a
     * dialog window. The positive button only closes the dialog. The negative button sends
     * "NEXT_SONG" with an empty song id and dismisses the dialog at once, without waiting for the
     * reply.
     */
    private void isPlayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.text_isplay_title));
        builder.setMessage(mContext.getString(R.string.text_isplay_info));

        builder.setPositiveButton(mContext.getString(R.string.text_cloud_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button is the one that acts: it requests the next song.
        builder.setNegativeButton(R.string.contorl_cutsong_tv, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "NEXT_SONG", ""), new OnGeituiListener() {

                    @Override
                    public void SendOk() {
                        //发送到界面，提示切歌成功
                        Message msget = new Message();
                        // Posted from the SendOk callback, so the screen learns of the cut only
                        // after the send reports success.
                        msget.what = GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG;
                        mH3Handler.sendMessage(msget);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
