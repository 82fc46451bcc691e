/*
 * Binds a list of LanguageClassEntity items to rows that show only each item's name. A ViewHolder
 * stored in the view tag lets recycled rows skip findViewById, and updateListView swaps the list
 * and refreshes. Count, item and ID all come straight from the current list, with the position
 * used as the ID.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.music.LanguageClassEntity;

import java.util.List;

public class LanguageClassifyAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<LanguageClassEntity> languageList;
	private ImageLoaderHolder _imgLoader;
	
	public LanguageClassifyAdapter(Context mContext, List<LanguageClassEntity> list){
		this.mContext = mContext;
		// The caller's list object is kept as is, so later changes to it show up after the next
		// refresh.
		this.languageList = list;
		this._imgLoader = ImageLoaderHolder.create();
	}
	
	public void updateListView(List<LanguageClassEntity> list){
		languageList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public Object getItem(int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LanguageClassEntity entity = languageList.get(position);
		ViewHolder viewHolder = null;// 优化listviwe加载过程
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflated against the parent for layout params without attaching, since the ListView
			// adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_language_item, parent, false);
			viewHolder.tv_music_language_item = (TextView)convertView.findViewById(R.id.tv_music_language_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so a recycled row shows the name of the entity now at this position.
		viewHolder.tv_music_language_item.setText(entity.getName());
		return convertView;
	}

	/**
	 * @ClassName: ViewHolder   
	 * @Description: 优化listviwe加载过程  
	 */
	final class ViewHolder {
		/**
		 * The only cached view, filled once at inflation and read back from the tag on reuse.
		 */
		TextView tv_music_language_item;
	}

}
