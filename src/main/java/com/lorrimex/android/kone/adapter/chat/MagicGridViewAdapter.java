/*
 * Fills a grid with MagicEntiy items, each shown as its name over a background image taken from
 * the entity's resource id. Row views are reused through a ViewHolder stored in the tag. clear
 * drops the context, after which getView can no longer inflate new rows.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.chat.MagicEntiy;

import java.util.List;

public class MagicGridViewAdapter extends BaseAdapter {
	private static final String TAG = "FaceGVAdapter";
	private List<MagicEntiy> list;
	private Context mContext;

	public MagicGridViewAdapter(List<MagicEntiy> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	public void clear() {
		mContext = null;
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
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_magic_gridview, null);
			hodler.magic_img = (ImageView) convertView.findViewById(R.id.magic_img);
			hodler.magic_text = (TextView) convertView.findViewById(R.id.magic_text);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
			// Both fields are set on every bind, so a recycled cell never keeps the previous
			// item's name or image.
			hodler.magic_text.setText(list.get(position).getMagicname());
			// getImgid has to return a drawable resource id, because it is applied as the view's
			// background rather than loaded.
			hodler.magic_img.setBackgroundResource(list.get(position).getImgid());
		return convertView;
	}

	class ViewHodler {
		ImageView magic_img;
		TextView magic_text;
	}
}
