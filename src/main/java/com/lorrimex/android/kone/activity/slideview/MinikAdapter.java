/*
 * Binds each recorded item to a row with a number, a title, a share or select icon, and a swipe
 * delete action. ChageSelectState switches between single mode, which shows a share icon on each
 * row, and multi-select mode, which shows a select icon whose state mirrors
 * MiniKLuyinActivity.selectedMiniK. Each bind attaches a fresh ElementClickListener that carries
 * the row's position and holder. Taps are resolved against mMinikList and then open another
 * screen, toggle the shared selection, or report a delete through MiniKAdapterListener.
 */
package com.lorrimex.android.kone.activity.slideview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.user.MiniKPlayActivity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class MinikAdapter extends BaseAdapter{
	private Context mContext;
	private List<MiniKEntity> mMinikList;
	private LayoutInflater _inflater;
	/**
	 * True shows share icons and false shows select icons; it starts as true, so a new adapter is
	 * in single mode.
	 */
	private boolean isSingeSelect = true;
	private MiniKAdapterListener mMiniKAdapterListener;
	
	public void setMiniKAdapterListener(
			MiniKAdapterListener miniKAdapterListener) {
		mMiniKAdapterListener = miniKAdapterListener;
	}

	/**
	 * Callback for the delete action. The host must set it before a delete is tapped, because
	 * onClick calls it directly.
	 */
	public interface MiniKAdapterListener{
		void deleteaction(String id);
	}

	public MinikAdapter(Context context,List<MiniKEntity> minikList){
		mContext = context;
		mMinikList = minikList;
	}
	
	/**
	 * Replaces the list reference rather than copying the list.
	 */
	public void updateListView(List<MiniKEntity> minikList){
		mMinikList = minikList;
		notifyDataSetChanged();
	}
	
	public void ChageSelectState(boolean isSingle){
		isSingeSelect = isSingle;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mMinikList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMinikList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	/**
	 * Reuses the ViewHolder tag when a view is recycled. Text, listeners, icon visibility and
	 * selection are all set again on every bind, so a recycled row keeps none of its old item's
	 * state.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			view = _inflater.inflate(R.layout.adapter_minik_luyin, null);
			holder = new ViewHolder();
			holder.layout_minik_parent = (SwipeMenuLayout) view.findViewById(R.id.layout_minik_parent);
			holder.tv_minik_luyin_num = (TextView) view.findViewById(R.id.tv_minik_luyin_num);
			holder.tv_minik_luyin_name = (TextView) view.findViewById(R.id.tv_minik_luyin_name);
			holder.imgbtn_minik_share_audio = (ImageView) view.findViewById(R.id.imgbtn_minik_share_audio);
			holder.imgbtn_minik_select_audio = (ImageView) view.findViewById(R.id.imgbtn_minik_select_audio);
			holder.tv_minik_delete = (TextView) view.findViewById(R.id.tv_minik_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Numbering starts at 1 with two digits: position 0 shows "01.", position 8 shows "09."
		// and position 9 shows "10.".
		String num = (position+1)+"";
		if (position<9) {
			num = "0"+num;
		}
		MiniKEntity temp = mMinikList.get(position);
		holder.tv_minik_luyin_num.setText(num+".");
		holder.tv_minik_luyin_name.setText(temp.getTitle());
		// A new listener on every bind replaces the old one on recycled views, so taps always use
		// the current position.
		final ElementClickListener mElementClickListener = new ElementClickListener(position,holder);
		holder.tv_minik_luyin_num.setOnClickListener(mElementClickListener);
		holder.tv_minik_luyin_name.setOnClickListener(mElementClickListener);
		holder.imgbtn_minik_share_audio.setOnClickListener(mElementClickListener);
		holder.imgbtn_minik_select_audio.setOnClickListener(mElementClickListener);
		holder.tv_minik_delete.setOnClickListener(mElementClickListener);
		
		if (isSingeSelect) {
			holder.imgbtn_minik_share_audio.setVisibility(View.VISIBLE);
			holder.imgbtn_minik_select_audio.setVisibility(View.GONE);
		}else{
			holder.imgbtn_minik_share_audio.setVisibility(View.GONE);
			holder.imgbtn_minik_select_audio.setVisibility(View.VISIBLE);
		}
		
		// Selection is looked up in the shared static list on each bind, so it survives scrolling.
		boolean isSelected  = MiniKLuyinActivity.selectedMiniK.contains(temp); 
		holder.imgbtn_minik_select_audio.setSelected(isSelected);
		return view;
	}
	
	/**
	 * Handles taps on one row's controls, using the position captured at bind time.
	 */
	private class ElementClickListener implements View.OnClickListener{
		private int position;
		private ViewHolder mViewHolder;

		public ElementClickListener(int position,ViewHolder holder){
			this.position = position;
			mViewHolder = holder;
		}
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.imgbtn_minik_share_audio:
				// Acts only when ToolUtil.isFastDoubleClick returns false. The single item goes to
				// the edit screen wrapped in its own ArrayList.
				if (!ToolUtil.isFastDoubleClick()) {
					MiniKEntity temp = mMinikList.get(position);
					Intent intent = new Intent(mContext, MiniKEditWorkActivity.class);
					List<MiniKEntity> singList = new ArrayList<MiniKEntity>();
					singList.add(temp);
					List<MiniKEntity> tempList = new ArrayList<MiniKEntity>();
					tempList.addAll(singList);
					intent.putExtra("key_tempList", (ArrayList<MiniKEntity>)tempList);
					mContext.startActivity(intent);
				}
				break;
			case R.id.imgbtn_minik_select_audio:
				// Toggles this item in the shared selection and sets the icon to the resulting
				// state at once, without a full rebind.
				if (!ToolUtil.isFastDoubleClick()) {
					MiniKEntity temp = mMinikList.get(position);
					if (MiniKLuyinActivity.selectedMiniK.contains(temp)) {
						MiniKLuyinActivity.selectedMiniK.remove(temp);
					}else{
						MiniKLuyinActivity.selectedMiniK.add(temp);
					}
					arg0.setSelected(MiniKLuyinActivity.selectedMiniK.contains(temp));
				}
				break;
			case R.id.tv_minik_delete:
				if (!ToolUtil.isFastDoubleClick()) {
					MiniKEntity temp = mMinikList.get(position);
					// Closes the swipe menu before asking the host to confirm and delete by id.
					mViewHolder.layout_minik_parent.quickClose();
					mMiniKAdapterListener.deleteaction(temp.getId());
				}
				break;
			// Tapping the number or the title opens playback with this position and a copy of the
			// whole list.
			case R.id.tv_minik_luyin_num:
			case R.id.tv_minik_luyin_name:
				Intent intent = new Intent(mContext, MiniKPlayActivity.class);
				intent.putExtra("position", position);
				List<MiniKEntity> tempList = new ArrayList<MiniKEntity>();
				tempList.addAll(mMinikList);
				intent.putExtra("infoList", (ArrayList<MiniKEntity>)tempList);
				mContext.startActivity(intent);
				break;
			}
			
		}
		
	}
	
	 static class ViewHolder {
		 	private ImageView imgbtn_minik_select_audio;
		 	private ImageView imgbtn_minik_share_audio;
		 	private TextView tv_minik_delete;
		 	private TextView tv_minik_luyin_num;
		 	private SwipeMenuLayout layout_minik_parent;
			private TextView tv_minik_luyin_name;
	 }

}
