/*
 * Binds UserCommentEntity items to the adapter_user_news row as one line of text plus a time from
 * ToolUtil.getTimeNews. Rows are recycled through a ViewHolder kept in the view tag, and
 * updateListView swaps the backing list by reference and redraws.
 */
package com.lorrimex.android.kone.adapter.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.user.UserCommentEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<UserCommentEntity>       mUserThumbList;
	private LayoutInflater _inflater;
	
	public UserCommentAdapter(Context context, List<UserCommentEntity> list) {
		this.mContext = context;
		this.mUserThumbList = list;
	}
	
	 /**
     * 刷新ListView使用
     * */
    public void updateListView(List<UserCommentEntity> list) {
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
		// The position is used as the id, so it changes when the list is replaced.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A non-empty parent marks a reply and shows the reply label in 【】 with the parent text; a
		// null or empty parent shows the nickname between the comment strings. getTime is a
		// seconds string made into milliseconds by appending "000", and a non-numeric value makes
		// Long.valueOf throw NumberFormatException.
		final UserCommentEntity entity = mUserThumbList.get(position);

		// Only a null convertView inflates; a recycled view reuses the holder from its tag, so
		// both TextViews are reset on every bind.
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
		//1.显示评论或回复
		if(!TextUtils.isEmpty(entity.getParent()))
			holder.tv_news_item_content.setText("【"+mContext.getString(R.string.text_reply)+"】"+entity.getParent() +mContext.getString(R.string.text_reply_your_comment));
		else
			holder.tv_news_item_content.setText(mContext.getString(R.string.text_comment)+entity.getNickname()+mContext.getString(R.string.text_comment_your_song));
			
		//2.显示时间
		holder.tv_news_item_time.setText(""+ToolUtil.getTimeNews(Long.valueOf(entity.getTime() +"000")));
		return convertView;
	}
	
	static class ViewHolder {
		private TextView  tv_news_item_content ;
		private TextView  tv_news_item_time ;
	}
}
