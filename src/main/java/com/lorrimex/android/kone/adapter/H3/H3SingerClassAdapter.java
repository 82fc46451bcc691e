/*
 * Binds singer category entries to single-text rows that show each entry's name. The adapter keeps
 * the list it is given and indexes it for count, item lookup and binding. updateListView replaces
 * the list and redraws, and rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.lorrimex.android.kone.adapter.H3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.H3.H3SingerClassEntity;

import java.util.List;

public class H3SingerClassAdapter extends BaseAdapter {
    private List<H3SingerClassEntity> dataList;
    private Context mContext;

    public H3SingerClassAdapter(Context context, List<H3SingerClassEntity> list) {
        this.mContext = context;
        this.dataList = list;
    }

    public void updateListView(List<H3SingerClassEntity> list) {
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
        // The position doubles as the id, so ids only hold for the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        H3SingerClassEntity entity = dataList.get(position);
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its text view; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_singer_class, null);
            holder.tv_h3_singer_class_name = (TextView) convertView.findViewById(R.id.tv_h3_singer_class_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_h3_singer_class_name.setText(entity.getName());


        return convertView;
    }

    final class ViewHolder {/*歌手分类*/
        TextView tv_h3_singer_class_name;
    }

}
