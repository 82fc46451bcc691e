/*
 * Shows a list of SingerClassEntity objects as rows of the music_singer_item layout, showing only
 * each entity's title. updateListView swaps the backing list and triggers a redraw. getView
 * recycles rows through a ViewHolder kept in each row's tag.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.music.SingerClassEntity;

import java.util.List;

public class SingerClassifyAdapter extends BaseAdapter {
    
    private List<SingerClassEntity>		dataList;
    private Context				mContext;
    
    public SingerClassifyAdapter (Context mContext, List<SingerClassEntity> list) {
        this.mContext = mContext;
        this.dataList = list;
    }
    public void updateListView(List<SingerClassEntity> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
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
        // The row index doubles as the id, so a given entity gets a different id once
        // updateListView moves it to another position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null; 
        SingerClassEntity entity = dataList.get(position);
        // A row is inflated only when the list view offers no recycled view. Otherwise the holder
        // stored as the tag returns the cached title TextView, so the tag set here and the cast
        // below must use the same holder type.
        if(convertView == null){
        	holder = new ViewHolder();
        	convertView  = LayoutInflater.from(mContext).inflate(R.layout.music_singer_item, null);
        	holder.typeNameTV = (TextView) convertView.findViewById(R.id.classify_music_item_name_tv);
        	convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeNameTV.setText(entity.getTitle());
        return convertView;
    }
    final class ViewHolder{
        TextView		typeNameTV;
    }

 
}
