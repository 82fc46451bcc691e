/*
 * Feeds a list of CityEntity rows that show each city's name, with a letter header above the first
 * row of each run of equal sort letters. For every row, getView takes the row's section from
 * getSectionForPosition, which is the character code of the first sort letter. It then asks
 * getPositionForSection for the first row whose uppercased first letter has that code. Only the
 * row at that index shows the header, and a "*" letter is shown as the hot-city string.
 * updateListView replaces the whole list and refreshes it.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.kspace.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CityListViewAdapter
 * @Description: 选择城市ListView的适配器
 */
public class CityListViewAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Reassigned by the constructor and by updateListView, so the adapter reads the caller's list
	 * object directly rather than its own copy.
	 */
	private List<CityEntity> cityList = new ArrayList<CityEntity>();
	private Context mContext;

	public CityListViewAdapter(Context _context, List<CityEntity> _cityList) {
		mContext = _context;
		cityList = _cityList;
	}
	
	public void updateListView(List<CityEntity> _cityList){
		cityList = _cityList;
		notifyDataSetChanged();
	}

	 
	@Override
	public int getCount() {
		return this.cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CityEntity cityEntity = cityList.get(position);

		ViewHolder viewHolder = null;// 优化listviwe加载过程
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_list_item, parent, false);
			viewHolder.NameTV = (TextView) convertView.findViewById(R.id.select_city_item_name_tv);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.select_city_item_catalog);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Example with sort letters "*","*","A","A","B": row 3 gets section 'A' (65) and the first
		// row for 65 is row 2, so row 3 hides its header while row 2 shows "A".
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) { // 当前位置等于该分组第一个位置
			String letter = cityEntity.getSortLetters();
			if ("*".equals(letter)) {
				letter = mContext.getString(R.string.select_hot_city);
			}
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.NameTV.setText(cityEntity.getName());
		
		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, for example "B" gives 66; an empty sort
		// string makes charAt throw.
		return cityList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan run once per getView call, so binding one row costs time proportional to the
		// list length; gives -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = cityList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用*代替。
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Trims, takes the first character and uppercases it, so " beijing" gives "B" and "1st"
		// gives "*"; a blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "*";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	final static class ViewHolder {
		TextView tvLetter;
		TextView NameTV;
	}

}
