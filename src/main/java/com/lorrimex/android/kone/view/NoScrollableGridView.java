/*
 * Measures with an AT_MOST height so large that the grid reports the full height of all its rows.
 * An enclosing scroll container then does the scrolling.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView / ListView 里的 GridView：自身不滚动，高度撑开到全部条目。
 */
public class NoScrollableGridView extends GridView {

	public NoScrollableGridView(Context context) {
		super(context);
	}

	public NoScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because the top two bits of a measure spec hold the mode; this keeps
		// the size within the bits left for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
