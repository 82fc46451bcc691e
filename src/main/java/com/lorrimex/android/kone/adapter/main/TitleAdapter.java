/*
 * Binds TitleEntity names to single-text rows and colours one of them as selected. The selected
 * index lives in mPosition and is set through SetPassed. Every getView compares its position with
 * it to pick the selected or default colour.
 */
package com.lorrimex.android.kone.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.main.TitleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页标题Adapter
 * 
 */
public class TitleAdapter extends BaseAdapter {
	private Context mContext;
	private List<TitleEntity> mTitleList = new ArrayList<>();;
	/**
	 * Defaults to 0, so the first title shows the selected colour until SetPassed is called.
	 */
	private int mPosition;

	public TitleAdapter(Context _mContext, List<TitleEntity> _TitleList) {
		this.mContext = _mContext;
		this.mTitleList = _TitleList;
	}

	public void updateListView(List<TitleEntity> _Follows) {
		this.mTitleList = _Follows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTitleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		TitleEntity arr_bean = mTitleList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_movie_title, null);
			holder.tv_title_item_name = (TextView) view.findViewById(R.id.tv_title_item_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_title_item_name.setText(arr_bean.getName());
		// The colour is set on both branches because a recycled row may still carry the selected
		// colour from another position.
		if (mPosition == position) {
			holder.tv_title_item_name.setTextColor(mContext.getResources().getColor(R.color.movie_title_selected_color));
		}else{
			holder.tv_title_item_name.setTextColor(mContext.getResources().getColor(R.color.movie_title_default_color));
		}
		return view;
	}

	static final class ViewHolder {
		TextView tv_title_item_name;
	}

	/**
	 * Redraws all rows so the previous selection returns to the default colour and the new one is
	 * highlighted.
	 */
	public void SetPassed(int _position) {
		this.mPosition = _position;
		notifyDataSetChanged();
	}
}
