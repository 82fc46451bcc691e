/*
 * Shows a ranked song list in which each row gets its 1-based rank, a title split into a name and
 * a parenthesised tag, and the singer. Tapping any of the row's three click targets first drops
 * rapid repeat taps. It then either shows a bind dialog or marks the song pressed and orders it.
 * Orders go through GetuiHolder when AppConfig.IS_GETUI_4G_MODE is set, and through
 * KTVControlHolder otherwise. The pressed flag lives on the SongEntity objects themselves, so it
 * drives the red row colouring across view recycling and list refreshes that reuse the same
 * entities.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.KTVControlHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class TopMusicAdapter extends BaseAdapter {
	private Context mContext;
	private KTVControlHolder mKtvControlHolder;
	private LayoutInflater _inflater;
	/**
	 * This empty list is overwritten by the constructor, so the adapter always works on the
	 * caller's list reference.
	 */
	private List<SongEntity> mSongEntityList = new ArrayList<SongEntity>();
	
	/**
	 * Keeps the caller's list reference and builds one KTVControlHolder per adapter, which every
	 * row's click listener uses for non-4G orders.
	 */
	public TopMusicAdapter(Context context, List<SongEntity> SongEntityList) {
		mContext = context;
		mKtvControlHolder = new KTVControlHolder(context);
		mSongEntityList = SongEntityList;
	}

	/**
	 * Swaps in a new list and redraws; pressed colouring then follows whatever flags the new
	 * entities carry.
	 */
	public void updateListView(List<SongEntity> SongEntityList) {
		mSongEntityList = SongEntityList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mSongEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Captures the row position when getView binds the row; the entity is looked up from the
	 * current list only when the click happens.
	 */
	class ElementClickListener implements View.OnClickListener{
		private int position;
		
		public ElementClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			SongEntity songEntity = mSongEntityList.get(position);
			switch (id) {
			case R.id.layout_song_top_left_button:
			case R.id.layout_song_top_right_button:
			case R.id.imgbtn_song_cloud:
				
				// Drops a tap that ToolUtil reports as too soon after the previous one, so one
				// gesture cannot order the same song twice.
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}

				// When not bound, only the bind dialog is shown; the song is neither marked
				// pressed nor ordered.
				if (!AppConfig.IS_BIND) {  
					new BindIntoHodler(mContext).showDialog();
				} else {
					// The flag is set before ordering, and notifyDataSetChanged repaints the row
					// red immediately, whichever ordering path follows.
					if(!songEntity.getPressed()){
						songEntity.setPressed(true);
					}
					notifyDataSetChanged();
					// In 4G mode the order is sent as a JSON string built from the "ADD" operation
					// and the song id; the success toast comes later through the SendOk callback.
					if (AppConfig.IS_GETUI_4G_MODE) {
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder
								.ToGeTuiJsonString(mContext, "ADD",
										songEntity.getSong_id()), new OnGeituiListener() {

									@Override
									public void SendOk() {
										// The callback does not touch the UI itself; it posts a
										// message so the toast is shown on the thread of
										// mHandler's looper.
										Message msg = new Message();
										msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_ADD;
										mHandler.sendMessage(msg);
									}
								});
					} else {
						mKtvControlHolder.AddSongToOrderList(songEntity);
					}
				}
				break;
			default:
				break;
			}
		}  
		
	}
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only GETUI_HANDLE_ADD is acted on; any other message code is ignored.
            switch (msg.what) {
            case GetuiHandleWhatConfig.GETUI_HANDLE_ADD:
				ToastUtil.showToastAndCancel(mContext, mContext
						.getString(R.string.control_order_song_success));
            	break;
            }
        }
    }; 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SongEntity songEntity = mSongEntityList.get(position);
		// A new row is inflated only when there is no view to recycle; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext()); 
			convertView = _inflater.inflate(R.layout.adapter_top_music, null);
			holder = new ViewHolder();
			holder.tv_song_top_number = (TextView)convertView.findViewById(R.id.tv_song_top_number);
			holder.tv_top_music_name = (TextView)convertView.findViewById(R.id.tv_top_music_name);
			holder.imgbtn_song_cloud = (ImageView) convertView.findViewById(R.id.imgbtn_song_cloud);
			holder.tv_song_biaoqian = (TextView)convertView.findViewById(R.id.tv_song_biaoqian);
			holder.tv_top_singername = (TextView)convertView.findViewById(R.id.tv_top_singername);
			holder.layout_song_top_left_button = (RelativeLayout)convertView.findViewById(R.id.layout_song_top_left_button);
			holder.layout_song_top_right_button = (LinearLayout)convertView.findViewById(R.id.layout_song_top_right_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// rebind on every call so recycled rows act on their current position
		ElementClickListener ec = new ElementClickListener(position);
		holder.layout_song_top_left_button.setOnClickListener(ec);
		holder.layout_song_top_right_button.setOnClickListener(ec);
		holder.imgbtn_song_cloud.setOnClickListener(ec);
		// The rank shown is position plus one, so position 0 displays "1".
		String positionNum = (position+1)+"";
		holder.tv_song_top_number.setText(positionNum);
		String tempName = "";
		String tempBiaoqian = "";
		String name = songEntity.getTitle();
		// Example: "Song(Live)" splits on "(" into ["Song", "Live)"], then "Live)" splits on ")"
		// into ["Live", ""], giving name "Song" and tag "Live"; any text after the first ")" is
		// not shown.
		if(name.contains("(") && name.contains(")")){
			holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			String[] splitOne = name.split("\\(", -1);//以(分割
			String[] splitTwo = splitOne[1].split("\\)", -1);//以)分割
			
		    tempBiaoqian = splitTwo[0];//(和)之间的字符串
		    tempName = splitOne[0];//(前面的字符串
		    holder.tv_top_music_name.setText(tempName);
		    holder.tv_song_biaoqian.setText(tempBiaoqian);
			
		}else{
			// The tag view must be hidden explicitly, because a recycled row may still be showing
			// a previous song's tag.
			holder.tv_song_biaoqian.setVisibility(View.GONE);
			holder.tv_top_music_name.setText(name);
		}
		
		String singer = songEntity.getSinger();
		holder.tv_top_singername.setText(singer);
		// Both colour branches set every text colour, so a recycled row never keeps the red of a
		// previously pressed song.
		if (songEntity.getPressed() == false) {
			holder.tv_song_top_number.setTextColor(Color.BLACK);
			holder.tv_top_music_name.setTextColor(Color.BLACK);
			holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
		    
		} else if (songEntity.getPressed() == true) {
			holder.tv_song_top_number.setTextColor(Color.RED);
			holder.tv_top_music_name.setTextColor(Color.RED);
			holder.tv_top_singername.setTextColor(Color.RED);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
    	private TextView tv_song_top_number;
    	private TextView tv_top_music_name;
    	private ImageView imgbtn_song_cloud;
    	private TextView tv_song_biaoqian;
    	private TextView tv_top_singername;
    	private RelativeLayout layout_song_top_left_button;
    	private LinearLayout layout_song_top_right_button;
    }

}
