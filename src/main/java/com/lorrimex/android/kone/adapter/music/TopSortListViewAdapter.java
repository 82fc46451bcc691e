/*
 * Lists singers by name with an avatar image whose URL is built from each singer's id. Rows are
 * recycled through a ViewHolder kept in the view tag. The adapter keeps the list reference it is
 * given. updateListView swaps the list and redraws, while setList swaps it without notifying the
 * ListView.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;

import java.util.List;

public class TopSortListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;
	private List<SingerEntity> dataList;

	public TopSortListViewAdapter(Context context, List<SingerEntity> dataList) {
		mContext = context;
		// One ImageLoaderHolder per adapter loads every row's avatar.
		imageLoaderHolder = ImageLoaderHolder.create();
		this.dataList = dataList;
	}

	public void updateListView(List<SingerEntity> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list reference, so changes made through it affect what the adapter
	 * shows.
	 */
	public List<SingerEntity> getList() {
		return dataList;
	}

	/**
	 * Unlike updateListView, this does not call notifyDataSetChanged, so visible rows keep their
	 * old content until something else triggers a redraw.
	 */
	public void setList(List<SingerEntity> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SingerEntity singerEntity = dataList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching lets the row's layout params come
			// from the ListView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.area_top_singer_listitem_alyout, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.singer_area_item_name_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.singer_area_item_image_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = dataList.get(position).getName();
		holder.tvName.setText(name);
		// The avatar URL is a fixed prefix, the singer id, and a ".jpg" suffix.
		String imgUrl = "http://media.example/kone/singer/" + singerEntity.getSinger_id() + ".jpg";
		imageLoaderHolder.displayImageForSingerAvatar(imgUrl,holder.imageView);
		return convertView;
	}

	static final class ViewHolder {
		TextView tvName;
		ImageView imageView;
	}

}
