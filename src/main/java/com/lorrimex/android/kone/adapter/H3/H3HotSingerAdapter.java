/*
 * Binds a list of singers to rows that show each singer's name and an avatar image loaded from a
 * URL. The list passed in is kept as is and read on every call, so count, item lookup and row
 * binding all index the same list. updateListView swaps that list and asks the attached view to
 * redraw, and rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.lorrimex.android.kone.adapter.H3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;

import java.util.List;

public class H3HotSingerAdapter extends BaseAdapter {
    private List<SingerEntity> dataList;
    private Context mContext;
    /**
     * One image loader per adapter, used for every avatar request made in getView.
     */
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

    public H3HotSingerAdapter(Context context, List<SingerEntity> list) {
        this.mContext = context;
        this.dataList = list;
    }

    public void updateListView(List<SingerEntity> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they refer to different singers once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SingerEntity entity = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_hot_singer, null);
            holder.img_music_hot_singe = (ImageView) convertView.findViewById(R.id.img_music_hot_singe);
            holder.tv_music_hot_singer_name = (TextView) convertView.findViewById(R.id.tv_music_hot_singer_name);

            // The holder is stored as the row's tag so a recycled row can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_music_hot_singer_name.setText(entity.getName());

        // The avatar URL is the singer id plus ".jpg" under a fixed path; for example id 42 gives
        // .../kone/singer/42.jpg.
        String id = entity.getSinger_id() + ".jpg";
        String url = "http://app.karaoke-media.example/kone/singer/" + id;
        this.imageLoaderHolder.displayImageForSingerAvatar(url, holder.img_music_hot_singe);

        return convertView;
    }

    final class ViewHolder {
        TextView tv_music_hot_singer_name;
        ImageView img_music_hot_singe;
    }
}
