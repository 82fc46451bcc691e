/*
 * Binds UserThumbEntity items to the adapter_user_news row as the thumb label, the nickname and
 * the text_your_song_praised string, plus a time from ToolUtil.getTimeNews. getTime is a seconds
 * string turned into milliseconds by appending "000", and a non-numeric value makes Long.valueOf
 * throw NumberFormatException. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.lorrimex.android.kone.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.user.UserThumbEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.List;

public class UserThumbAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<UserThumbEntity>       mUserThumbList;
	private LayoutInflater _inflater;
	
	public UserThumbAdapter(Context context, List<UserThumbEntity> list) {
		this.mContext = context;
		this.mUserThumbList = list;
	}
	
	 /**
     * 刷新ListView使用
     * */
    public void updateListView(List<UserThumbEntity> list) {
		// The list is kept by reference, not copied, and notifyDataSetChanged makes the ListView
		// call getCount and getView again.
		this.mUserThumbList = list;
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return mUserThumbList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mUserThumbList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final UserThumbEntity entity = mUserThumbList.get(position);

		// Only a null convertView inflates; recycled views reuse the holder stored in their tag by
		// setTag below.
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_user_news, null);
			holder = new ViewHolder();
			holder.tv_news_item_content   = (TextView) convertView.findViewById(R.id.tv_news_item_content);
			holder.tv_news_item_time   = (TextView) convertView.findViewById(R.id.tv_news_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//1.显示赞
		holder.tv_news_item_content.setText(mContext.getString(R.string.text_thumb)+entity.getNickname()+mContext.getString(R.string.text_your_song_praised));
		//2.显示时间
		holder.tv_news_item_time.setText(""+ToolUtil.getTimeNews(Long.valueOf(entity.getTime() +"000")));
		return convertView;
	}
	
	static class ViewHolder {
		private TextView  tv_news_item_content ;
		private TextView  tv_news_item_time ;
	}
}
