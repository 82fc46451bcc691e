/*
 * Shows a list of plain strings, one TextView per row, and reuses row views through a ViewHolder
 * stored in the view's tag.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;

import java.util.List;

public class BarrageAdapter extends BaseAdapter {
	private List<String> BarrageList;
	private LayoutInflater _inflater;

	public BarrageAdapter(List<String> BarrageList) {
		this.BarrageList = BarrageList;
	}

	@Override
	public int getCount() {
		return BarrageList.size();
	}

	@Override
	public Object getItem(int position) {
		return BarrageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View contentview, ViewGroup parent) {
		ViewHolder vh;
		if (contentview == null) {
			// The inflater comes from the parent's context because the adapter is built without
			// one.
			_inflater = LayoutInflater.from(parent.getContext());
			contentview = _inflater.inflate(R.layout.adapter_barrage, null);
			vh = new ViewHolder();
			vh._content = (TextView)contentview.findViewById(R.id.barrage_content);
			contentview.setTag(vh);
		} else {
			vh = (ViewHolder) contentview.getTag();
		}
		// The recycled row's text is always overwritten, so no old message stays on screen.
		vh._content.setText(BarrageList.get(postion));
		return contentview;
	}

	static class ViewHolder {
		private TextView _content;
	}
}
