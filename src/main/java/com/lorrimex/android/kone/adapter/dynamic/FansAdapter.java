/*
 * Shows a list of FansEntity rows, each with an avatar, a nickname and the time formatted by
 * ToolUtil.getUserFansTime. Rows are reused through a ViewHolder kept in the view tag, and avatars
 * get the same server-base prefix rule as the feed adapter. updateListView replaces the backing
 * list and redraws.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.FansEntity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list by reference; it is replaced by the constructor and by
	 * updateListView, and must not be null when getCount runs.
	 */
	private List<FansEntity> fansList = new ArrayList<>();
	private ImageLoaderHolder imageLoaderHolder;
	private LayoutInflater _inflater;

	public FansAdapter(Context context, List<FansEntity> list) {
		this.mContext = context;
		this.fansList = list;
		imageLoaderHolder = ImageLoaderHolder.create();
	}

	public void updateListView(List<FansEntity> fansList) {
		this.fansList = fansList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fansList.size();
	}

	@Override
	public Object getItem(int position) {
		return fansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow entries when the list is swapped.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The entry is fetched before the reuse check, so a position outside the list throws
		// before any view work.
		FansEntity list = fansList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_item_fans, null);
			holder = new ViewHolder();
			holder.img_usre_fans_avata = (CircleImageView) convertView.findViewById(R.id.img_usre_fans_avata);
			holder.tv_usre_name = (TextView) convertView.findViewById(R.id.tv_usre_name);
			holder.tv_user_add_time = (TextView) convertView.findViewById(R.id.tv_user_add_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 显示用户头像
		String avatar = list.getAvatar();
		// A value without an http prefix gets the server base; a "/" is inserted only when
		// ToolUtil.isHaveXiexian is false.
		if (!ToolUtil.isHaveHttp(avatar)) {
			if (ToolUtil.isHaveXiexian(avatar)) {
				avatar = "http://app.songbox.example" + avatar;
			} else {
				avatar = "http://app.songbox.example" + "/" + avatar;
			}
		}
		imageLoaderHolder.displayImageForAvatar(avatar, holder.img_usre_fans_avata);
		holder.tv_usre_name.setText(list.getNickname());
		// add_time must parse as a long, or Long.parseLong throws NumberFormatException; the
		// parsed value goes to ToolUtil.getUserFansTime unchanged.
		long time = Long.parseLong(list.getAdd_time());
		holder.tv_user_add_time.setText(ToolUtil.getUserFansTime(time));
		return convertView;
	}

	static class ViewHolder {
		private CircleImageView img_usre_fans_avata;
		private TextView tv_usre_name;
		private TextView tv_user_add_time;
	}
}
