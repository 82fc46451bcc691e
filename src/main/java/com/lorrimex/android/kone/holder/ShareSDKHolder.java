/*
 * Builds OnekeyShare share panels for recommending a song or sharing a recorded item, and routes
 * the outcome of a record share back to the screen. getRecordShareObject attaches a
 * MyPlatformActionListener. That listener packs each outcome into a Message and hands it to
 * UIHandler with an mCallback. mCallback shows a toast and, on success only, calls the
 * ShareCallbackListener set through SetShareCallbackListener. The oks field is replaced on every
 * get call, so it holds the most recently built panel.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareSDKHolder {

	/**
	 * Overwritten by each getSongShareObject or getRecordShareObject call; callers work with the
	 * returned object.
	 */
	private OnekeyShare oks = null;

	private Context mContext;
	/**
	 * Tag checked in mCallback.handleMessage; every message built here carries it.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;

	public ShareSDKHolder(Context context) {
		mContext = context;
	}

	/**
	 * The song share sets no callback, so its outcome shows no toast and never reaches the
	 * ShareCallbackListener.
	 */
	public OnekeyShare getSongShareObject(String songName) {
		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("我正在使用Kone点歌手机版");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.product.example/products_info.php?id=48");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("我正在使用手机Kone点歌，在KTV嗨歌的时候觉得“"+songName+"”这首歌真的不错，故推荐给您，免费下载Kone地址：http://www.product.example/products_info.php?id=48");
		// url在微信、Facebook等平台中使用
		oks.setUrl("http://www.product.example/products_info.php?id=48");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("Kone点歌");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.product.example/products_info.php?id=48");

		oks.setSilent(false);
		return oks;
	}
	public interface ShareCallbackListener{
		public void ShareOk(RecordEntity mItem);
	} 
	/**
	 * Shares a page keyed by the item's id. The image comes from img2 when that is non-empty,
	 * otherwise from a name cut out of the attach value.
	 */
	public OnekeyShare getRecordShareObject(RecordEntity mItem) {
		String shareUrl = "http://app.service.example/web.php?r=audio/Inside&id="+mItem.getId();
		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(mItem.getTitle());

		String attachid = mItem.getAttach();
		String img = "";
		// Takes the two characters just before the last four. For attach "abcdefgh" (length 8) it
		// takes substring(2, 4), which is "cd", giving image file "xcd.jpg". Values of 6
		// characters or fewer leave img empty.
		if (attachid.length() > 6)
			img = "http://app.service.example/kone/singer/x"
					+ attachid.substring(attachid.length() - 6,
							attachid.length() - 4) + ".jpg";
		String img2 = mItem.getImg2();
		// "".equals(null) is false, so a null img2 passes the first test and is stopped by the
		// null check, falling back to img.
		if (!"".equals(img2) && img2 != null) {
			oks.setImageUrl("http://app.service.example/" + img2);
		} else {
			oks.setImageUrl(img);
		}

		oks.setUrl(shareUrl);
		oks.setSite("Kone");
		oks.setSiteUrl(shareUrl);
		oks.setSilent(false);
		// A new listener per share binds this mItem, so the success callback reports the item that
		// was actually shared.
		oks.setCallback(new MyPlatformActionListener(mItem));
		return oks;
	}

	private class MyPlatformActionListener implements PlatformActionListener {
		RecordEntity mRecordEntity;
		MyPlatformActionListener(RecordEntity mItem){
			this.mRecordEntity=mItem;
		}
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			
			// arg1 encodes the outcome (1 complete, 2 error, 3 cancel) and arg2 the platform
			// action; mCallback switches on arg1.
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			// The result is handed to UIHandler with an mCallback rather than shown here, so the
			// toast and listener run through that Handler.Callback.
			UIHandler.sendMessage(msg, new mCallback(mRecordEntity));
		}

		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();

			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, new mCallback(mRecordEntity));
		}

		public void onCancel(Platform platform, int action) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, new mCallback(mRecordEntity));
		}
	}

	

	/**
	 * Each instance carries the RecordEntity of one share so the success branch can pass it on.
	 */
	@SuppressWarnings("unused")
	private class mCallback implements Handler.Callback {
		RecordEntity mRecordEntity;
		mCallback(RecordEntity mItem){
			this.mRecordEntity=mItem;
		}
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_ACTION_CCALLBACK) {
				switch (msg.arg1) {
				case 1: { // 成功
					// The duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(mContext,
							mContext.getString(R.string.sharing_completed), 0)
							.show();
					// The listener field is read when the result arrives, so one set after the
					// share object was built is still called; with none set, success only shows
					// the toast.
					if(mShareCallbackListener!=null){
						mShareCallbackListener.ShareOk(mRecordEntity);
					}
				}
					break;
				case 2: { // 失败
					Toast.makeText(mContext,
							mContext.getString(R.string.share_failure), 0)
							.show();
				}
					break;
				case 3: { // 取消
					Toast.makeText(mContext,
							mContext.getString(R.string.share_cancellation), 0)
							.show();
				}
					break;
				}
			}
			// Returning false lets the Handler go on to its own message handling after this
			// callback.
			return false;
		}
	}
	private ShareCallbackListener mShareCallbackListener=null;
	public void SetShareCallbackListener(ShareCallbackListener mShareCallbackListener){
		this.mShareCallbackListener=mShareCallbackListener;
	}
}
