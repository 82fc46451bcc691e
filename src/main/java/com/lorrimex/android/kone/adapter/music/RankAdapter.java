/*
 * Shows rank lists as rows with a title and a thumbnail. Two special topic ids use bundled
 * drawables, and every other topic loads its thumbnail from a fixed base address joined with the
 * topic's thumb path.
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
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.Song.TopicEntity;

import java.util.List;

public class RankAdapter extends BaseAdapter {

    private List<TopicEntity> mTopEntitiys = null;
    private Context mContext;
    private ImageLoaderHolder mImageLoaderHolder;
    private int mScreenWidth;

    public RankAdapter(Context context, List<TopicEntity> list) {
        this.mContext = context;
        this.mTopEntitiys = list;

        mImageLoaderHolder = ImageLoaderHolder.create();
        // Stores one third of the screen width saved in preferences under "phone_ScreenWidth".
        mScreenWidth = AboutPreferences.getIntPreference("phone_ScreenWidth") / 3;
    }

    public void updateListView(List<TopicEntity> list) {
        this.mTopEntitiys = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTopEntitiys.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopEntitiys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every bind sets both the title and the image, so a recycled row cannot keep another
        // topic's thumbnail.
        TopicEntity topEntity = mTopEntitiys.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_ranklist_item_layout, null);

            viewHolder.thumbIv = (ImageView) convertView
                    .findViewById(R.id.ranklist_item_thumb_iv);

            viewHolder.titleTV = (TextView) convertView
                    .findViewById(R.id.ranklist_item_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTV.setText(topEntity.getTitle());
        // The ids "-2" and "-1" are compared as strings and each selects a bundled drawable, so no
        // image is loaded for them.
        if ("-2".equals(topEntity.getId())) {
            viewHolder.thumbIv
                    .setImageResource(R.drawable.rank_ktvhot);
        } else if ("-1".equals(topEntity.getId())) {
            viewHolder.thumbIv
                    .setImageResource(R.drawable.rank_ktvnew);
        } else {
            // The thumb path is joined directly onto the base address, so a path such as "/a.png"
            // gives the base followed by "/a.png".
            String thumb = "http://app.songbox.example" + topEntity.getThumb();
            mImageLoaderHolder.displayImageForTopbang(thumb, viewHolder.thumbIv);
        }
        return convertView;
    }

    static final class ViewHolder {
        ImageView thumbIv;
        TextView titleTV;
    }
}
