/*
 * Feeds a ListView one row per BlackEntity, showing the nickname, a relative add time, an avatar
 * and a delete button. The adapter keeps the caller's list by reference, and getView reads it by
 * position on every bind. updateListView swaps in a new list and triggers a redraw. Row views are
 * recycled through a ViewHolder kept in the view tag. A delete tap travels through
 * ElementClickListener to the LaHeiDeleteListener given to setLaHeiDeleteListener, carrying the
 * entity's id, so that listener must be set before rows can be tapped.
 */
package com.lorrimex.android.kone.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.user.BlackEntity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.List;

public class UserBlackdapter extends BaseAdapter {

	private Context mContext;
	private List<BlackEntity> mBlackList;
	private ImageLoaderHolder imageLoaderHolder;
	private LayoutInflater _inflater;

	public UserBlackdapter(Context context, List<BlackEntity> list) {
		this.mContext = context;
		this.mBlackList = list;
		// Created once and reused by getView for the avatar of every row.
		imageLoaderHolder = ImageLoaderHolder.create();
	}

	/**
	 * 刷新ListView使用
	 * */
	public void updateListView(List<BlackEntity> list) {
		this.mBlackList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBlackList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mBlackList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift when updateListView changes the list.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final BlackEntity entity = mBlackList.get(position);

		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_user_black_item, null);
			holder = new ViewHolder();
			holder.img_lahei_usre_avata = (CircleImageView) convertView.findViewById(R.id.img_lahei_usre_avata);
			holder.tv_lahei_user_name   = (TextView) convertView.findViewById(R.id.tv_lahei_user_name);
			holder.tv_lahei_user_time   = (TextView) convertView.findViewById(R.id.tv_lahei_user_time);
			holder.imgbtn_delete_lahei_user = (ImageView) convertView.findViewById(R.id.imgbtn_delete_lahei_user);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//1.显示昵称
		holder.tv_lahei_user_name.setText(entity.getNickname());
		//2.显示时间
		long news_time = Long.valueOf(entity.getAdd_time());
		// The thresholds below read t as seconds: t = 30, or any negative t, gives the just-now
		// text, and t = 150 gives 2 plus the minutes-ago text.
		long t = ToolUtil.getCurrentTime() - news_time;

		// From an hour on, appending "000" turns the seconds string into milliseconds for
		// getDynamicWorks, e.g. "1500000000" becomes 1500000000000.
		String strTime =  
				(t < 60) ?
						mContext.getString(R.string.text_just) :
							(60 <= t && t < 3600) ?
									((int) (t / 60)) + mContext.getString(R.string.text_minutes_ago) :
										ToolUtil.getDynamicWorks(Long.valueOf(entity.getAdd_time()+"000"));
		holder.tv_lahei_user_time.setText(strTime);
		
		//3.显示头像
		String strURL = "http://media.example/" + entity.getAvatar();
		imageLoaderHolder.displayImageForAvatar(strURL, holder.img_lahei_usre_avata);

		//4.设置删除的监听
		ElementClickListener ec_listener = new ElementClickListener(position);
		// A fresh listener is attached on every bind, so a recycled view always acts on its
		// current position.
		holder.imgbtn_delete_lahei_user.setOnClickListener(ec_listener);

		return convertView;
	}

	static class ViewHolder {
		private CircleImageView img_lahei_usre_avata;
		private TextView  tv_lahei_user_name ;
		private TextView  tv_lahei_user_time ;
		private ImageView imgbtn_delete_lahei_user;
	}

	private class ElementClickListener implements View.OnClickListener {

		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// The entry is looked up at click time, so after updateListView this is whatever entry
			// now sits at the captured position.
			final BlackEntity entity = mBlackList.get(position);
			if (id == R.id.imgbtn_delete_lahei_user) {
				// Taps that ToolUtil.isFastDoubleClick flags are dropped, and only the rest reach
				// deleteaction.
				if(!ToolUtil.isFastDoubleClick()) 
					mLaHeiDeleteListener.deleteaction(entity.getId());
			}
		}
	}

	//点击黑名单
	private LaHeiDeleteListener mLaHeiDeleteListener;
	public interface LaHeiDeleteListener {
		public void deleteaction(String id);
	}
	public void setLaHeiDeleteListener(LaHeiDeleteListener mLaHeiDeleteListener) {
		this.mLaHeiDeleteListener = mLaHeiDeleteListener;
	}

}
