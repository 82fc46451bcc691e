/*
 * Shows local photos from a PhotoItem list in a grid, each cell a square sized from the saved
 * screen width and filled by Universal Image Loader from the file path. One position can be marked
 * as selected through setSeclection, and getView draws the checked icon only for that position.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.chat.PhotoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AllPhotoAdapter extends BaseAdapter {
	private List<PhotoItem> aibumList;
	private Context mcontext;
	/**
	 * -1 means no cell is selected, because positions start at 0.
	 */
	private int clickTemp = -1;
	private SharedPreferences mPrefs;
	private int imgwitdh=300,imgheight=300;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ViewHolder holder;
	public AllPhotoAdapter(List<PhotoItem> aibumList, Context mcontext) {
		this.aibumList = aibumList;
		this.mcontext = mcontext;
		mPrefs = mcontext.getSharedPreferences("kone_config",Context.MODE_PRIVATE);
		// Four cells fit across the screen after 20 px of margin: the default width of 720 gives
		// (720-20)/4 = 175 px per side.
		this.imgwitdh =(mPrefs.getInt("kone_screen_width",720)-20)/4;
		this.imgheight =this.imgwitdh;
		loader = ImageLoader.getInstance();
		options =new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.ic_picture_loading)
		  .showImageForEmptyUri(R.drawable.ic_picture_loading)
		  .showImageOnFail(R.drawable.ic_picture_loading)
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .considerExifParams(true)
		  .imageScaleType(ImageScaleType.EXACTLY) 
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
	}

	/**
	 * Only records the position. The checkmarks change when getView runs again, so the caller
	 * refreshes the grid afterwards.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	public int getCount() {
		return aibumList.size();
	}

	public Object getItem(int position) {
		return aibumList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		if(contentView == null){
			 contentView = (RelativeLayout) LayoutInflater.from(mcontext).inflate(
					 R.layout.photoalbum_gridview_item, null);
			holder = new ViewHolder();
			holder.photo_img_view = (ImageView) contentView.findViewById(R.id.photo_img_view);
			holder.photo_select = (ImageView) contentView.findViewById(R.id.photo_select);
			contentView.setTag(holder);
		}else {
			holder = (ViewHolder) contentView.getTag();
		}
		// The size is set again on every call because the cell may be a recycled view.
		ViewGroup.LayoutParams params =holder.photo_img_view.getLayoutParams();
		params.width=imgwitdh;
		params.height=imgheight;
		holder.photo_img_view.setLayoutParams(params);
		loader.displayImage("file://"+aibumList.get(position).getPath(), holder.photo_img_view, options);
		if (clickTemp == position) {
			holder.photo_select
					.setBackgroundResource(R.drawable.cb_on);
		} else {
			holder.photo_select
					.setBackgroundResource(R.drawable.cb_normal);
		}
		return contentView;
	}
	static class ViewHolder{
		private ImageView photo_img_view, photo_select;
	}
}
