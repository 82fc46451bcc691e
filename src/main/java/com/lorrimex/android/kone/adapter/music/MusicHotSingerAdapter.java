/*
 * Shows a grid or list of hot singers, each with a name and an avatar loaded by image URL. The
 * avatar URL is built from the singer id, and getView prefixes it with a fixed base address when
 * it has no http part.
 */
package com.lorrimex.android.kone.adapter.music;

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
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.List;

public class MusicHotSingerAdapter extends BaseAdapter {

    private Context mContext;
    private List<SingerEntity> dataList;
    /**
     * One image loader instance is kept for the adapter and used for every avatar.
     */
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

    public MusicHotSingerAdapter(Context context, List<SingerEntity> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both new and recycled rows get their name and avatar set on every bind, so recycled rows
        // never keep the previous singer's values.
        SingerEntity hotArtistItemEntity = dataList.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.music_hotsinger_item, null);

            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.img_music_hot_singe);
            viewHolder.typeNameTV = (TextView) convertView
                    .findViewById(R.id.tv_music_hot_singer_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.typeNameTV.setText(hotArtistItemEntity.getName());

        // The file name is the singer id plus ".jpg", so singer 42 gives "42.jpg", which gets the
        // base address placed in front before loading.
        String imgUrl = hotArtistItemEntity.getSinger_id() + ".jpg";
        //判断图片路径是否含有http；如果没有，那么这个远程图片地址就要自己组合拼接
        if (!ToolUtil.isHaveHttp(imgUrl)) {
            imgUrl = "http://app.songbox.example/kone/singer/" + imgUrl;
        }
        // Loads the image with the avatar display settings into the cached ImageView.
        imageLoaderHolder.displayImageForSingerAvatar(imgUrl, viewHolder.imageView);
        return convertView;
    }

    final class ViewHolder {
        ImageView imageView;
        TextView typeNameTV;
    }
}
