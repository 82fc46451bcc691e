/*
 * Backs a list of news messages, one row per entry, showing the title, the body, a read-status
 * marker and a fixed link label. Each row is inflated from adapter_havefun_news once and then
 * reused through a tag holder. updateListView swaps the list and triggers a redraw.
 */
package com.lorrimex.android.kone.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.mall.GetuiNewEntity;

import java.util.List;

public class HavefunNewsAdapter extends BaseAdapter {



    private List<GetuiNewEntity> mGetuiNewList;
    private LayoutInflater _inflater;
    private Context mContext;

    public HavefunNewsAdapter(Context mContext, List<GetuiNewEntity> GetuiNewList) {
        this.mContext = mContext;
        this.mGetuiNewList = GetuiNewList;
    }

    public void updateListView(List<GetuiNewEntity> GetuiNewList) {
        this.mGetuiNewList = GetuiNewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list passed to the constructor or to updateListView
        // fails here.
        return mGetuiNewList.size();
    }

    @Override
    public Object getItem(int i) {
        return mGetuiNewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GetuiNewEntity getuiNewEntity = mGetuiNewList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_havefun_news, null);
            holder = new ViewHolder();
            holder.tv_getui_news_title = (TextView) convertView.findViewById(R.id.tv_getui_news_title);
            holder.tv_getui_news_body = (TextView) convertView.findViewById(R.id.tv_getui_news_body);
            holder.tv_news_already_read_status = (TextView) convertView.findViewById(R.id.tv_news_already_read_status);
            holder.tv_into_the_next_page = (TextView) convertView.findViewById(R.id.tv_into_the_next_page);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.tv_getui_news_title.setText(getuiNewEntity.getTitle());
        holder.tv_getui_news_body.setText(getuiNewEntity.getBody());
        // Status "1" shows the marker and "2" hides it; any other value leaves the visibility as
        // the reused row already had it.
        if("1".equals(getuiNewEntity.getStatus())){
            holder.tv_news_already_read_status.setVisibility(View.VISIBLE);
        }else if("2".equals(getuiNewEntity.getStatus())){
            holder.tv_news_already_read_status.setVisibility(View.GONE);
        }
        // The label is the same on every row: the localized string resource followed by " >".
        holder.tv_into_the_next_page.setText(mContext.getString(R.string.text_new_to_next_page)+" >");
        return convertView;
    }

    /**
     * Caches the four text views found in a row, so rebinding a reused row skips the lookups.
     */
    static class ViewHolder {
        private TextView tv_getui_news_title;
        private TextView tv_getui_news_body;
        private TextView tv_news_already_read_status;
        private TextView tv_into_the_next_page;
    }
}
