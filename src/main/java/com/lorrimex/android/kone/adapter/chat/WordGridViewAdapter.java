/*
 * Shows each WordEntiy's word name in one TextView cell of a grid, inflating a cell only when no
 * recycled view is offered and caching its TextView in a ViewHodler tag.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.chat.WordEntiy;

import java.util.List;

/**
 * 文字列表的GridViewAdapter
 */
public class WordGridViewAdapter extends BaseAdapter {
	private static final String TAG = "FaceGVAdapter";
	private List<WordEntiy> list = null;
	private Context mContext;

	public WordGridViewAdapter(List<WordEntiy> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	/**
	 * Drops the context; getView needs it to inflate new cells, so call this only once the grid
	 * will ask for no more views.
	 */
	public void clear() {
		this.mContext = null;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;

		if (convertView == null) {
			hodler = new ViewHodler();
			// Inflated with a null parent, so layout params from the cell's root are not applied
			// against the grid.
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.adapter_word_gridview, null);
			hodler.word_text = (TextView) convertView
					.findViewById(R.id.word_text);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		WordEntiy entiy = list.get(position);
		hodler.word_text.setText(entiy.getWordname());
		return convertView;
	}

	class ViewHodler {
		TextView word_text;
	}
}
