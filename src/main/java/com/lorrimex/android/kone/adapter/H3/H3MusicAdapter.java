/*
 * Shows a ranked song list where each row has a 1-based number, a title split into a name and a
 * bracketed tag, the singer, and two buttons that send the song to a remote queue. getView binds a
 * row and attaches one ElementClickListener, holding that row's position, to both buttons. At
 * click time the listener looks the song up again, sends an "ADD" or "INSERT" request through
 * GetuiHolder, marks the song pressed and redraws. The pressed flag lives on the SongEntity
 * itself, so the red highlight follows the song rather than the row view and survives recycling.
 */
package com.lorrimex.android.kone.adapter.H3;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class H3MusicAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with its argument, and getCount and getView both
     * dereference it, so the list passed in must not be null.
     */
    private List<SongEntity> mH3MusicEntityList = new ArrayList<SongEntity>();
    private Context mContext;
    /**
     * Cached inflater, refreshed from the parent's context each time a new row is inflated.
     */
    private LayoutInflater _inflater;

    public H3MusicAdapter(Context ctx, List<SongEntity> h3Musiclist) {
        this.mContext = ctx;
        this.mH3MusicEntityList = h3Musiclist;
    }

    /**
     * Rebinds against the new list; pressed flags stay on the entities, so a song that appears
     * again in a new list keeps its highlight.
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
            view = _inflater.inflate(R.layout.adapter_h3_music, null);
            holder = new ViewHolder();
            holder.tv_song_top_number = (TextView) view.findViewById(R.id.tv_song_top_number);
            holder.tv_top_music_name = (TextView) view.findViewById(R.id.tv_top_music_name);
            holder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
            holder.tv_top_singername = (TextView) view.findViewById(R.id.tv_top_singername);
            holder.layout_song_top_left_button = (RelativeLayout) view.findViewById(R.id.layout_song_top_left_button);
            holder.layout_song_top_right_button = (LinearLayout) view.findViewById(R.id.layout_song_top_right_button);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rank is the position plus one, so row 0 shows "1".
        String str_i = position + 1 + "";
        holder.tv_song_top_number.setText(str_i);

        String str_title = mH3MusicEntity.getTitle();
        // A title containing both brackets is split at the first '(' and the tag is cut at the
        // next ')': "Song (Live) x" gives the name "Song " with its trailing space and the tag
        // "Live", and with two tags only the first is shown. Otherwise the tag view is hidden, so
        // a recycled row does not keep an old tag.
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

        // Both colour branches set all three views, because a recycled row may still carry the red
        // of a song that was pressed earlier.
        if (!mH3MusicEntity.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.BLACK);
            holder.tv_top_music_name.setTextColor(Color.BLACK);
            holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (mH3MusicEntity.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.RED);
            holder.tv_top_music_name.setTextColor(Color.RED);
            holder.tv_top_singername.setTextColor(Color.RED);
        }


        // A fresh listener on every bind keeps the captured position in step with the row's
        // current data.
        ElementClickListener l = new ElementClickListener(position);

        holder.layout_song_top_left_button.setOnClickListener(l);        //点歌

        holder.layout_song_top_right_button.setOnClickListener(l);        //插队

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
            // Dispatches on the clicked view's id, so one listener serves both buttons.
            switch (id) {
                case R.id.layout_song_top_left_button:      //点歌,send to server
                    // A rapid repeat click is dropped here, before anything is sent or marked.
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    SongEntity mH3MusicEntity = mH3MusicEntityList.get(position);
                    // Sends the "ADD" operation with the song id; no listener is passed, so
                    // nothing here reacts to the result.
                    GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD", mH3MusicEntity.getSong_id()), null);

                    if (!mH3MusicEntity.getPressed()) {
                        // This adapter only ever sets the flag to true, so once pressed the row
                        // stays red.
                        mH3MusicEntity.setPressed(true);
                    }
                    // Redraws so the row turns red at once.
                    notifyDataSetChanged();
                    break;
                case R.id.layout_song_top_right_button:      //插队按钮,send to server

                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    SongEntity mO2OMusicEntity = mH3MusicEntityList.get(position);
                    // Same flow as the left button, but with the "INSERT" operation.
                    GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "INSERT", mO2OMusicEntity.getSong_id()), null);

                    if (!mO2OMusicEntity.getPressed()) {
                        mO2OMusicEntity.setPressed(true);
                    }
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        private TextView tv_song_top_number;
        private TextView tv_top_singername;
        private TextView tv_top_music_name;
        private TextView tv_song_biaoqian;
        private RelativeLayout layout_song_top_left_button;
        private LinearLayout layout_song_top_right_button;
    }
}
