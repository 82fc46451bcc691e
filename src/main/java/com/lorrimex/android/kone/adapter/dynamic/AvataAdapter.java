/*
 * Shows the avatars of users who liked a post as round images and opens a user's profile when one
 * is tapped. getView builds a full image URL from each stored avatar path, hands it to
 * ImageLoaderHolder, and attaches a listener holding the row position. updateListView swaps in a
 * new list and refreshes.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.DianzanEntity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.List;

/**
 * 点赞用户列表
 */
public class AvataAdapter extends BaseAdapter {

	private List<DianzanEntity> DianzanList;
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;
	private LayoutInflater _inflater;

	public AvataAdapter(Context mContext, List<DianzanEntity> DianzanList) {
		this.mContext = mContext;
		this.DianzanList = DianzanList;
		this.imageLoaderHolder = ImageLoaderHolder.create();
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later changes to it show after the next
	 * refresh.
	 */
	public void updateListView(List<DianzanEntity> audioStatusList) {
		this.DianzanList = audioStatusList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return DianzanList.size();
	}

	@Override
	public Object getItem(int position) {
		return DianzanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DianzanEntity entity = DianzanList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater
					.inflate(R.layout.adapter_item_avata, null);
			holder = new ViewHolder();
			holder.img_dianzhan_usre_avata = (CircleImageView) convertView
					.findViewById(R.id.img_dianzhan_usre_avata);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = entity.getAvatar();
		// Values without an http prefix get the app server host prepended: when
		// ToolUtil.isHaveXiexian is true the path is joined as is, otherwise a "/" goes between
		// host and path. Values already carrying http are used unchanged.
		if (!ToolUtil.isHaveHttp(url)) {
			if (ToolUtil.isHaveXiexian(url)) {
				url = "http://app.server.example" + url;
			} else {
				url = "http://app.server.example/" + url;
			}
		}
		imageLoaderHolder.displayImageForAvatar(url,
				holder.img_dianzhan_usre_avata);
		// The listener stores only the position; the entity is read again from the current list at
		// tap time.
		holder.img_dianzhan_usre_avata.setOnClickListener(new ItemOnclick(
				position));
		return convertView;
	}

	private class ItemOnclick implements View.OnClickListener {

		int mPosition;

		ItemOnclick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_dianzhan_usre_avata:
				// 点击用户头像，跳入他人界面
				Intent avata = new Intent(mContext, OtherUserActivity.class);
				// The profile screen gets the user's avatar, user id, nickname and sign; the
				// avatar is the raw stored value, not the URL built in getView.
				avata.putExtra("key_Intent_avatar", DianzanList
						.get(mPosition).getAvatar());
				avata.putExtra("key_Intent_user_id", DianzanList
						.get(mPosition).getUser_id());
				avata.putExtra("key_Intent_nickname", DianzanList
						.get(mPosition).getNickname());
				avata.putExtra("key_Intent_sign", DianzanList
						.get(mPosition).getSign());
				mContext.startActivity(avata);
				break;
			default:
				break;
			}
		}
	}

	static class ViewHolder {
		private CircleImageView img_dianzhan_usre_avata;
	}
}
