/*
 * Grid adapter that shows one image per URL in the given list. It reuses recycled item views and
 * loads each picture through ImageLoaderHolder.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;

import java.util.ArrayList;

/**
 * 动态列表中作品图片的九宫格
 */
public class NoScrollGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> imageUrls;
    private ImageLoaderHolder imageLoaderHolder;

    public NoScrollGridAdapter(Context context, ArrayList<String> imageUrls) {
        this.mContext = context;
        // The list is kept by reference, so later changes to it show up once the grid is
        // refreshed.
        this.imageUrls = imageUrls;
        imageLoaderHolder = ImageLoaderHolder.create();
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid asks for no cells.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_no_scroll_grid_item, parent, false);
        }
        // The image view is looked up on every call, whether the view was recycled or not, and the
        // loader receives the URL at this position each time.
        ImageView iv_work_photo = (ImageView) convertView.findViewById(R.id.iv_work_photo);
        imageLoaderHolder.displayImageForKFriend(imageUrls.get(position), iv_work_photo);
        return convertView;
    }
}
