/*
 * Lists comments on a post with avatar, nickname, relative time, decoded text and a report link,
 * and turns taps into navigation or messages for the owning screen. getView decodes each comment's
 * content, prefixes replies with a clickable parent name and attaches listeners holding the row
 * position. Avatar and parent-name taps open OtherUserActivity directly; report and reply taps
 * send a Message to the Handler given at construction. That Handler must therefore handle
 * HANDLE_COMMENT_ADAPTER_JUBAO and HANDLE_COMMENT_ADAPTER_SEND.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.base64.Base64;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.CommentEntity;
import com.lorrimex.android.kone.spannable.CircleMovementMethod;
import com.lorrimex.android.kone.spannable.SpannableClickable;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.List;

/**
 * 评论
 */
public class CommentAdapter extends BaseAdapter {

	private List<CommentEntity> CommentList;
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;

	private LayoutInflater _inflater;
	/**
	 * Receives report messages carrying a comment id and reply messages carrying the whole
	 * CommentEntity.
	 */
	private Handler mCommentHandle;

	public CommentAdapter(Context mContext, List<CommentEntity> CommentList,
			Handler handler) {
		this.mContext = mContext;
		this.mCommentHandle = handler;
		this.CommentList = CommentList;
		this.imageLoaderHolder = ImageLoaderHolder.create();
	}

	/**
	 * Swaps the list reference and redraws; listeners created earlier read whichever list is
	 * current when tapped.
	 */
	public void updateListView(List<CommentEntity> audioStatusList) {
		this.CommentList = audioStatusList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return CommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return CommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentEntity entity = CommentList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater
					.inflate(R.layout.adapter_item_comment, null);
			holder = new ViewHolder();
			holder.layout_commont_all = (LinearLayout) convertView
					.findViewById(R.id.layout_commont_all);
			holder.img_comment_usre_avata = (CircleImageView) convertView
					.findViewById(R.id.img_comment_usre_avata);
			holder.tv_comment_user_name = (TextView) convertView
					.findViewById(R.id.tv_comment_user_name);
			holder.tv_comment_time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			holder.tv_comment_contant = (TextView) convertView
					.findViewById(R.id.tv_comment_contant);
			holder.tv_comment_jubao = (TextView) convertView
					.findViewById(R.id.tv_comment_jubao);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values without an http prefix get the app server host, with a "/" added only when
		// ToolUtil.isHaveXiexian is false; values with http stay as they are.
		String url = entity.getAvatar();
		if (!ToolUtil.isHaveHttp(url)) {
			if (ToolUtil.isHaveXiexian(url)) {
				url = "http://app.server.example" + url;
			} else {
				url = "http://app.server.example/" + url;
			}
		}
		imageLoaderHolder.displayImageForAvatar(url,
				holder.img_comment_usre_avata);
		holder.tv_comment_user_name.setText(entity.getNickname());
		// Appending "000" multiplies the stored value by 1000 as text, e.g. "1500000000" becomes
		// 1500000000000, before ToolUtil formats it.
		String formatTime = ToolUtil.getTimeComment(Long.valueOf(entity
				.getTime() + "000"));
		holder.tv_comment_time.setText(formatTime + "·"
				+ mContext.getString(R.string.text_reply));

		String contant = entity.getContent();
		// If Base64 decoding throws, the raw content is shown instead.
		try {
			contant = Base64.decode(contant);
		} catch (Exception e1) {
		}

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		// A comment with a parent name reads as the reply label, then the tappable name, then a
		// space and the text; without one it is only a space and the text.
		if (!TextUtils.isEmpty(entity.getParent())) {
			stringBuilder.append(mContext.getString(R.string.text_reply));
			stringBuilder.append(setClickableSpan(entity.getParent(), position));
		}
		stringBuilder.append(" ");
		stringBuilder.append(contant);
		holder.tv_comment_contant.setText(stringBuilder);
		// A new movement method per bind makes the parent-name span tappable, and the same
		// instance goes to both CommentOnclick listeners so they can ask it about the tap.
		CircleMovementMethod circleMovementMethod = new CircleMovementMethod();
		holder.tv_comment_contant.setMovementMethod(circleMovementMethod);

		holder.tv_comment_contant.setOnClickListener(new CommentOnclick(
				position, circleMovementMethod));
		holder.layout_commont_all.setOnClickListener(new CommentOnclick(
				position, circleMovementMethod));
		holder.img_comment_usre_avata.setOnClickListener(new ItemOnclick(
				position));
		// The report link shares ItemOnclick with the avatar; the listener tells them apart by
		// view id.
		holder.tv_comment_jubao.setOnClickListener(new ItemOnclick(position));
		return convertView;
	}

