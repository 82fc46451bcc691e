/*
 * A GridLayoutManager with only a context and span-count constructor; it overrides nothing, so it
 * behaves exactly as its parent.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * RecyclerView 的网格布局，高度随内容（RecyclerView 28 的自动测量）。
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

	public WrapContentGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
