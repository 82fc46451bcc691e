/*
 * Binds a list of NearbyPeopleEntity records to rows that show a round avatar, a nickname and a
 * figure with a "km" suffix. The caller's list is held by reference and swapped whole through
 * updateListView, which triggers a redraw. For each position, getView reads the entry, builds an
 * absolute avatar URL when needed and hands it to the shared ImageLoaderHolder.
 */
package com.lorrimex.android.kone.adapter.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.find.NearbyPeopleEntity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人Adapter
 *
 */
public class NearbyPeopleAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, and the constructor argument replaces this
	 * initial empty list.
	 */
	private List<NearbyPeopleEntity> mPeopleList = new ArrayList<>();
	private LayoutInflater _inflater;
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;

	public NearbyPeopleAdapter(Context _mContext, List<NearbyPeopleEntity> _PeopleList) {
		this.mContext = _mContext;
		this.mPeopleList = _PeopleList;
		imageLoaderHolder=ImageLoaderHolder.create();
	}

	public void updateListView(List<NearbyPeopleEntity> _PeopleList) {
		this.mPeopleList = _PeopleList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPeopleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPeopleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder _ViewHolder = null;
		final NearbyPeopleEntity _PeopleEntity = mPeopleList.get(position);
		// A row is inflated and its three child views are looked up only when no recycled view is
		// offered; the ViewHolder stored as the tag lets later calls skip findViewById.
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_near_by_people, null);
			_ViewHolder = new ViewHolder();
			_ViewHolder.img_nearby_people_avata=(CircleImageView) convertView.findViewById(R.id.img_nearby_people_avata);
			_ViewHolder.tv_nearby_people_name=(TextView) convertView.findViewById(R.id.tv_nearby_people_name);
			_ViewHolder. tv_nearby_people_juli=(TextView)convertView.findViewById(R.id.tv_nearby_people_juli);
			convertView.setTag(_ViewHolder);
		} else {
			_ViewHolder = (ViewHolder) convertView.getTag();
		}
		String url=_PeopleEntity.getAvatar();
		// relative avatar paths are resolved against the server host
		if(!ToolUtil.isHaveHttp(url)) {
			// When isHaveXiexian is true the path is appended directly to the host; otherwise a
			// "/" is inserted between them. Values that pass isHaveHttp are used unchanged.
			if(ToolUtil.isHaveXiexian(url)) {
				url = "http://app.sample-host.example"+url;
			}
			else {
				url = "http://app.sample-host.example"+"/"+url;
			}
		}
		imageLoaderHolder.displayImageForAvatar(url, _ViewHolder.img_nearby_people_avata);
		_ViewHolder.tv_nearby_people_name.setText(_PeopleEntity.getNickname());
		// The value from getJuli goes through SubStringNumber before "km" is appended.
		_ViewHolder.tv_nearby_people_juli.setText(ToolUtil.SubStringNumber(_PeopleEntity.getJuli()) +"km");
		return convertView;
	}

	static class ViewHolder {
		private CircleImageView img_nearby_people_avata;
		private TextView tv_nearby_people_name,tv_nearby_people_juli;
	}
}
