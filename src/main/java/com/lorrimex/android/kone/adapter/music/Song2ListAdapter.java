/*
 * Shows a ranked song list in which each row can open a footer of actions and can send its song to
 * the bound room. getView binds rank, title, optional bracketed tag, singer and colours from each
 * SongEntity, and attaches a fresh ElementClickListener that carries the row position. The
 * listener changes the entity's select and pressed flags and then notifies the adapter, so every
 * visual change is redrawn through getView. Requests go either as a Getui JSON transmission or
 * through KTVControlHolder, depending on AppConfig flags. A delete shows a progress dialog, asks
 * ServerUtil to remove the favourite, and DeleteHanderCallback then closes the dialog and updates
 * the list, the stored count and a broadcast.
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

public class Song2ListAdapter extends BaseAdapter {

    private List<SongEntity>    		mSongEntities = new ArrayList<SongEntity>();
    private Context             		mContext;
	private ShareSDKHolder      		mShare;
	private KTVControlHolder    		mKtvControlHolder;
	private KoneAnimationHolder	mKoneAnimationHolder;
    /**
     * Set by deleteLoveSong and dismissed by DeleteHanderCallback, so only one delete dialog is
     * tracked at a time.
     */
    private Dialog              			progressDialog;//删除进度对话框
	/**
	 * Handler(Callback) binds to the Looper of the thread that builds the adapter, so
	 * handleMessage runs there and can touch the dialog and the list. ServerUtil receives this
	 * handler for its delete reply.
	 */
	private Handler             				deleteHandler = new Handler(new DeleteHanderCallback()); //删除
	private static final int requestCodeBindRoom = 1;//绑定房间请求码
	/**
	 * kone_config holds pre_main_favorite_count, which a successful delete decrements.
	 */
	private SharedPreferences 			spf;
	/**
	 * The row whose footer was last opened. Opening another row first clears this entity's select
	 * flag, so the earlier footer closes.
	 */
	private SongEntity                         	lastSelectedEntity;
    public Song2ListAdapter(Context mContext, List<SongEntity> mSongEntities) {
        this.mContext = mContext;
        this.mSongEntities = mSongEntities;
        mShare = new ShareSDKHolder(mContext);
		mKtvControlHolder = new KTVControlHolder(mContext);
		mKoneAnimationHolder = new KoneAnimationHolder(mContext);
		spf = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
    }

    public void updateListView(List<SongEntity> mSongEntities) {
        // Keeps the caller's list by reference, so the removals made in DeleteHanderCallback act
        // on that same list.
        this.mSongEntities = mSongEntities;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Used for the rank text of the first three rows.
     */
    private int redColor = Color.rgb(0xFF, 0x00, 0x00);
    private int blackColor = Color.BLACK;
    private int  orangeColor = Color.rgb(255,121,5);
    private int  yellowColor = Color.rgb(255,188,15);
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongEntity mSongEntity = mSongEntities.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.singer_personal_listitem_layout, parent, false);
            holder.rankTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_ranking_tv);
            holder.arrowIV = (ImageView) convertView.findViewById(R.id.singer_personal_listitem_arrow_iv);
            holder.NameTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_music_name_tv);
            holder.singerNameAndClassTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_singername_property_tv);
            holder.footLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_item_foot_operate_ll);
            holder.leftRL = (RelativeLayout) convertView.findViewById(R.id.singer_persional_listitem_left_rl);
            holder.arrowLL = (LinearLayout) convertView.findViewById(R.id.singer_personal_listitem_right_ll);
            holder.likeLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_like_ll);
            holder.priorLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_prior_ll);
            holder.shareLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_share_ll);
            holder.bottomGapV = convertView.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
            holder.layout_find_singer = (LinearLayout) convertView.findViewById(R.id.layout_find_singer);
            holder.layout_find_singer.setVisibility(View.GONE);
            holder.layout_search_singerormusic = (LinearLayout) convertView.findViewById(R.id.layout_search_singerormusic);
            holder.tv_search_singerormusic = (TextView) convertView.findViewById(R.id.tv_search_singerormusic);
            holder.layout_song_list_item = (RelativeLayout) convertView.findViewById(R.id.layout_song_list_item);
            holder.imgbtn_song_cloud = (ImageView) convertView.findViewById(R.id.imgbtn_song_cloud);
            holder.tv_song_biaoqian = (TextView) convertView.findViewById(R.id.tv_song_biaoqian);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // A new listener is made on each bind because a recycled row view may now show another
        // position. A listener left over from an earlier bind would act on the wrong song.
        ElementClickListener itemListener = new ElementClickListener(position);
        
        holder.arrowLL.setOnClickListener(itemListener);
        holder.likeLL.setOnClickListener(itemListener);
        holder.priorLL.setOnClickListener(itemListener);
        holder.shareLL.setOnClickListener(itemListener);
        holder.leftRL.setOnClickListener(itemListener);
        holder.imgbtn_song_cloud.setOnClickListener(itemListener);
        
      //处理界面数据展示
        String rankString = "" + (position +1);
        holder.rankTV.setText(rankString);
        String nameString = mSongEntity.getTitle();
        // A title with both brackets is split into name and tag. For example, "Song (Live)" gives
        // str = ["Song ", "Live)"] and str2 = ["Live", ""], so the name shows "Song " and the tag
        // shows "Live".
        if (nameString.contains("(") && nameString.contains(")")) {
        	holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			String[] str = nameString.split("\\(", -1);
			String[] str2 = str[1].split("\\)", -1);
			holder.NameTV.setText(str[0]);
			holder.tv_song_biaoqian.setText(str2[0]);
		} else {
			holder.tv_song_biaoqian.setVisibility(View.GONE);
			holder.NameTV.setText(nameString);
		}
        
        String singerNameAndClassString = mSongEntity.getSinger();
        holder.singerNameAndClassTV.setText(singerNameAndClassString);
        

        // pressed marks a song that has already been requested. Its whole row turns red, and
        // otherwise it uses black text with a grey singer line.
        if (!mSongEntity.getPressed()) {
            holder.rankTV.setTextColor(blackColor);
            holder.NameTV.setTextColor(Color.BLACK);
            holder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
		} else if(mSongEntity.getPressed()) {
            holder.rankTV.setTextColor(Color.RED);
            holder.NameTV.setTextColor(Color.RED);
            holder.singerNameAndClassTV.setTextColor(Color.RED);
		}
        
        //排名字体颜色设定
        if(position == 0) {
            holder.rankTV.setTextColor(redColor);
        } else if(position == 1) {
            holder.rankTV.setTextColor(redColor);
        } else if(position == 2) {
            holder.rankTV.setTextColor(redColor);
        }
 
       // The search layout is hidden on every bind. layout_find_singer is hidden once at inflation
       // and nothing here shows it again.
       holder.layout_search_singerormusic.setVisibility(View.GONE);
       
        //处理箭头图标
        if(mSongEntity.isSelect()) {
            holder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
            mKoneAnimationHolder.startItemMenuShowAnim(holder.footLL ,holder.bottomGapV);
        } else {
            holder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
            mKoneAnimationHolder.startItemMenuHideAnim(holder.footLL ,holder.bottomGapV);
        }
        return convertView;
    }
    
    final static class ViewHolder {
        TextView NameTV;
        TextView rankTV;
        TextView singerNameAndClassTV;
        ImageView arrowIV;
        LinearLayout footLL;
        RelativeLayout	 leftRL;
        LinearLayout arrowLL;
        LinearLayout likeLL;
        LinearLayout priorLL;
        LinearLayout shareLL;
        LinearLayout deleteLL;
        View bottomGapV;
        LinearLayout layout_find_singer;
        LinearLayout layout_search_singerormusic;
        TextView tv_search_singerormusic;
        RelativeLayout layout_song_list_item;
        ImageView imgbtn_song_cloud;
        TextView tv_song_biaoqian;
    }
	
    /**
     * One listener serves all the clickable parts of a row and tells them apart by view id. The
     * entity is looked up by the stored position at click time, so that position must still index
     * mSongEntities.
     */
    class ElementClickListener implements View.OnClickListener {
    
        private int mPosition;
        
        public ElementClickListener(int position) {
            this.mPosition = position;
        }
        
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            SongEntity tempEntity = mSongEntities.get(mPosition);
            
            // The arrow toggles this row's footer. Opening it closes the row in lastSelectedEntity
            // first, and either way the adapter redraws.
            if(viewId == R.id.singer_personal_listitem_right_ll) {
            	//处理箭头点击事件
                if(tempEntity.isSelect()) {
                    tempEntity.setSelect(false);
                    Song2ListAdapter.this.notifyDataSetChanged();
                } else {
                    if(lastSelectedEntity != null) {
                        lastSelectedEntity.setSelect(false);
                    }

                    tempEntity.setSelect(true);
                    lastSelectedEntity  =tempEntity;
                    Song2ListAdapter.this.notifyDataSetChanged();
                }
                
                
            } else if(viewId ==R.id.imgbtn_song_cloud) {
            	 
            	//防止快速点击
				if (ToolUtil.isFastDoubleClick())
					return;
				// With no room bound, a bind dialog appears instead of a request. The
				// fast-double-click guard before this drops repeated taps.
				if (!AppConfig.IS_BIND) {
					BindIntoHodler bindHolder = new BindIntoHodler(mContext);
					bindHolder.showDialog();
				}else {

					// pressed is only ever set to true here, never cleared. notifyDataSetChanged
					// repaints the row red before the song is sent.
					if(!tempEntity.getPressed()) {
						tempEntity.setPressed(true);
					} 
					
					Song2ListAdapter.this.notifyDataSetChanged();
					// In Getui 4G mode the song id goes as an "ADD" JSON transmission. Otherwise
					// KTVControlHolder appends the song to the order list.
					if (AppConfig.IS_GETUI_4G_MODE) {
						String jsonString = GetuiOperateHolder.ToGeTuiJsonString(
								mContext, "ADD", tempEntity.getSong_id());
						GetuiHolder.showTransmission(mContext, jsonString, null);
					} else {
						mKtvControlHolder.AddSongToOrderList(tempEntity);
					}
				}
                
            }else if(viewId ==R.id.singer_persional_listitem_left_rl) {
            	
            	//防止快速点击
				if (ToolUtil.isFastDoubleClick())
					return;
				// Tapping the left part of the row requests the song exactly as the cloud button
				// does.
				if (!AppConfig.IS_BIND) {
					BindIntoHodler bindHolder = new BindIntoHodler(mContext);
					bindHolder.showDialog();
				}else {
					if(!tempEntity.getPressed()) {
						tempEntity.setPressed(true);
					}
					
					Song2ListAdapter.this.notifyDataSetChanged();
					if (AppConfig.IS_GETUI_4G_MODE) {
						String jsonString = GetuiOperateHolder.ToGeTuiJsonString(
								mContext, "ADD", tempEntity.getSong_id());
						GetuiHolder.showTransmission(mContext, jsonString, null);
					} else {
						mKtvControlHolder.AddSongToOrderList(tempEntity);
					}
				}
                
            } else if(viewId ==R.id.singer_persional_listitem_like_ll) {
            	
                //处理"收藏"按钮点击事件
				if (ToolUtil.isFastDoubleClick())
					return;
				// A null user or an empty user id counts as not logged in. That path opens
				// LoginActivity with a loginType extra and does not mark the song as a favourite.
				UserEntity user = AboutPreferences.getUser(mContext);
				if (user == null || "".equals(user.getUserId())) {
					
					Intent mIntent = new Intent(mContext, LoginActivity.class);
					mIntent.putExtra("loginType", 8215);
					mContext.startActivity(mIntent);
				}else{
					// The favourite is handed to UpdateService with the song id and an update
					// code. The success toast shows right after startService, without waiting for
					// the service.
					Intent intent = new Intent(mContext,UpdateService.class);
					intent.putExtra("songNumber", tempEntity.getSong_id());
					intent.putExtra("update", 4100);
					mContext.startService(intent);
					
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.app_favorite_suc));
					tempEntity.setSelect(false);
					Song2ListAdapter.this.notifyDataSetChanged();
				}
				
            } else if(viewId ==R.id.singer_persional_listitem_prior_ll) {
            	
            	//防止快速点击
				if (ToolUtil.isFastDoubleClick())
					return;
				if (!AppConfig.IS_BIND) {
					BindIntoHodler bindHolder = new BindIntoHodler(mContext);
					bindHolder.showDialog();
				}else {
					// Putting a song first uses "INSERT" and InsertSongToOrderList where a normal
					// request uses "ADD", and it also closes the footer.
					if (AppConfig.IS_GETUI_4G_MODE) {
						String jsonString = GetuiOperateHolder.ToGeTuiJsonString(
								mContext, "INSERT", tempEntity.getSong_id());
						GetuiHolder.showTransmission(mContext, jsonString, null);
					} else {
						mKtvControlHolder.InsertSongToOrderList(tempEntity);
					}
					tempEntity.setSelect(false);
					if(!tempEntity.getPressed()) {
						tempEntity.setPressed(true);
					}
					
					
					Song2ListAdapter.this.notifyDataSetChanged();
				}
            	
            	
            } else if(viewId == R.id.singer_persional_listitem_share_ll) {
            	//处理"分享"按钮点击事件
            	mShare.getSongShareObject(tempEntity.getTitle()).show(mContext);
				
                // The share dialog opens first, then the footer closes and the row redraws.
                tempEntity.setSelect(false);
                Song2ListAdapter.this.notifyDataSetChanged();
                
            } else if (viewId == R.id.singer_persional_listitem_delete_ll) {
            	
            	//处理"删除"按钮点击事件
            	tempEntity.setSelect(false);
            	// The footer flag is cleared before the request, but the list is not redrawn until
            	// the delete reply arrives.
            	deleteLoveSong(tempEntity.getSong_id() , mPosition);
            }
        }
    }
    
    /**
     * 弹出正在删除对话框
     */
    private void deleteLoveSong(String songId, int mPosition) {
        // The dialog is stored in the field so DeleteHanderCallback can dismiss it when the reply
        // comes.
        progressDialog = progressDialog(mContext.getString(R.string.mylove_delete_music_now));
        progressDialog.show();
        deleteOneLoveSongsToService(songId, mPosition);
    }
    
    /**
     * 返回delete时的Dialog
     */
    public Dialog progressDialog(String msg) {
        // The dialog is only built here. The caller decides when to show it.
        BaseProgressDialog dialog = new BaseProgressDialog(mContext, msg);
        return dialog;
    }
    /**
     * 用户已登录时创建删除请求所用的ServerUtil
     */
    private void deleteOneLoveSongsToService(String songID, int position) {
    	UserEntity user = AboutPreferences.getUser(mContext);
    	// With no logged-in user id, no request is built.
    	if (user == null || "".equals(user.getUserId())) {
			return;
	    }
		@SuppressWarnings("unused")
		ServerUtil serverUtil = new ServerUtil(mContext, deleteHandler);
		// The position goes with the request so the reply can say which row to remove.
		serverUtil.deleteCollect(user.getSessionKey(), songID, position);
		
    }
    
    
    private class DeleteHanderCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// The dialog closes on success and on failure alike.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// The callback reads what as a result code, where a negative value means failure, and
			// arg1 as the list position to remove.
			int errorCode = msg.what;
			int position = msg.arg1;
			if (errorCode < 0) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_failed));
			}

			else if (errorCode >= 0) {
				// On success the row at arg1 is removed and the stored favourite count drops by
				// one. commit writes it at once. For example, a count of 5 becomes 4, while the
				// broadcast carries the list size left after removal.
				mSongEntities.remove(position);
				int taotalNum = spf.getInt("pre_main_favorite_count", 0);
				taotalNum--;
				SharedPreferences.Editor editor = spf.edit();
	    		editor.putInt("pre_main_favorite_count",taotalNum);
	    		editor.commit();
	    		Intent favoriteIntent = new Intent("com.ycsoft.kone.db_operate_favorite_song_count_update");
	    		favoriteIntent.putExtra("favoriteCount",mSongEntities.size());
	    		mContext.sendBroadcast(favoriteIntent);
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_success));

			}

			// Redraws in both branches, so a failed delete still shows the closed footer.
			Song2ListAdapter.this.notifyDataSetChanged();

			// Returning true tells the Handler the message is handled, so its own handleMessage is
			// not called.
			return true;
			
		}

	}
    
    
}
