/*
 * Shows a list of strings in an AdapterView, one row per string, using the search_singer_item
 * layout. The list is kept as the reference passed in. updateListView swaps that list and makes
 * the view ask for its count and rows again.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;

import java.util.List;

public class SearchSingerAdapter extends BaseAdapter {
    
    private List<String>		letterList;
    private Context				mContext;
    
    public SearchSingerAdapter (Context mContext, List<String> list) {
        this.mContext = mContext;
        this.letterList = list;
    }
    /**
     * Replaces the list reference rather than copying it. notifyDataSetChanged then makes the
     * attached view call getCount and getView again.
     */
    public void updateListView(List<String> list) {
        this.letterList = list;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return letterList.size();
    }

    @Override
    public Object getItem(int position) {
        return letterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        String tempLetter = letterList.get(position);
        // A null convertView means no recycled row is on offer, so one is inflated and its
        // TextView is cached in a ViewHolder set as the tag. Recycled rows read that tag back and
        // skip findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            convertView  = LayoutInflater.from(mContext).inflate(R.layout.search_singer_item, parent, false);
            holder.tv_search_singer = (TextView) convertView.findViewById(R.id.tv_search_singer);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_search_singer.setText(tempLetter.toString());
        return convertView;
    }
    final class ViewHolder{
        TextView tv_search_singer;
    }
    
}
