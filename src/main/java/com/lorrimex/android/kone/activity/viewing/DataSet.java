/*
 * Keeps LocalMovieEntity items in a list in insertion order; getIndexData returns null rather than
 * throwing when the position is at or past the end.
 */
package com.lorrimex.android.kone.activity.viewing;

import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
	private List<LocalMovieEntity> mDataSet = null;

	public DataSet() {
		this.mDataSet = new ArrayList<LocalMovieEntity>();
	}

	public void addData(LocalMovieEntity epgEntity) {
		this.mDataSet.add(epgEntity);
	}

	public LocalMovieEntity getIndexData(int position) {
		if (position < this.mDataSet.size()) {
			return this.mDataSet.get(position);
		}
		return null;
	}

	public int size() {
		return this.mDataSet.size();
	}

	public void clear() {
		mDataSet.clear();
	}
}