	private SpannableString setClickableSpan(String name, final int position) {
		SpannableString spannableString = new SpannableString(name);
		SpannableClickable spanCalendar = new SpannableClickable() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mContext, OtherUserActivity.class);
				// Type 2 with parent_id marks a parent-name tap; judge_id goes as the user id and
				// the parent name as the nickname. Avatar taps send type 1 with avatar and sign
				// instead.
				intent.putExtra("key_Intent_type", 2);
				intent.putExtra("key_Intent_parent_id", CommentList
						.get(position).getParent_id());
				intent.putExtra("key_Intent_user_id", CommentList.get(position)
						.getJudge_id());
				intent.putExtra("key_Intent_nickname", CommentList
						.get(position).getParent());
				mContext.startActivity(intent);
			}
		};
		// The span covers the whole name, and EXCLUSIVE_EXCLUSIVE keeps it from spreading over
		// text added at either edge.
		spannableString.setSpan(spanCalendar, 0, spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private class ItemOnclick implements View.OnClickListener {

		int mPosition;

		ItemOnclick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_comment_usre_avata:
				// 点击用户头像，跳入他人界面
				Intent avata = new Intent(mContext, OtherUserActivity.class);
				avata.putExtra("key_Intent_type", 1);

				avata.putExtra("key_Intent_avatar", CommentList
						.get(mPosition).getAvatar());
				avata.putExtra("key_Intent_user_id", CommentList
						.get(mPosition).getJudge_id());
				avata.putExtra("key_Intent_nickname", CommentList
						.get(mPosition).getNickname());
				avata.putExtra("key_Intent_sign", CommentList
						.get(mPosition).getSign());
				mContext.startActivity(avata);
				break;
			case R.id.tv_comment_jubao:
				// 点击举报
				Message m = new Message();
				m.what = HandleWhatConfig.HANDLE_COMMENT_ADAPTER_JUBAO;
				// A report sends only the comment's id.
				m.obj = CommentList.get(mPosition).getId();
				mCommentHandle.sendMessage(m);
				break;
			default:
				break;
			}
		}
	}

	private class CommentOnclick implements View.OnClickListener {

		int mPosition;
		CircleMovementMethod mCircleMovementMethod;

		CommentOnclick(int position,
				CircleMovementMethod circleMovementMethod) {
			mPosition = position;
			mCircleMovementMethod = circleMovementMethod;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_commont_all:
			case R.id.tv_comment_contant:
				// 点击评论内容，通知回复该评论
				if (mCircleMovementMethod.isPassToTv()) {
					if (!AppConfig.IS_LOGIN) {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.user_must_login));
						return;
					}
					Message m = new Message();
					m.what = HandleWhatConfig.HANDLE_COMMENT_ADAPTER_SEND;
					// The whole entity goes to the handler so it has everything about the comment
					// being answered.
					m.obj = CommentList.get(mPosition);
					mCommentHandle.sendMessage(m);
				}
				break;
			default:
				break;
			}
		}
	}

	static class ViewHolder {
		private LinearLayout layout_commont_all;
		private CircleImageView img_comment_usre_avata;
		private TextView tv_comment_user_name;
		private TextView tv_comment_time;
		private TextView tv_comment_contant;
		private TextView tv_comment_jubao;
	}
}
