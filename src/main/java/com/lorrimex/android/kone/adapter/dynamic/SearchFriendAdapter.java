/*
 * Shows a list of FriendEntity search results, one nickname per row from adapter_search_friend.
 * updateListView replaces the backing list and triggers a redraw. Rows reuse recycled views
 * through ViewHolder.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.dynamic.FriendEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {

    private LayoutInflater _inflater;
    private List<FriendEntity> mFrindList = new ArrayList<>();
    private Context mContext;

    public SearchFriendAdapter(Context mContext, List<FriendEntity> friendList) {
        this.mContext = mContext;
        // The list is kept by reference, so later changes to it appear only after
        // notifyDataSetChanged or updateListView.
        this.mFrindList = friendList;
    }

    public void updateListView(List<FriendEntity> friendList) {
        this.mFrindList = friendList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFrindList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFrindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entity is read before recycling is handled. A recycled row only has its name text
        // overwritten, which is all it displays.
        FriendEntity friend = mFrindList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_search_friend,
                    null);
            holder = new ViewHolder();

            holder.tv_search_friend_name = (TextView) convertView
                    .findViewById(R.id.tv_search_friend_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 朋友名字设置
        holder.tv_search_friend_name.setText(friend.getNickname());

        return convertView;
    }

    static class ViewHolder {
        private TextView tv_search_friend_name;
    }
}
