/*
 * Lists local videos as rows with a thumbnail, title and formatted size, and sends a chosen video
 * when its send button is tapped. A tap checks the size limit, shows the shared waiting dialog,
 * then picks a route by AppConfig.IS_GETUI_4G_MODE. One route is an HTTP upload to the app server
 * whose JSON reply is pushed on through GetuiHolder; the other is a LAN upload through UpVideoUtil
 * to the address UDPClient holds. Each route's completion or failure callbacks dismiss mDialog, so
 * the dialog must exist and be showing before either upload starts.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnUploadProcessListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.chat.VideoInfo;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.util.UpVideoUtil;
import com.lorrimex.android.kone.view.VideoThumbnail;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends BaseAdapter {

	/**
	 * Backing rows; may be null, in which case getCount reports 0 and getItem returns null.
	 */
	private List<VideoInfo> videoInfos;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Reassigned on every getView call to the row being bound, so it carries no state between
	 * calls.
	 */
	private Holder holder;
	/**
	 * Created on the first send and reused for every later one. The upload code dismisses it,
	 * so it stays up until the upload ends or cannot start.
	 */
	private Dialog mDialog;

	public VideoListAdapter(Context context, List<VideoInfo> videoInfo) {
		this.videoInfos = videoInfo;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (videoInfos == null) {
			return 0;
		}
		return videoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		if (videoInfos == null) {
			return null;
		}
		return videoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is offered, so a new one is inflated, its views
		// are looked up once and cached in a Holder tag; recycled rows reuse that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_file_list_item,
					parent, false);
			holder = new Holder();
			holder.img_videoLogo = (VideoThumbnail) convertView
					.findViewById(R.id.img_videoLogo);
			holder.tv_video_name = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			holder.img_video_size = (TextView) convertView
					.findViewById(R.id.img_video_size);
			holder.tvbtn_send_video = (TextView) convertView
					.findViewById(R.id.tvbtn_send_video);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every field is rebound on each call because a recycled view still shows the previous
		// video.
		VideoInfo videoinfo = videoInfos.get(position);
		File videofile = new File(videoinfo.getFilePath());
		Glide.with(mContext).load(Uri.fromFile(videofile))
				.into(holder.img_videoLogo);

		String formatSize = ToolUtil.getotherFormatSize(videoinfo.getSize());
		holder.img_video_size.setText(formatSize);
		holder.tv_video_name.setText(videoinfo.getTitle());
		// A new listener carrying this position replaces the one left on the recycled button, so
		// the tap acts on the row now shown.
		holder.tvbtn_send_video.setOnClickListener(new ElementClickListener(
				position));

		return convertView;
	}

	public class Holder {
		private VideoThumbnail img_videoLogo;
		private TextView tv_video_name;
		private TextView img_video_size;
		private TextView tvbtn_send_video;
	}

	private class ElementClickListener implements View.OnClickListener {

		private int position;

		/**
		 * @param index 被点击视频在列表中的位置
		 */
		public ElementClickListener(int index) {
			this.position = index;
		}

		@Override
		public void onClick(View v) {
			// The video is looked up at tap time by the position captured when the row was bound.
			final VideoInfo info = videoInfos.get(position);
			switch (v.getId()) {
			case R.id.tvbtn_send_video:
				// The limit is 70 * 1024 * 1024 = 73,400,320 bytes; a video of exactly that size
				// is sent, while one byte more only shows the toast and no dialog.
				if (info.getSize() > 70 * 1024 * 1024) {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.toast_video_big_size),
							Toast.LENGTH_SHORT).show();
				} else {
					// Built on the first send and reused afterwards, so all sends share one dialog
					// instance.
					if (mDialog == null) {
						mDialog = DialogUtil
								.obtianWaitingProgressDialog(
										mContext,
										mContext.getString(R.string.dialog_show_upload_now));
					}
					// An outside touch cannot close the dialog. It stays until the upload code
					// dismisses it.
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();

					// The flag is read on each tap, so changing it affects the next send.
					if (AppConfig.IS_GETUI_4G_MODE) {
						GeiTui4G(info.getFilePath());
					} else {
						SocketWifi(info);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 4G移动网络专用：先上传视频，成功后通过推送通知硬件。
	 * 
	 * @param vPath (视频路径)
	 */
	private void GeiTui4G(String vPath) {
		// 上传视频
		File file = new File(vPath);
		RequestParams params = new RequestParams();
		try {
			// The file is sent under the form field "img2". If the file is missing, the dialog is
			// dismissed and nothing is uploaded.
			params.put("img2", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mDialog.dismiss();
			return;
		}
		// The reply goes to HttpUploadResponseHandlerJson, which closes mDialog on success,
		// failure and parse errors alike.
		HttpFileUtil.upLoadFile("http://app.server.example/TP/Frontend/Kone/Img", params,
				new HttpUploadResponseHandlerJson());
	}

	/**
	 * Handles the server's JSON reply to the 4G upload: on a true "status" it forwards the "data"
	 * string as a SEND_VIDEO push through GetuiHolder; all outcomes end by dismissing mDialog.
	 */
	private class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {

		private Gson mGson = new Gson();

		public HttpUploadResponseHandlerJson() {
			super();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Logger.e("已经在解析json", response.toString());
				// The dialog is dismissed on every outcome; only a true status pushes the video.
				if (response.getBoolean("status")) {
					String data = response.getString("data");
					GetuiHolder.showTransmission(
							mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"SEND_VIDEO", data), null);
					mDialog.dismiss();
				} else {
					mDialog.dismiss();
				}

			} catch (JSONException e) {
				// A reply lacking a boolean "status" or a string "data" ends here; no push is sent
				// but the dialog still closes.
				e.printStackTrace();
				mDialog.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
			mDialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// The JSON failure variant is routed to the string variant so both failure paths
			// dismiss the dialog the same way.
			onFailure(statusCode, headers, (String) null, throwable);
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// bytesWritten is widened to long before multiplying by 100 so large files stay past
			// int range: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
			int count = (int) (((long) bytesWritten * 100) / totalSize);
			Logger.e("HttpLoadRecordService", "上传进度值"
					+ count);
		}
	}

	/**
	 * 通过UDPClient得到的地址，在局域网内把视频上传给硬件
	 */
	private void SocketWifi(VideoInfo videoinfo) {
		// 提交的参数
		Map<String, Object> formFields = new HashMap<String, Object>();
		formFields.put("yc_http_cmd", "httpCmd_pushMpg");
		formFields.put("mpg_name", videoinfo.getTitle());
		// UpVideoUtil is a shared instance, so the listener is set right before each upload to tie
		// its completion to this adapter's dialog.
		UpVideoUtil fileUtil = UpVideoUtil.getInstance();
		fileUtil.setOnUploadProcessListener(new UpVideoProcess());
		// 上传的键值对
		String fileType = "key";
		// 上传的url
		String requestURL = "http://" + UDPClient.ADDRESS + ":8080";
		// 执行文件上传
		fileUtil.uploadFile(videoinfo.getFilePath(), fileType, requestURL,
				formFields);
	}

	/** 上传监听实现类 **/
	private class UpVideoProcess implements OnUploadProcessListener {
		/**
		 * Only onUploadDone acts: it dismisses the dialog whatever the response code, while size
		 * and progress reports are ignored.
		 */
		public void initUpload(int fileSize) {
		}

		@Override
		public void onUploadProcess(int uploadSize) {
		}

		@Override
		public void onUploadDone(int responseCode, String message) {
			mDialog.dismiss();
		}
	}
}
