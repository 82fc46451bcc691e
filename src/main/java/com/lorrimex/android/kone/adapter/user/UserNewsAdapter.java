/*
 * Binds NewsEntity items to the adapter_user_news row, showing the news label followed by the
 * title, plus a time from ToolUtil.getTimeNews. add_time is a seconds string turned into
 * milliseconds by appending "000", e.g. "1500000000" becomes 1500000000000. Rows are recycled
 * through a ViewHolder kept in the view tag, and updateListView swaps the list by reference and
 * redraws.
 */
package com.lorrimex.android.kone.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.main.NewsEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.List;

public class UserNewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsEntity>       mNewsList;
	private LayoutInflater _inflater;

	public UserNewsAdapter(Context context, List<NewsEntity> list) {
		this.mContext = context;
		this.mNewsList = list;
	}

	/**
	 * 刷新ListView使用
	 * */
	public void updateListView(List<NewsEntity> list) {
		this.mNewsList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mNewsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so it is not stable across list replacements.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final NewsEntity entity = mNewsList.get(position);

		// Only a null convertView inflates; a recycled view brings its holder in the tag, so both
		// TextViews are overwritten on every bind.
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
		//1.显示消息标题
		holder.tv_news_item_content.setText(mContext.getString(R.string.text_news)+entity.getTitle());
		//2.显示时间
		holder.tv_news_item_time.setText(""+ToolUtil.getTimeNews(Long.valueOf(entity.getAdd_time() +"000")));
		return convertView;
	}

	static class ViewHolder {
		private TextView  tv_news_item_content ;
		private TextView  tv_news_item_time ;
	}
}
