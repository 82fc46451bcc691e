/*
 * Lists topics, with each row showing a title, a summary and a thumbnail loaded by
 * ImageLoaderHolder. Rows are recycled through a ViewHolder stored in the view tag. The adapter
 * keeps the list it is given, and updateListView swaps in a new list and redraws. Every getView
 * call rebinds all three fields, so recycled rows never keep a previous topic's content.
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
import com.lorrimex.android.kone.model.Song.TopicEntity;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<TopicEntity> mTopicEntityList;
	private ImageLoaderHolder mImageLoaderHolder;
	
	public TopicAdapter(Context ctx,
			List<TopicEntity> mTopicEntityList) {
		mContext = ctx;
		this.mTopicEntityList = mTopicEntityList;
		// One ImageLoaderHolder per adapter loads every row's thumbnail.
		mImageLoaderHolder = ImageLoaderHolder.create();
	}

	public void updateListView(List<TopicEntity> mTopicEntityList) {
		this.mTopicEntityList = mTopicEntityList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mTopicEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TopicEntity topicEntity = mTopicEntityList.get(position);
		// Views are inflated and looked up only for a new row; recycled rows fetch their cached
		// views from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.activity_topiclist_item_layout, null);
			holder.imageIv = (ImageView) convertView.findViewById(R.id.topiclist_item_thumb_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.topiclist_item_title_tv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.topiclist_item_description_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(topicEntity.getTitle());
		holder.descriptionTv.setText(topicEntity.getSummary());		
		// The topic's image value is appended directly to a fixed host prefix, so it is expected
		// to be a path.
		String imgUrl = "http://media.example"+topicEntity.getImage();
		mImageLoaderHolder.displayImageForTopicImage(imgUrl, holder.imageIv);
		return convertView;
	}

	/**
	 * Holds the row's child views so they are found once per inflated row.
	 */
	static final class ViewHolder{
		ImageView imageIv;
		ImageView topiclist_item_item_average;
		TextView titleTv;
		TextView descriptionTv;
	}
	
}
