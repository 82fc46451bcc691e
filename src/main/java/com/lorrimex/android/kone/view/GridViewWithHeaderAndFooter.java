/*
 * Wraps the caller's adapter in FooterViewGridAdapter, which appends extra cells after the data.
 * Invisible padding cells first complete the last data row, then each footer gets one full row.
 * Every footer sits in a FullWidthLayout that measures itself to the grid's inner width. The
 * remaining cells of a footer's row are PlaceholderViews that match the footer's height. Adding or
 * removing a footer notifies the wrapper, so the grid recomputes its cell count.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以加底部 View（如"加载更多"）的 GridView。底部 View 独占一整行：数据最后一行不满时先用不可见的格子补齐，
 * 底部 View 占该行第一格并撑满整行宽度，其余格子是同高的空白占位。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Footer containers in the order they were added; each one occupies a whole row.
	 */
	private final ArrayList<FullWidthLayout> mFooterViews = new ArrayList<FullWidthLayout>();
	private FooterViewGridAdapter mFooterAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		// The wrapper lets the footer span the full row while the grid treats it as a single cell.
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mFooterViews.add(container);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View v) {
		for (int i = 0; i < mFooterViews.size(); i++) {
			FullWidthLayout container = mFooterViews.get(i);
			// Matches on the same view instance that was passed to addFooterView, and returns
			// false if that view was never added.
			if (container.getChildAt(0) == v) {
				container.removeView(v);
				mFooterViews.remove(i);
				if (mFooterAdapter != null) {
					mFooterAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mFooterAdapter != null) {
			// Stops the old wrapper from forwarding changes from an adapter that is no longer
			// shown.
			mFooterAdapter.mAdapter.unregisterDataSetObserver(mFooterAdapter.mObserver);
		}
		// Footers persist across this call and appear once an adapter is set. With a null adapter
		// the grid has no adapter, so nothing is shown.
		mFooterAdapter = adapter == null ? null : new FooterViewGridAdapter(adapter);
		super.setAdapter(mFooterAdapter);
	}

	private int columns() {
		// A non-positive column count, as reported before layout, is treated as one column. This
		// keeps the modulo and division below from using zero or a negative number.
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** 宽度撑满整个 GridView 的容器 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Forces the width to the grid's width minus its horizontal padding, so the footer
			// spans every column. Before the grid is measured this width is not positive, so the
			// cell's own spec is kept.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 底部行里第一格以外的空白格，高度与该行的底部 View 相同 */
	private static class PlaceholderView extends View {
		private final View mFooter;

		PlaceholderView(Context context, View footer) {
			super(context);
			mFooter = footer;
			// Invisible views still take up space, so the row keeps the footer's height.
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Copies the footer's last measured height, so the placeholder matches the first cell
			// of the row.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mFooter.getMeasuredHeight());
		}
	}

	private class FooterViewGridAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		/**
		 * Relays data changes from the wrapped adapter, so the grid refreshes as if the wrapper
		 * itself had changed.
		 */
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		/** 补齐数据最后一行的空格数 */
		private int paddingCount() {
			// With no footers, the last row is left short, as in a plain grid.
			if (mFooterViews.isEmpty()) {
				return 0;
			}
			// With 7 items and 3 columns the remainder is 1, so 2 invisible cells complete the
			// row; 6 items need no padding.
			int remainder = mAdapter.getCount() % columns();
			return remainder == 0 ? 0 : columns() - remainder;
		}

		@Override
		public int getCount() {
			// For example, 7 items, 3 columns and 1 footer give 7 + 2 + 3 = 12 cells.
			return mAdapter.getCount() + paddingCount() + mFooterViews.size() * columns();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Padding and footer cells are disabled, so once any footer exists, not all items are
			// enabled.
			return mFooterViews.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			// Positions beyond the data, which are padding and footer cells, are not clickable.
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling footer, padding or placeholder
			// views into data cells.
			return position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = mAdapter.getCount();
			if (position < count) {
				return mAdapter.getView(position, convertView, parent);
			}
			int pad = paddingCount();
			if (position < count + pad) {
				// 与最后一个数据格同样大小但不可见，保证这一行高度正确
				View view = mAdapter.getView(count - 1, null, parent);
				view.setVisibility(View.INVISIBLE);
				return view;
			}
			// Index within the footer rows. With 3 columns, index 3 returns footer 1 itself, and
			// index 4 falls in that footer's row at column 1, so it gets a placeholder.
			int index = position - count - pad;
			FullWidthLayout footer = mFooterViews.get(index / columns());
			if (index % columns() == 0) {
				return footer;
			}
			return new PlaceholderView(parent.getContext(), footer);
		}
	}
}
