/*
 * Binds NearbyWorksEntity records to rows with a rounded cover image, the author's nickname, the
 * work's title and a figure suffixed with "km". Each getView picks the cover source from the
 * entity's share flag and its img2, img and attach fields. When none of these gives an image, it
 * falls back to a singer picture derived from the attach path. Every load goes through Glide with
 * one set of options for rounding, placeholder and error images. updateListView replaces the list
 * reference and redraws.
 */
package com.lorrimex.android.kone.adapter.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrimex.android.kone.Listener.MyGlideRoundTransform;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.find.NearbyWorksEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附近的作品
 * 
 */
public class NearbyWorksAdapter extends BaseAdapter {
	private List<NearbyWorksEntity> fansList = new ArrayList<>();
	private LayoutInflater _inflater;
	private Context mContext;

	public NearbyWorksAdapter(Context _mContext, List<NearbyWorksEntity> _fansList) {
		this.mContext = _mContext;
		this.fansList = _fansList;
	}

	public void updateListView(List<NearbyWorksEntity> _fansList) {
		this.fansList = _fansList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fansList.size();
	}

	@Override
	public Object getItem(int position) {
		return fansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder _ViewHolder = null;
		final NearbyWorksEntity _Entity = fansList.get(position);
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_near_by_works, null);
			_ViewHolder = new ViewHolder();
			_ViewHolder.imgbtn_nearby_works_avatar = (ImageView) convertView
					.findViewById(R.id.imgbtn_nearby_works_avatar);
			_ViewHolder.tv_nearby_works_user_name = (TextView) convertView
					.findViewById(R.id.tv_nearby_works_user_name);
			_ViewHolder.tv_nearby_works_name = (TextView) convertView
					.findViewById(R.id.tv_nearby_works_name);
			_ViewHolder.tv_near_works_juli = (TextView) convertView
					.findViewById(R.id.tv_near_works_juli);
			convertView.setTag(_ViewHolder);
		} else {
			_ViewHolder = (ViewHolder) convertView.getTag();
		}

		String path_str=_Entity.getAttach();
		String url = "";
		// The fallback URL is built only for attach paths longer than six characters; shorter ones
		// leave url empty. For "song07.mp3" (length 10), substring(4, 6) gives "07", so the URL
		// ends in "/kone/singer/x07.jpg".
		if(path_str.length()>6)
		{
			// singer thumbnail named after two characters before the file extension
			String thumb_str=path_str.substring(path_str.length()-6, path_str.length()-4);
			url="http://app.sample-host.example"+"/kone/singer/x"+thumb_str+".jpg";
		}

		// Corners are rounded by MyGlideRoundTransform with 4, and the same drawable serves as the
		// placeholder while loading and as the error image.
		RequestOptions options = new RequestOptions()
				.transform(new MyGlideRoundTransform(mContext,4))
				.error(R.drawable.kspace_item_image)
				.placeholder(R.drawable.kspace_item_image);

		String videoimg = _Entity.getImg2();
		// Share values "0" and "2" prefer img2, joined to the host with "/", and fall back to the
		// singer URL when img2 is empty or null.
		if("0".equals(_Entity.getShare())||"2".equals(_Entity.getShare())){
			if("".equals(videoimg)||videoimg==null){
				Glide.with(mContext).load(url).apply(options).into(_ViewHolder.imgbtn_nearby_works_avatar);
			}else{
				Glide.with(mContext).load("http://app.sample-host.example"+"/"+videoimg).apply(options).into(_ViewHolder.imgbtn_nearby_works_avatar);

		}} else if("1".equals(_Entity.getShare())){
			// Share "1" tries img2 first, then the first "path" value from the maps in the img
			// list, then the singer URL when that list has no entries or img is null. Any other
			// share value loads nothing, so a recycled row keeps the image it showed before.
			if(!"".equals(videoimg)&&videoimg!=null){
				Glide.with(mContext).load("http://app.sample-host.example"+"/"+videoimg).apply(options).into(_ViewHolder.imgbtn_nearby_works_avatar);
			}else{
				if(_Entity.getImg()!=null){
					// img is cast to a raw List whose elements must be Maps. Each element's "path"
					// is collected, but only the first is loaded, and it is loaded as given,
					// without the host prefix.
					List items=(List) _Entity.getImg();
					ArrayList<Object> piclist = new ArrayList<Object>();
					if (items != null) {
						for(int i=0;i<items.size();i++){
							piclist.add(((Map) items.get(i)).get("path"));
						}
						if (!piclist.isEmpty()) {
							Glide.with(mContext).load(piclist.get(0)).apply(options).into(_ViewHolder.imgbtn_nearby_works_avatar);
						} else {
							Glide.with(mContext).load(url).apply(options).into(_ViewHolder.imgbtn_nearby_works_avatar);
						}
					}
				}else{
					Glide.with(mContext).load(url).apply(options).into(_ViewHolder.imgbtn_nearby_works_avatar);
					
				}
		}
		}
		// An empty or null nickname shows the text_liulang_singer_name string instead.
		if(!"".equals(_Entity.getNickname())&&_Entity.getNickname()!=null)
		_ViewHolder.tv_nearby_works_user_name.setText(_Entity.getNickname());
		else
		_ViewHolder.tv_nearby_works_user_name.setText(mContext.getString(R.string.text_liulang_singer_name));
		_ViewHolder.tv_nearby_works_name.setText(_Entity.getTitle());
		_ViewHolder.tv_near_works_juli.setText(ToolUtil.SubStringNumber(_Entity.getJuli())+"km");
		return convertView;
	}

	static class ViewHolder {
		private ImageView imgbtn_nearby_works_avatar;
		private TextView tv_nearby_works_name, tv_nearby_works_user_name,tv_near_works_juli;
	}
}
