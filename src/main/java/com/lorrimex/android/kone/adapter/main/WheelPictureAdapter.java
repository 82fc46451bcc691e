/*
 * Feeds a Gallery with topic images in an endless loop: the count is Integer.MAX_VALUE and each
 * position wraps onto the topic list by modulo. Views are plain ImageViews created in code. Each
 * is filled through ImageLoaderHolder with the host joined to the topic's image path.
 */
package com.lorrimex.android.kone.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.Song.TopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面滚动图片Adapter
 * 
 */
public class WheelPictureAdapter extends BaseAdapter {

	private List<TopicEntity> topicList = new ArrayList<>();
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;

	public WheelPictureAdapter(Context _mContext, List<TopicEntity> _topicList) {
		this.mContext = _mContext;
		this.topicList = _topicList;
		imageLoaderHolder=ImageLoaderHolder.create();
	}
	public void updateListView(List<TopicEntity> _topicList) {
		this.topicList = _topicList;
		notifyDataSetChanged();
	}

	// effectively endless so the gallery can keep scrolling in a loop
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a TopicEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The size check keeps the modulo from dividing by zero. With 3 topics, position 7 maps to
		// index 7 % 3 = 1; an empty list yields null.
		final TopicEntity _TopicEntity = topicList.size()>0? (TopicEntity) topicList.get(position%topicList.size()):null;
		if (convertView == null)  {
			viewHolder = new ViewHolder();
			convertView = new ImageView(mContext);
			((ImageView) convertView).setAdjustViewBounds(true);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			// FIT_XY with FILL_PARENT on both axes stretches each image to the full gallery cell.
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			viewHolder.imageView = (ImageView) convertView;
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url="";
		if(_TopicEntity!=null)
		{
			// getImage is appended straight after the host with no "/" added; with no topic, the
			// loader receives an empty url.
			url ="http://app.sample-host.example" + _TopicEntity.getImage();
		}
		imageLoaderHolder.displayImageForTopicImage(url,viewHolder.imageView);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
	}
}
