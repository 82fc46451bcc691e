/*
 * Binds a list of SongEntity objects to song-request rows and turns taps inside a row into Handler
 * messages, dialogs, a service start or activity launches. getView fills each recycled row from
 * the entity at its position and attaches a fresh ElementClickListener bound to that position. The
 * listener posts a Message whose obj is the tapped SongEntity to the Handler given to the
 * constructor, or handles the tap locally. Each entity's select flag drives whether its footer
 * menu is expanded, and every change to it is followed by notifyDataSetChanged so getView replays
 * the show or hide animation. The isYichang flag, fixed in the constructor, hides the delete
 * action and enables the tap-to-add area.
 */
package com.lorrimex.android.kone.adapter.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.lorrimex.android.kone.activity.music.SingerPersonalActivity;
import com.lorrimex.android.kone.activity.user.LoginActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.dao.kfriend.FavoriteMusicDao;
import com.lorrimex.android.kone.holder.ApplicationHolder;
import com.lorrimex.android.kone.holder.KoneAnimationHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;

/**
 * 点歌台适配器
 */
public class YidianListviewAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * The constructor and updateListView both store the caller's list by reference. getCount,
	 * getItem and every click handler index into it by row position, and the click handlers change
	 * the entities' select flags in place.
	 */
	private ArrayList<SongEntity> mSongEntities = new ArrayList<SongEntity>();

	private FavoriteMusicDao favoriteDao;
	// 上一次点击 点歌时选中的歌曲
	private SongEntity lastSelectedEntity;

	private int redColor = Color.rgb(0xff, 0x00, 0x00);
	/**
	 * 分享实例
	 */
	private ShareSDKHolder mShare;

	private KoneAnimationHolder mKoneAnimationHolder;

	/**
	 * Set only in the constructor. When true, the delete area is hidden at inflation and the left
	 * area posts HANDLE_WHAT_YIDIAN_ADD. When false, a prior tap on row 0 in 4G mode is refused.
	 */
	private boolean isYichang;
	/**
	 * Receives every message this adapter produces. Each message carries either the tapped
	 * SongEntity as obj with a HandleWhatConfig code, or GETUI_HANDLE_NEXT_SONG with no obj.
	 */
	private Handler mHandler;
	/**
	 * The private "kone_config" preferences. The like action increments "pre_main_favorite_count"
	 * here by one for each successful tap.
	 */
	private SharedPreferences spf;

	/**
	 * 点歌台适配器构造方法
	 *
	 * @param mContext
	 * @param mSongEntities
	 * @param mHandler
	 */
	public YidianListviewAdapter(Context mContext, ArrayList<SongEntity> mSongEntities, Handler mHandler, boolean isYiChang) {
		this.mContext = mContext;
		this.mSongEntities = mSongEntities;
		this.mShare = new ShareSDKHolder(mContext);
		this.isYichang = isYiChang;
		this.mHandler = mHandler;
		this.mKoneAnimationHolder = new KoneAnimationHolder(mContext);
		favoriteDao = new FavoriteMusicDao(mContext);
		spf = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
	}

	/**
	 * 数据源发生改变时，更新显示数据
	 *
	 * @param mSongEntities
	 */
	public void updateListView(ArrayList<SongEntity> mSongEntities) {
		// Replaces the list reference and redraws. A null list would make getCount throw on the
		// next layout pass.
		this.mSongEntities = mSongEntities;
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mSongEntities.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mSongEntities.get(position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the row position, so an entity's id changes whenever rows above it are added
		// or removed.
		return position;
	}

    /**
     * Views are inflated once and then recycled through the ViewHolder tag. Because of that,
     * everything that depends on the entity is reassigned on every call: listeners, rank, arrow,
     * footer state, title split, singer and cloud badge.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        View view = convertView;
        SongEntity sEntity = mSongEntities.get(position);
        if (view == null) {
            vHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.point_list_item_layout, null);
            vHolder.rankTV = (TextView) view.findViewById(R.id.already_listitem_ranking_tv);
            vHolder.NameTV = (TextView) view.findViewById(R.id.already_music_name_tv);
            vHolder.footLL = (LinearLayout) view.findViewById(R.id.already_item_foot_operate_ll);
            vHolder.leftRL = (RelativeLayout) view.findViewById(R.id.already_left_rl);
            vHolder.priorLL = (LinearLayout) view.findViewById(R.id.already_listitem_prior_ll);
            vHolder.liveLL = (LinearLayout) view.findViewById(R.id.already_listitem_like_ll);
            vHolder.arrowIV = (ImageView) view.findViewById(R.id.already_listitem_arrow_iv);
            vHolder.arrowLL = (LinearLayout) view.findViewById(R.id.already_right_ll);
            vHolder.deleteLL = (LinearLayout) view.findViewById(R.id.already_listitem_delete_ll);
            vHolder.bottomGapV = view.findViewById(R.id.already_listitem_bottom_gap_v);
            vHolder.singerNameTV = (TextView) view.findViewById(R.id.already_music_property_tv);
            vHolder.layout_find_singer = (LinearLayout) view.findViewById(R.id.layout_find_singer);
            //点歌台
            if (isYichang) {
                vHolder.deleteLL.setVisibility(View.GONE);
            } else if (!isYichang) {
                vHolder.deleteLL.setVisibility(View.VISIBLE);
            }
            vHolder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
            vHolder.layout_song_cloud = (RelativeLayout) view.findViewById(R.id.layout_song_cloud);
            view.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) view.getTag();
        }

        // A new listener is made on every bind. A recycled row view would otherwise keep a
        // listener holding the position of the row it showed before.
        ElementClickListener listener = new ElementClickListener(position);

        vHolder.arrowLL.setOnClickListener(listener);
        vHolder.deleteLL.setOnClickListener(listener);
        vHolder.priorLL.setOnClickListener(listener);
        vHolder.liveLL.setOnClickListener(listener);
        vHolder.leftRL.setOnClickListener(listener);
        vHolder.layout_find_singer.setOnClickListener(listener);

        // Rank is one-based: position 0 shows "1".
        String rank = (position + 1) + "";
        vHolder.rankTV.setText(rank);
        // The footer menu is animated open or closed on every bind to match the entity's select
        // flag. Toggling the flag and calling notifyDataSetChanged is therefore what expands or
        // collapses a row.
        if (sEntity.isSelect()) {
            vHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
            mKoneAnimationHolder.startItemMenuShowAnim(vHolder.footLL, vHolder.bottomGapV);
        } else {
            vHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
            mKoneAnimationHolder.startItemMenuHideAnim(vHolder.footLL, vHolder.bottomGapV);
        }
        String title = sEntity.getTitle();

        // The title is split at the first "(" and then at the first ")" after it. For
        // "Song(Live)(2)", t1 is ["Song", "Live)", "2)"], so the name shows "Song" and the tag
        // shows "Live". Titles without both characters show in full with the tag hidden.
        if (title.contains("(") && title.contains(")")) {
            vHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
            String[] t1 = title.split("\\(", -1);
            String[] t2 = t1[1].split("\\)", -1);
            vHolder.NameTV.setText(t1[0]);
            vHolder.tv_song_biaoqian.setText(t2[0]);
        } else {
            vHolder.tv_song_biaoqian.setVisibility(View.GONE);
            vHolder.NameTV.setText(title);
        }

        String singerName = sEntity.getSinger();
        vHolder.singerNameTV.setText(singerName);

        // The cloud badge follows the entity's isCloud flag. The same flag makes the prior action
        // show a cloud dialog instead of posting a message in 4G mode.
        if (sEntity.isCloud()) {
            vHolder.layout_song_cloud.setVisibility(View.VISIBLE);
        } else {
            vHolder.layout_song_cloud.setVisibility(View.GONE);
        }

        return view;
    }

	/**
	 * Shown when deleting row 0 in 4G mode. The positive button only closes the dialog. The
	 * negative button sends a "NEXT_SONG" transmission and, once that send reports success, posts
	 * GETUI_HANDLE_NEXT_SONG to mHandler.
	 */
	private void isPlayDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.text_isplay_title));
			builder.setMessage(mContext.getString(R.string.text_isplay_info));
			builder.setPositiveButton(mContext.getString(R.string.text_cloud_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.contorl_cutsong_tv,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "NEXT_SONG", ""), new OnGeituiListener() {

								@Override
								public void SendOk() {
									Message message = new Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG;
									mHandler.sendMessage(message);

								}
							});

							// The dialog is dismissed at once, without waiting for SendOk. The
							// Handler message arrives later, and only if the send succeeds.
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
	}

	/**
	 * 用于ListView的子Item点击事件
	 *
	 */
	class ElementClickListener implements View.OnClickListener {

		/**
		 * The row position captured at bind time. It is used to look up the current entity in
		 * mSongEntities when the tap happens.
		 */
		private int position = 0;

		/**
		 * 构造方法
		 *
		 * @param position
		 */
		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Dispatches on the id of the clicked child view. Prior, like and delete are guarded
			// against fast double clicks; the arrow, left area and singer taps are not.
			switch (v.getId()) {
				case R.id.already_listitem_prior_ll: // 添加到插队点歌列表
					if (ToolUtil.isFastDoubleClick()) {
						return;
					}
					if (AppConfig.IS_GETUI_4G_MODE) {
						// In 4G mode, row 0 of a non-isYichang list cannot be moved forward. It
						// shows ApplicationHolder's notice instead of posting.
						if (position == 0 && isYichang == false) {
							ApplicationHolder.isPlayNoPro(mContext);
							return;
						} else {
							// Cloud songs are not posted for prior in 4G mode, and their select
							// flag is left unchanged.
							if (mSongEntities.get(position).isCloud()) {
								ApplicationHolder.CloudDialog(mContext);
							} else {
								Message message = new Message();
								message.obj = mSongEntities.get(position);
								message.what = HandleWhatConfig.HANDLE_WHAT_YIDIAN_PRIOR;
								mHandler.sendMessage(message);

								SongEntity sEntity = mSongEntities.get(position);
								sEntity.setSelect(false);
								notifyDataSetChanged();
							}
						}
					} else {
						// Outside 4G mode, prior is posted for any row, including row 0 and cloud
						// songs. The row's menu is then collapsed.
						Message message = new Message();
						message.obj = mSongEntities.get(position);
						message.what = HandleWhatConfig.HANDLE_WHAT_YIDIAN_PRIOR;
						mHandler.sendMessage(message);
						SongEntity sEntity = mSongEntities.get(position);
						sEntity.setSelect(false);
						notifyDataSetChanged();
					}
					break;

				case R.id.already_listitem_like_ll: // 收藏到我的喜欢
					if (ToolUtil.isFastDoubleClick()) {
						return;
					}
					UserEntity user = AboutPreferences.getUser(mContext);
					// A saved user with a non-empty id counts as logged in. The success toast is
					// shown before the service is started, so it does not reflect the outcome of
					// the sync.
					if (user != null && !"".equals(user.getUserId())) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_favorite_suc));
						SongEntity sEntity = mSongEntities.get(position);
						Intent intent = new Intent(mContext, UpdateService.class);
						intent.putExtra("songNumber", sEntity.getSong_id());
						intent.putExtra("syncType", 2);
						intent.putExtra("update", 4100);
						mContext.startService(intent);

						// Read, add one and commit synchronously. For example, a stored 3 becomes
						// 4, and a missing key starts from 0 and becomes 1.
						int mainFavoriteCount = spf.getInt("pre_main_favorite_count", 0);
						mainFavoriteCount = mainFavoriteCount + 1;
						SharedPreferences.Editor editor = spf.edit();
						editor.putInt("pre_main_favorite_count", mainFavoriteCount);
						editor.commit();

						SongEntity entity = mSongEntities.get(position);
						entity.setSelect(false);
						notifyDataSetChanged();

					} else {
						// Without a logged-in user, nothing is synced or counted. The login screen
						// opens with loginType 8215 instead.
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("loginType", 8215);
						mContext.startActivity(intent);
					}
					break;
				case R.id.already_listitem_delete_ll: // 删除
					if (ToolUtil.isFastDoubleClick()) {
						return;
					}
					// 如果是移动数据，除首映点歌列表
					if (AppConfig.IS_GETUI_4G_MODE) {
						// In 4G mode, deleting row 0 goes through isPlayDialog instead of posting
						// HANDLE_WHAT_YIDIAN_DELETE. Every other row posts the delete message and
						// collapses its menu.
						if (position == 0) {
							isPlayDialog();
						} else {
							Message message = new Message();
							message.obj = mSongEntities.get(position);
							message.what = HandleWhatConfig.HANDLE_WHAT_YIDIAN_DELETE;
							mHandler.sendMessage(message);

							SongEntity sEntity = mSongEntities.get(position);
							sEntity.setSelect(false);
							notifyDataSetChanged();
						}
					} else {
						Message message = new Message();
						message.obj = mSongEntities.get(position);
						message.what = HandleWhatConfig.HANDLE_WHAT_YIDIAN_DELETE;
						mHandler.sendMessage(message);
						SongEntity sEntity = mSongEntities.get(position);
						sEntity.setSelect(false);
						notifyDataSetChanged();
					}
					break;
				case R.id.already_right_ll:
					// Toggles this row's menu. When opening it, the previously opened entity is
					// closed first, so at most one row opened this way is expanded at a time.
					SongEntity sEntity = mSongEntities.get(position);
					if (sEntity.isSelect()) {
						sEntity.setSelect(false);
						notifyDataSetChanged();
					} else {
						if (lastSelectedEntity != null) {
							lastSelectedEntity.setSelect(false);
						}
						sEntity.setSelect(true);
						lastSelectedEntity = sEntity;
						notifyDataSetChanged();
					}

					break;
				case R.id.already_left_rl:
					// The left area only does something in isYichang mode, where it posts the
					// entity with HANDLE_WHAT_YIDIAN_ADD.
					if (isYichang) {
						Message message = new Message();
						message.obj = mSongEntities.get(position);
						message.what = HandleWhatConfig.HANDLE_WHAT_YIDIAN_ADD;
						mHandler.sendMessage(message);
					}
					break;

				case R.id.layout_find_singer:
					//歌手点击
					String name = mSongEntities.get(position).getSinger();
					// An entry whose singer is the literal "电影" shows a toast and does not open
					// the singer page.
					if ("电影".equals(name)) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.movie_not_turned_pop_star));
						return;
					}
					Intent intent = new Intent(mContext,
							SingerPersonalActivity.class);
					// The whole entity is passed as an extra, so SongEntity must be a type an
					// Intent extra can carry.
					intent.putExtra("songEntity", mSongEntities.get(position));
					//点歌歌手文本点击(歌手明星页面多个入口此处需区分是否是搜索歌手)
					intent.putExtra("key_Intent_is_find_singer", true);
					mContext.startActivity(intent);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 本地Holder,优化ListView
	 *
	 */
	static final class ViewHolder {
		/**
		 * 点歌项主界面排名文本框
		 */
		TextView rankTV;

		/**
		 * 点歌项主界面歌曲名称文本框
		 */
		TextView NameTV;

		/**
		 * 点歌项主界面歌曲性质文本框
		 */
		TextView singerNameTV;

		/**
		 * 点歌项主界面歌曲名称左侧区域
		 */
		RelativeLayout leftRL;

		/**
		 * 点歌项箭头区域
		 */
		LinearLayout arrowLL;

		/**
		 * 点歌项箭头图片
		 */
		ImageView arrowIV;

		/**
		 * 点歌项带有箭头的底部操作区域
		 */
		LinearLayout footLL;

		/**
		 * 点歌项点击喜欢区域
		 */
		LinearLayout liveLL;

		/**
		 * 点歌项点击插队的区域
		 */
		LinearLayout priorLL;

		/**
		 * 点歌项点击删除的区域
		 */
		LinearLayout deleteLL;

		/**
		 * 点歌项底部分割线了
		 */
		View bottomGapV;

		/**
		 * Shows the text between the first "(" and the following ")" of the title. It is hidden
		 * when the title lacks either character.
		 */
		TextView tv_song_biaoqian;
		/**
		 * Visible only for entities whose isCloud flag is set.
		 */
		RelativeLayout layout_song_cloud;
		//歌手
		LinearLayout layout_find_singer;
	}
}
