/*
 * Movie search box whose suggestions come from a helper listener rather than from filtering a
 * fixed list. On each text change, the view's performFiltering pulls matching movies from the
 * listener into mPendingList. It then hands off to the standard filtering, whose adapter filter
 * returns that pending list as the dropdown rows. Picking a row passes the movie to the listener,
 * and emptying the box asks the listener to reset.
 */
package com.lorrimex.android.kone.activity.viewing;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影检索输入框：输入时通过监听取得匹配的电影并显示在下拉框中，点击下拉条目进入详情
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {
	private MyAutoCompleteTextViewHelperListener mHelperListener;
	private MovieDropDownAdapter mAdapter;
	/**
	 * Carries results from the view-level query to the adapter's filter. Each filtering pass
	 * replaces it with a newly built list.
	 */
	private List<LocalMovieEntity> mPendingList = new ArrayList<LocalMovieEntity>();

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A threshold of 1 starts filtering from the first typed character.
		setThreshold(1);
		mAdapter = new MovieDropDownAdapter();
		setAdapter(mAdapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mHelperListener != null) {
					// The position indexes the adapter's current mList, so the movie passed is the
					// one shown in that row.
					mHelperListener.ChangeActivity((LocalMovieEntity) mAdapter.getItem(position));
				}
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 清空输入框时恢复默认列表
				if (s.length() == 0 && mHelperListener != null) {
					mHelperListener.resetClear();
				}
			}
		});
	}

	public void setAutoCompleteTextViewHelpListener(MyAutoCompleteTextViewHelperListener listener) {
		this.mHelperListener = listener;
	}

	/**
	 * 关闭下拉框
	 */
	public void closePopu() {
		dismissDropDown();
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// 先按关键字取得数据，再交给下拉框的过滤器显示
		List<LocalMovieEntity> list = new ArrayList<LocalMovieEntity>();
		if (mHelperListener != null) {
			// The listener is queried here, on the calling thread, before the adapter filter runs.
			// resetMarkNum is called only after every row has been copied.
			DataSet dataSet = mHelperListener.refreshPostData(text.toString());
			for (int i = 0; i < dataSet.size(); i++) {
				list.add(dataSet.getIndexData(i));
			}
			mHelperListener.resetMarkNum();
		}
		// This must be set before super.performFiltering, because that call starts the adapter
		// filter that reads this field. Without a listener, an empty list is published and the
		// dropdown empties.
		mPendingList = list;
		super.performFiltering(text, keyCode);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Puts the movie name into the box when a suggestion is chosen, instead of the entity's
		// toString.
		return ((LocalMovieEntity) selectedItem).getMovieName();
	}

	private class MovieDropDownAdapter extends BaseAdapter implements Filterable {
		private List<LocalMovieEntity> mList = new ArrayList<LocalMovieEntity>();

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			}
			((TextView) convertView).setText(mList.get(position).getMovieName());
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// 数据已按关键字查好，这里原样返回
					List<LocalMovieEntity> list = mPendingList;
					// The constraint is ignored: whatever list the view stored last is returned,
					// with its size as the count.
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mList = (List<LocalMovieEntity>) results.values;
					// An empty result calls notifyDataSetInvalidated rather than
					// notifyDataSetChanged, which marks the old rows as no longer valid.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((LocalMovieEntity) resultValue).getMovieName();
				}
			};
		}
	}
}
