/*
 * Binds a list of SongClassEntity items to rows that show each item's translated name and an image
 * fetched by ID. One ImageLoaderHolder created in the constructor serves every row. Views are
 * recycled through the tag-held ViewHolder, and updateListView swaps in a new list and refreshes.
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
import com.lorrimex.android.kone.model.music.SongClassEntity;

import java.util.List;

public class ClassifyMusicAdapter extends BaseAdapter{

	private Context mContext;
	private List<SongClassEntity> songList ;
	/**
	 * Created once per adapter and shared by all rows, so the rows do not each build their own
	 * loader.
	 */
	private ImageLoaderHolder _imgLoader;
	
	public ClassifyMusicAdapter(Context mContext, List<SongClassEntity> list){
		this.mContext = mContext;
		this.songList = list;
		this._imgLoader = ImageLoaderHolder.create();
	}
	
	public void updateListView(List<SongClassEntity> list){
		songList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SongClassEntity entity = songList.get(position);
		ViewHolder viewHolder = null;// 优化listviwe加载过程
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply the item root's layout_
			// attributes against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_music_item_layout, null);
			viewHolder.tv_music_classify_item = (TextView)convertView.findViewById(R.id.tv_music_classify_item);
			viewHolder.img_music_classify_item  = (ImageView) convertView.findViewById(R.id.img_music_classify_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Text and image are set on every bind, not only at inflation, so a recycled row always
		// shows the entity now at this position.
		viewHolder.tv_music_classify_item.setText(entity.getFanyiname());
		// The image is requested by the entity's image ID into the holder's ImageView on every
		// bind.
		this._imgLoader.displayForNoDefaultImageByID(entity.getImgID(), viewHolder.img_music_classify_item);
		
		return convertView;
	}

	/**
	 * @ClassName: ViewHolder   
	 * @Description: 优化listviwe加载过程  
	 */
	final class ViewHolder {
		TextView tv_music_classify_item;
		ImageView img_music_classify_item;
	}
}
