/*
 * Backs a photo grid whose first cell is always an "add photo" button and whose other cells show
 * local image files with a delete icon. Clicks are not handled here. They become Messages sent to
 * the Handler given to the constructor: HANDLE_TO_ADD_PHOTO for the first cell, and
 * HANDLE_TO_DELETE_PHOTO with the position in arg1 for the others. The list also counts the first
 * cell, so its entry at index 0 is never displayed.
 */
package com.lorrimex.android.kone.adapter.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;

import java.util.List;

/**
 * 图片列表Adapter
 * 
 */
public class ThePotoAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mTopicEntityList;
	private int mScreenWidth = 0,mScreenHeight=0;
	private ImageLoaderHolder mImageLoaderHolder;
	private Handler mhandle;

	public ThePotoAdapter(Handler _handle,Context _mContext, List<String> _TopicEntityList) {
		this.mContext = _mContext;
		this.mTopicEntityList = _TopicEntityList;
		this.mhandle=_handle;
		// Cell sizes come from stored screen preferences: a width of 1080 gives (1080-20)/4 = 265,
		// and a height of 1920 gives 1920/8 = 240.
		mScreenWidth =(AboutPreferences.getIntPreference("phone_ScreenWidth")-20)/4;
		mScreenHeight=AboutPreferences.getIntPreference("phone_ScreenHeight")/8;
		mImageLoaderHolder = ImageLoaderHolder.create();
	}

	public void updateListView(List<String> _Follows) {
		this.mTopicEntityList = _Follows;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_the_photo, null);
			holder.img_show_photo = (ImageView) view.findViewById(R.id.img_show_photo);
			holder.img_delete_photo = (ImageView) view.findViewById(R.id.img_delete_photo);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// the first cell is the "add photo" button
		if (position==0) {
			holder.img_show_photo.setImageResource(R.drawable.img_edit_work_add_photo);
			// INVISIBLE hides the icon while keeping its space in the layout.
			holder.img_delete_photo.setVisibility(View.INVISIBLE);
		} else {
			holder.img_delete_photo.setVisibility(View.VISIBLE);
			String path = mTopicEntityList.get(position);
			mImageLoaderHolder.displayImageForAvatar("file://"+path,holder.img_show_photo);
		}
		// Listeners are set again on every bind because they capture position; without this, a
		// recycled cell would report the position it was first bound to.
		holder.img_show_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position==0) {
					Message msg=new Message();
					// request to add a photo
					msg.what=HandleWhatConfig.HANDLE_TO_ADD_PHOTO;
					mhandle.sendMessage(msg);
				}
			}
		});
		holder.img_delete_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position!=0) {
					Message msg=new Message();
					// request to delete the photo at arg1
					msg.what=HandleWhatConfig.HANDLE_TO_DELETE_PHOTO;
					// arg1 is the adapter position, which equals the index in the list because the
					// add cell occupies index 0.
					msg.arg1=position;
					mhandle.sendMessage(msg);
				}
			}
		});
		return view;
	}
	static final class ViewHolder {
		ImageView img_show_photo,img_delete_photo;
	}
}
