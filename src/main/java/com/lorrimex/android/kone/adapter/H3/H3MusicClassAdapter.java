/*
 * Binds music category entries to rows that show a name and a per-category icon, and marks one
 * selected row by showing a background image. The selected index is held in mPosition and set
 * through SetPassed, which redraws every row, and getView compares each position against it.
 * getList and setList expose the backing list directly; setList, unlike updateListView, does not
 * trigger a redraw.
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
import com.lorrimex.android.kone.model.H3.H3MusicClassEntity;

import java.util.List;

public class H3MusicClassAdapter extends BaseAdapter {
    private List<H3MusicClassEntity> dataList;
    private Context mContext;
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();
    /**
     * Defaults to 0, so the first row shows as selected until SetPassed is called.
     */
    private int mPosition;
    public H3MusicClassAdapter(Context context, List<H3MusicClassEntity> list) {
        this.mContext = context;
        this.dataList = list;

    }

    public void updateListView(List<H3MusicClassEntity> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public List<H3MusicClassEntity> getList(){
        return dataList;
    }

    public void setList(List<H3MusicClassEntity> list){
        dataList=list;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        H3MusicClassEntity entity = dataList.get(position);
        ViewHolder vld = null;
        if (view == null) {
            vld = new ViewHolder();
            // Inflating against the parent with attachToRoot false keeps the layout params from
            // the XML without attaching the row; the list view adds the row itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_music_item, viewGroup, false);
            vld.tv_music_classify_item = (TextView) view.findViewById(R.id.tv_music_classify_item);
            vld.img_music_classify_item = (ImageView) view.findViewById(R.id.img_music_classify_item);
            vld.img_music_class_item_bg = (ImageView) view.findViewById(R.id.img_music_class_item_bg);
            view.setTag(vld);
        } else {
            vld = (ViewHolder) view.getTag();
        }

        String stringname = dataList.get(position).getName();
        vld.tv_music_classify_item.setText(stringname);


        // The icon URL is built from the category id; for example id 3 gives .../songType_3.png.
        String url = "http://movieimage.song-types.example/songType_" + dataList.get(position).getId() + ".png";
        this.imageLoaderHolder.displayImageForClassify(url, vld.img_music_classify_item);
        // Both branches set the visibility, so a recycled row never keeps the selection background
        // from another position.
        if (mPosition == position) {
            vld.img_music_class_item_bg.setVisibility(View.VISIBLE);
        } else {
            vld.img_music_class_item_bg.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * A value outside 0..count-1, such as -1, leaves no row selected, because no row position can
     * match it.
     */
    public void SetPassed(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    final static class ViewHolder {
        TextView tv_music_classify_item;
        ImageView img_music_classify_item;
        ImageView img_music_class_item_bg;
    }
}
