/*
 * Binds UserLatelyEntity items to the adapter_user_news row as a sentence naming the nickname and
 * the audio name in angle brackets, plus a time that stays relative while recent. Rows are
 * recycled through a ViewHolder kept in the view tag, and updateListView swaps the backing list by
 * reference and redraws.
 */
package com.lorrimex.android.kone.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.user.UserLatelyEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.List;

public class UserLatelyAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserLatelyEntity>       mLatelyList;
	private LayoutInflater _inflater;

	public UserLatelyAdapter(Context context, List<UserLatelyEntity> list) {
		this.mContext = context;
		this.mLatelyList = list;
	}

	/**
	 * 刷新ListView使用
	 * */
	public void updateListView(List<UserLatelyEntity> list) {
		this.mLatelyList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLatelyList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mLatelyList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The nickname and getAudio_name are concatenated as returned, so a null value shows up as
		// the text "null".
		final UserLatelyEntity entity = mLatelyList.get(position);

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
		//1.显示昵称

		holder.tv_news_item_content.setText(mContext.getString(R.string.text_Lately)+entity.getNickname()+mContext.getString(R.string.text_listen_to_your_song)+"<"+entity.getAudio_name()+"> ,"+mContext.getString(R.string.text_have_quick_look));
		//2.显示时间
		long news_time = Long.valueOf(entity.getAdd_time());
		// add_time must be a numeric seconds string, or Long.valueOf above throws
		// NumberFormatException.
		long t = ToolUtil.getCurrentTime() - news_time;
		// Under a minute, including a negative t, shows the just-now text; 60 to 3599 seconds
		// shows whole minutes, e.g. t = 3599 gives 59; an hour or more goes to getTimeFull with
		// add_time turned into milliseconds by appending "000".
		if(t < 60)
			holder.tv_news_item_time.setText(mContext.getString(R.string.text_just));
		else if(60 <= t && t < 3600)
			holder.tv_news_item_time.setText(((int) (t / 60))+mContext.getString(R.string.text_minutes_ago));
		else
			holder.tv_news_item_time.setText(ToolUtil.getTimeFull(Long.valueOf(entity.getAdd_time()+"000")));
		return convertView;
	}

	static class ViewHolder {
		private TextView  tv_news_item_content ;
		private TextView  tv_news_item_time ;
	}
}
