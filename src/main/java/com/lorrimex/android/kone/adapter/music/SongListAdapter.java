/*
 * Backs a song list view with rows of one of two layouts, picked by pageType: the favourites
 * layout, which has a delete action, or the general song layout, which has a like action and an
 * optional search header on the first row. getView fills each row from a SongEntity and gives all
 * row controls one ElementClickListener bound to that row's position. Clicks change the entity's
 * select and pressed flags and then call notifyDataSetChanged, so the next getView pass redraws
 * the expanded menu and the red highlight. A song can be queued on the KTV side through
 * GetuiHolder or KTVControlHolder, depending on AppConfig flags. A favourite is deleted through
 * ServerUtil, and the result comes back on deleteHandler, which removes the row and updates the
 * stored favourite count.
 */
package com.lorrimex.android.kone.adapter.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.music.SearchSingerSongactivity;
import com.lorrimex.android.kone.activity.music.SingerPersonalActivity;
import com.lorrimex.android.kone.activity.user.LoginActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.KTVControlHolder;
import com.lorrimex.android.kone.holder.KoneAnimationHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor and updateListView assign the caller's list itself, not a copy, so removals
	 * and flag changes made here also show in the caller's list.
	 */
	private List<SongEntity> mSongEntities = new ArrayList<SongEntity>();

	private ShareSDKHolder mShare;
	private KoneAnimationHolder mKoneAnimationHolder;
	private KTVControlHolder mKtvControlHolder;
	/**
	 * Compared with 8208 in getView, which selects the row layout, and with 8197 in getView and
	 * Myonclick, which select the search hint and the search_type extra.
	 */
	private int pageType ;
	/**
	 * Decides whether the find-singer link is shown, for both layouts.
	 */
	private boolean isRcheck;
	/**
	 * Enables the search header, which is only ever shown on the row at position 0 of the general
	 * layout.
	 */
	private boolean isneedSearch;
	
	public SongListAdapter(Context context, List<SongEntity> songEntities,int pageType,boolean isRcheck,boolean isneedSearch) {
		this.mContext = context;
		this.mSongEntities = songEntities;
		this.mShare = new ShareSDKHolder(mContext);
		this.pageType = pageType;
		this.isRcheck = isRcheck;
		this.isneedSearch = isneedSearch;
		
		mKoneAnimationHolder = new KoneAnimationHolder(mContext);
		mKtvControlHolder = new KTVControlHolder(mContext);
		// spf is declared at the end of the class; field initialisers such as deleteHandler run
		// before this constructor body, so both are ready before any click.
		spf = mContext.getSharedPreferences(
				"kone_config", Context.MODE_PRIVATE);
	}

	/**
	 * Swaps in a new list reference and redraws; rows are only refreshed after this call, not when
	 * the old list changes.
	 */
	public void updateListView(List<SongEntity> songEntities) {
		this.mSongEntities = songEntities;
		notifyDataSetChanged();
	}

	/**
	 * redColor marks ranks 1 to 3; the orange and yellow values are not read anywhere in this
	 * class.
	 */
	private  int redColor = Color.rgb(255, 0, 0);
	private  int blackColor = Color.BLACK;

	private  int orangeColor = Color.rgb(255,121,5);
	private  int yellowColor = Color.rgb(255,188,15);

	@Override
	public int getCount() {
		return this.mSongEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mSongEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes for every later row when a favourite is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the branch because both layouts share the title, singer and menu code after
		// it.
		final SongEntity entity = this.mSongEntities.get(position);
		ViewHolder viewHolder;
		// 8208: "my favourite songs" page
		if(8208 == pageType){
			// Views are inflated and looked up only when there is no recycled row; a recycled row
			// brings its holder back through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mylove_listitem_layout, parent, false);
				viewHolder.rankTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_ranking_tv);
				viewHolder.arrowIV = (ImageView) convertView.findViewById(R.id.singer_personal_listitem_arrow_iv);
				viewHolder.NameTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_music_name_tv);
				viewHolder.singerNameAndClassTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_singername_property_tv);
				viewHolder.footLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_item_foot_operate_ll);
				viewHolder.leftRL = (RelativeLayout) convertView.findViewById(R.id.singer_persional_listitem_left_rl);
				viewHolder.arrowLL = (LinearLayout) convertView.findViewById(R.id.singer_personal_listitem_right_ll);
				viewHolder.deleteLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_delete_ll);
				viewHolder.priorLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_prior_ll);
				viewHolder.shareLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_share_ll);
				viewHolder.bottomGapV = convertView.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
				viewHolder.layout_find_singer = (LinearLayout) convertView.findViewById(R.id.layout_find_singer);
				// Visibility is set only when the row is inflated, because isRcheck is fixed for
				// the adapter's lifetime and recycled rows keep it.
				if(isRcheck){
					viewHolder.layout_find_singer.setVisibility(View.VISIBLE);
				}else{
					viewHolder.layout_find_singer.setVisibility(View.GONE);
				}
				viewHolder.imgbtn_song_cloud=(ImageView)convertView.findViewById(R.id.imgbtn_song_cloud);
				viewHolder.tv_song_biaoqian = (TextView)convertView.findViewById(R.id.tv_song_biaoqian);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A new listener is made on every getView, so a recycled row always acts on the
			// position it shows now.
			ElementClickListener listener = new ElementClickListener(position);
			viewHolder.arrowLL.setOnClickListener(listener);
			viewHolder.deleteLL.setOnClickListener(listener);
			viewHolder.priorLL.setOnClickListener(listener);
			viewHolder.shareLL.setOnClickListener(listener);
			viewHolder.leftRL.setOnClickListener(listener);
			viewHolder.layout_find_singer.setOnClickListener(listener);
			viewHolder.imgbtn_song_cloud.setOnClickListener(listener);

			// Ranks are 1-based, so position 0 shows "1".
			String serial = (position + 1) + "";
			//默认黑色
			viewHolder.rankTV.setTextColor(blackColor);
			//红色
			if(position==0){
				// Rows 0 to 2 get redColor and all others keep black, so the rank looks the same
				// whether the row has been tapped or not.
				viewHolder.rankTV.setTextColor(redColor);
			}else if(position==1){
				viewHolder.rankTV.setTextColor(redColor);
			}else if(position==2){
				viewHolder.rankTV.setTextColor(redColor);
			}

			viewHolder.rankTV.setText(serial);

		}else{
			// The general layout has likeLL and the search header fields instead of deleteLL, so a
			// holder from one layout lacks the views the other branch uses.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.singer_personal_listitem_layout, parent, false);
				viewHolder.rankTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_ranking_tv);
				viewHolder.arrowIV = (ImageView) convertView.findViewById(R.id.singer_personal_listitem_arrow_iv);
				viewHolder.NameTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_music_name_tv);
				viewHolder.singerNameAndClassTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_singername_property_tv);
				viewHolder.footLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_item_foot_operate_ll);
				viewHolder.leftRL = (RelativeLayout) convertView.findViewById(R.id.singer_persional_listitem_left_rl);
				viewHolder.arrowLL = (LinearLayout) convertView.findViewById(R.id.singer_personal_listitem_right_ll);
				viewHolder.likeLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_like_ll);
				viewHolder.priorLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_prior_ll);
				viewHolder.shareLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_share_ll);
				viewHolder.bottomGapV = convertView.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
				viewHolder.layout_find_singer = (LinearLayout) convertView.findViewById(R.id.layout_find_singer);
				if(isRcheck){
					viewHolder.layout_find_singer.setVisibility(View.VISIBLE);
				}else{
					viewHolder.layout_find_singer.setVisibility(View.GONE);
				}
				viewHolder.layout_search_singerormusic = (LinearLayout) convertView.findViewById(R.id.layout_search_singerormusic);
				viewHolder.tv_search_singerormusic = (TextView) convertView.findViewById(R.id.tv_search_singerormusic);
				viewHolder.layout_song_list_item = (RelativeLayout) convertView.findViewById(R.id.layout_song_list_item);
				viewHolder.imgbtn_song_cloud = (ImageView)convertView.findViewById(R.id.imgbtn_song_cloud);
				viewHolder.tv_song_biaoqian = (TextView)convertView.findViewById(R.id.tv_song_biaoqian);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ElementClickListener listener = new ElementClickListener(position);
			viewHolder.arrowLL.setOnClickListener(listener);
			viewHolder.likeLL.setOnClickListener(listener);
			viewHolder.priorLL.setOnClickListener(listener);
			viewHolder.shareLL.setOnClickListener(listener);
			viewHolder.leftRL.setOnClickListener(listener);
			viewHolder.layout_find_singer.setOnClickListener(listener);
			viewHolder.imgbtn_song_cloud.setOnClickListener(listener);

			String serial = (position + 1) + "";
			viewHolder.rankTV.setText(serial);


			// A row the user has queued (pressed) turns rank, title and singer red; otherwise the
			// defaults are reset, which recycled rows need.
			if(!entity.getPressed()){
				viewHolder.rankTV.setTextColor(blackColor);
				viewHolder.NameTV.setTextColor(Color.BLACK);
				viewHolder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
			}else if(entity.getPressed()){
				viewHolder.rankTV.setTextColor(Color.RED);
				viewHolder.NameTV.setTextColor(Color.RED);//显示红色
				viewHolder.singerNameAndClassTV.setTextColor(Color.RED);//显示红色
			}
			//红色
			if(position==0){
				// This runs after the pressed check, so ranks 1 to 3 stay redColor even on rows
				// that are not pressed.
				viewHolder.rankTV.setTextColor(redColor);
			}else if(position==1){
				viewHolder.rankTV.setTextColor(redColor);
			}else if(position==2){
				viewHolder.rankTV.setTextColor(redColor);
			}
			//搜索歌手歌曲				
			viewHolder.layout_search_singerormusic.setOnClickListener(new Myonclick());
			// The header goes only on row 0 and is hidden explicitly on every other row, so a
			// recycled row 0 view does not carry it down the list.
			if(isneedSearch){
				if(position==0){
					viewHolder.layout_search_singerormusic.setVisibility(View.VISIBLE);
					// Page 8197 shows the singer-only hint; every other page shows the
					// singer-or-song hint, in step with search_type in Myonclick.
					if(pageType==8197){
						viewHolder.tv_search_singerormusic.setText(mContext.getString(R.string.music_search_singer_hint));
					}else{
						viewHolder.tv_search_singerormusic.setText(mContext.getString(R.string.music_search_singerormusic_hint));
					}

				}else{
					viewHolder.layout_search_singerormusic.setVisibility(View.GONE);
				}

			}else{
				viewHolder.layout_search_singerormusic.setVisibility(View.GONE);
			}

		}

		//在此检查歌曲名是否有备注内容，如有，将备注内容取出并显示在标签当中
		String songName = entity.getTitle();
		// Splits a note in brackets out of the title. For "Song (Live)" the split on "(" gives
		// "Song " and "Live)", and the split of the second part on ")" gives "Live", so the name
		// shows "Song " and the label shows "Live". Only the first bracket pair is used.
		if(songName.contains("(") && songName.contains(")")){
			viewHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			String tmp1[] = songName.split("\\(", -1);
			String tmp2[] = tmp1[1].split("\\)", -1);
			viewHolder.NameTV.setText(tmp1[0]);
			viewHolder.tv_song_biaoqian.setText(tmp2[0]);
		}else{
			viewHolder.tv_song_biaoqian.setVisibility(View.GONE);
			viewHolder.NameTV.setText(songName);
		}
		String singerName = entity.getSinger();
		viewHolder.singerNameAndClassTV.setText(singerName);

		// Only one row has isSelect true at a time, because the arrow click clears all the others
		// first; that row shows its operation footer.
		if (entity.isSelect()) {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);

			// The show animation runs only while the footer is GONE, so later redraws of an
			// expanded row do not play it again.
			if (viewHolder.footLL.getVisibility() == View.GONE) {
				mKoneAnimationHolder.startItemMenuShowAnim(
						viewHolder.footLL, viewHolder.bottomGapV);
			}
		} else {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			// Hiding runs on each redraw of an unselected row, which also collapses recycled rows
			// that were expanded before.
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL,viewHolder.bottomGapV);
		}
		return convertView;
	}
	
	/**
	 * Opens the search screen with search_type 1 for page 8197 and 2 for all other pages.
	 */
	class Myonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,SearchSingerSongactivity.class);
			if(pageType==8197){
				intent.putExtra("search_type", 1);
			}else{
				intent.putExtra("search_type", 2);
			}
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Holds one row's views; likeLL, layout_search_singerormusic, layout_song_list_item and
	 * tv_search_singerormusic are only set for the general layout, and deleteLL only for the
	 * favourites layout.
	 */
	static final class ViewHolder {
		TextView rankTV;
		ImageView arrowIV;
		TextView NameTV;
		TextView singerNameAndClassTV;

		LinearLayout footLL;
		LinearLayout likeLL;
		LinearLayout arrowLL;
		LinearLayout shareLL;
		LinearLayout priorLL;
		LinearLayout deleteLL;
		LinearLayout layout_find_singer;
		LinearLayout layout_search_singerormusic;
		RelativeLayout leftRL;
		RelativeLayout layout_song_list_item;

		View bottomGapV;
		ImageView imgbtn_song_cloud;
		//歌曲备注标签
		TextView tv_song_biaoqian;
		TextView tv_search_singerormusic;
	}

	/**
	 * Handles every control of one row by view id, acting on the entity at the position given when
	 * the row was bound.
	 */
	class ElementClickListener implements View.OnClickListener {

		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The entity is read again at click time, so the list must still hold the row's
			// position when the click arrives.
			final SongEntity entity = mSongEntities.get(position);
			switch (id) {
			case R.id.singer_persional_listitem_like_ll:// 最爱
				//防止快速点击
				if(ToolUtil.isFastDoubleClick()) return;
				final UserEntity user3 = AboutPreferences.getUser(mContext);

				// A missing user or an empty user id counts as logged out and sends the user to
				// login with loginType 8215.
				if (user3 == null || "".equals(user3.getUserId())) {
					Intent intent = new Intent(mContext,LoginActivity.class);
					intent.putExtra("loginType",8215);
					mContext.startActivity(intent);
				}else{
					// The favourite is saved by UpdateService with update code 4100 and the song
					// number; the success toast appears as soon as the service is started.
					Intent intent = new Intent(mContext, UpdateService.class);
					intent.putExtra("songNumber", entity.getSong_id());
					intent.putExtra("update", 4100);
					mContext.startService(intent);
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.app_favorite_suc));
					// Collapses the row's menu after the action; every menu action except
					// find-singer and the arrow toggle does this.
					entity.setSelect(false);
					notifyDataSetChanged();
				}
				break;
			case R.id.singer_persional_listitem_prior_ll: // 优先
				//防止快速点击
				if(ToolUtil.isFastDoubleClick()) return;
				// Queueing needs a bound device; if there is none, the bind dialog is shown and
				// nothing is sent.
				if(!AppConfig.IS_BIND){
					new BindIntoHodler(mContext).showDialog();
					return;
				}
				// In 4G mode the "INSERT" command is sent as JSON through Getui; otherwise
				// KTVControlHolder inserts the song into the order list directly.
				if(AppConfig.IS_GETUI_4G_MODE){
					String info = GetuiOperateHolder.ToGeTuiJsonString(mContext, "INSERT", entity.getSong_id());
					GetuiHolder.showTransmission(mContext, info,null);

				}else{
					mKtvControlHolder.InsertSongToOrderList(entity);
				}

				entity.setSelect(false);
				if(!entity.getPressed()){
					entity.setPressed(true);
				}
				notifyDataSetChanged();
				break;
			case R.id.singer_persional_listitem_delete_ll: // 删除
				// The row is not redrawn here; deleteHandler calls notifyDataSetChanged once the
				// server replies.
				entity.setSelect(false);
				deleteLoveSong(entity.getSong_id(), position);

				break;
			case R.id.singer_persional_listitem_share_ll: // 分享

				// Sharing has no fast-click guard and needs no login or binding.
				mShare.getSongShareObject(entity.getTitle()).show(mContext);
				entity.setSelect(false);
				notifyDataSetChanged();
				break;
			case R.id.singer_persional_listitem_left_rl: // 左边点歌
				//快速点击验证
				if(ToolUtil.isFastDoubleClick()) return;
				if(!AppConfig.IS_BIND){
					new BindIntoHodler(mContext).showDialog();
					return;
				}
				//加入点歌列表
				if(!entity.getPressed()){
					entity.setPressed(true);
				}
				// Here the row is marked and redrawn before the add command is sent; the prior
				// action sends first and marks afterwards.
				notifyDataSetChanged();
				if(AppConfig.IS_GETUI_4G_MODE){
					String info = GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD", entity.getSong_id());
					GetuiHolder.showTransmission(mContext, info, null);

				}else{
					mKtvControlHolder.AddSongToOrderList(entity);
				}
				break;
			case R.id.singer_personal_listitem_right_ll:
				if (entity.isSelect()) {
					entity.setSelect(false);
				} else {
					// 取消所有条目的选中，只选中当前条目
					for (int i = 0; i < mSongEntities.size(); i++) {
						mSongEntities.get(i).setSelect(false);
					}
					entity.setSelect(true);
				}
				// The entity is already in the list, so this set changes nothing; the redraw shows
				// the new expanded state.
				mSongEntities.set(position, entity);
				notifyDataSetChanged();
				break;
			case R.id.layout_find_singer:
				 // Opens the singer page in find-singer mode, passing the whole SongEntity as an
				 // extra.
				 Intent intent = new Intent(mContext,SingerPersonalActivity.class);
				 intent.putExtra("key_Intent_is_find_singer", true);
				 intent.putExtra("songEntity", entity);
				 mContext.startActivity(intent);
				break;
				// Works exactly like the left area: the same guards, then it marks the song
				// pressed and sends "ADD".
				case R.id.imgbtn_song_cloud:
					//快速点击验证
					if(ToolUtil.isFastDoubleClick()) return;
					if(!AppConfig.IS_BIND){
						new BindIntoHodler(mContext).showDialog();
						return;
					}
					//加入点歌列表
					if(!entity.getPressed()){
						entity.setPressed(true);
					}
					notifyDataSetChanged();
					if(AppConfig.IS_GETUI_4G_MODE){
						String str = GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD", entity.getSong_id());
						GetuiHolder.showTransmission(mContext, str, null);
					}else{
						mKtvControlHolder.AddSongToOrderList(entity);
					}
					break;

				default:
					break;
			}
		}
	}

	//删除一首我的最爱
	private void deleteLoveSong(String songId, int pos) {
		// The progress dialog is stored in a field so deleteHandler can dismiss it when the reply
		// arrives.
		progressDialog = progressDialog(mContext.getString(R.string.mylove_delete_music_now));
		progressDialog.show();
		deleteOneLoveSongsToService(songId,pos);
	}

	public Dialog progressDialog(String text) {
		return new BaseProgressDialog(mContext, text);
	}

	/**
	 * The request is sent only for a logged-in user with a non-empty id; pos goes with the
	 * request.
	 */
	private void deleteOneLoveSongsToService(final String songId, final int pos) {
		UserEntity user =AboutPreferences.getUser(mContext);
		if (user != null && !"".equals(user.getUserId())) {
			new ServerUtil(mContext,deleteHandler).deleteCollect(user.getSessionKey(), songId, pos);
		}
	}

	/**
	 * The Handler is built while the adapter is being created, so it uses that thread's Looper,
	 * and the callback runs on that thread.
	 */
	private Handler deleteHandler = new Handler(new DeleteHanderCallback());

	private class DeleteHanderCallback
		implements android.os.Handler.Callback	{

		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is dismissed first, for both success and failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			int what = msg.what;
			int arg1 = msg.arg1;
			// A negative what means the delete failed; zero or more means it succeeded.
			if (what < 0) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_failed));
			} else if (what >= 0) {
				// arg1 is taken as the list index to remove, so it must still match the row's
				// position.
				mSongEntities.remove(arg1);

				// The stored favourite count is lowered by one and committed at once; when no
				// count is stored, the default 0 leads to -1.
				int fav_count = spf.getInt("pre_main_favorite_count", 0);
				fav_count -= 1;
				SharedPreferences.Editor ed = spf.edit();
				ed.putInt("pre_main_favorite_count", fav_count);
				ed.commit();
				// The broadcast carries the list size after the removal, not the preference count.
				Intent i = new Intent("com.ycsoft.kone.db_operate_favorite_song_count_update");
				i.putExtra("favoriteCount", mSongEntities.size());
				mContext.sendBroadcast(i);

				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_success));
			}
			 // Runs on both paths so the list redraws with the removed row gone and the collapsed
			 // menu applied.
			 notifyDataSetChanged();
			return true;
		}
	}

	/**
	 * Set by deleteLoveSong and read by deleteHandler; only the latest dialog is kept.
	 */
	private Dialog progressDialog;
	private SharedPreferences spf;
}
