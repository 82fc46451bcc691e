/*
 * Supplies a Gallery-style strip with one image view per position, each showing a store image
 * named in the list. getCount reports Integer.MAX_VALUE, and getView folds each position onto the
 * real list with a modulo, so the same few images repeat as the strip scrolls. Views are created
 * in code rather than inflated and are reused through a tag holder. The shared loader fills each
 * view from a URL built from the image name.
 */
package com.lorrimex.android.kone.adapter.mall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorrimex.android.kone.holder.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.List;

public class GoodsImgAdapter extends BaseAdapter {
    private List<String> mImgList = new ArrayList<>();
    private Context mContext;
    private ImageLoaderHolder imageLoaderHolder;

    public GoodsImgAdapter(Context mContext, List<String> mImgList) {
        imageLoaderHolder = ImageLoaderHolder.create();
        this.mContext = mContext;
        this.mImgList = mImgList;
    }

    /**
     * Replaces the backing list and redraws the strip; with an empty list no view has an image
     * name to load.
     */
    public void updateListView(List<String> imgList) {
        this.mImgList = imgList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the image name; to get the name, apply the same modulo
        // that getView uses.
        return i;
    }
    ViewHolder viewHolder = null;
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String image = null;

        if (mImgList.size() > 0) {
            // With three images, position 7 maps to index 7 % 3 = 1; the size check keeps the
            // modulo from dividing by zero.
            image = mImgList.get(i % mImgList.size());
        }
        String imgUrl = "";
        if (image != null)
            imgUrl = "http://app.shop.example/stores/" + image;

        if (view == null) {
            viewHolder = new ViewHolder();
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
            viewHolder.imageView = (ImageView) view;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Runs for new and reused views alike, so a reused view is always pointed at the URL for
        // its current position.
        imageLoaderHolder.displayImageForTopicImage(imgUrl, viewHolder.imageView);

        return view;
    }


    // 返回极大值，使图片可循环滑动
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder{
        ImageView imageView;
    }

}
