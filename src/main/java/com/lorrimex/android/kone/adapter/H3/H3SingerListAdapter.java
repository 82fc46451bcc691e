/*
 * Binds singers to rows with a name and an avatar image fetched from a URL built from the singer
 * id. The adapter indexes one backing list for count, lookup and binding. updateListView replaces
 * that list and redraws, while getList and setList expose or swap it without a redraw. Each bind
 * asks the adapter's ImageLoaderHolder to display the avatar in the row's ImageView.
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

import java.util.ArrayList;
import java.util.List;

public class H3SingerListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with its argument, so a null list passed in fails
     * at the first getCount.
     */
    private List<SingerEntity> dataList = new ArrayList<>();
    private Context mContext;
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();


    public H3SingerListAdapter(Context context, List<SingerEntity> list) {
        this.mContext = context;
        this.dataList = list;
    }

    public void updateListView(List<SingerEntity> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public List<SingerEntity> getList() {
        return dataList;
    }

    /**
     * Callers must call notifyDataSetChanged themselves after this, or the list view keeps showing
     * the old rows.
     */
    public void setList(List<SingerEntity> list) {
        dataList = list;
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
        SingerEntity entity = dataList.get(position);
        ViewHolder vld = null;
        if (view == null) {
            vld = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_singer_list, viewGroup, false);
            vld.tv_h3_singer_name = (TextView) view.findViewById(R.id.tv_h3_singer_name);
            vld.img_h3_singer_avatar = (ImageView) view.findViewById(R.id.img_h3_singer_avatar);
            view.setTag(vld);
        } else {
            vld = (ViewHolder) view.getTag();
        }
        String singername = entity.getName();
        vld.tv_h3_singer_name.setText(singername);

        // Uses the same URL form as the hot singer rows; for example singer id 7 yields
        // .../kone/singer/7.jpg.
        String url = "http://app.karaoke-media.example/kone/singer/" + entity.getSinger_id() + ".jpg";
        this.imageLoaderHolder.displayImageForSingerAvatar(url, vld.img_h3_singer_avatar);
        return view;
    }


    static final class ViewHolder {/*歌手菜单*/
        TextView tv_h3_singer_name;
        ImageView img_h3_singer_avatar;
    }
}
