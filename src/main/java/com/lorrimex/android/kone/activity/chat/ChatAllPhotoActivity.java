/*
 * Shows every image in the device's media store as a grid, lets the user pick one, then either
 * hands its path back to the caller or uploads it. onCreate loads the list through getPhotoAlbum
 * and gives it to AllPhotoAdapter. A grid click stores the chosen path in mPath and marks the cell
 * in the adapter. The send button branches on mFromWhere from the launching intent: mode 1 returns
 * the path as a result, and mode 2 shows a shared waiting dialog and uploads. The upload goes by
 * multipart HTTP when AppConfig.IS_GETUI_4G_MODE is set, otherwise through UploadUtil to port 8080
 * on UDPClient.ADDRESS. The upload callbacks dismiss that dialog and, on completion, close the
 * page.
 */
package com.lorrimex.android.kone.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnUploadProcessListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.chat.AllPhotoAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.chat.PhotoItem;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.UploadUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAllPhotoActivity extends Activity{
	/** 
	 * 相册页面
	 */
	
	public static final int REQUEST_CODE_LOCAL = 19;//选择本地图片
	private static final String[] STORE_IMAGES = { //查询相册需要使用的常量字段(字段名称)
		MediaStore.Images.Media.DISPLAY_NAME, 
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.LONGITUDE,
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.BUCKET_ID,
	    MediaStore.Images.Media.BUCKET_DISPLAY_NAME 
	};
	
	private Context mContext;
	private ContentResolver mContentResolver;//用来进行相册数据查询的内容提供者对象 
	
	private LinearLayout layout_photo_title_back_ll;//返回，关闭当前页面
	private TextView tv_photo_send;//确认，关闭当前页面
	private GridView aibumGV;
	
	private AllPhotoAdapter madapter;
	
	private Dialog mDialog;
	/**
	 * Empty string means nothing is selected; both send branches test against "" before acting,
	 * and a grid click is the only thing that sets it.
	 */
	private String mPath = "";//选中的当前图片地址
	
	/**
	 * Read from the "to_photo_from_where" extra with default 0; for 0 or any value other than 1
	 * and 2 the send button does nothing.
	 */
	private int mFromWhere;//1: 返回选中图片地址；2: 直接上传
	
	private List<PhotoItem> aibumList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		
		mFromWhere = getIntent().getIntExtra("to_photo_from_where",0);
		
		mContext = this;
		mContentResolver = this.getContentResolver();
		
		// 判断如果传进来的是1，直接把选中图片的地址返回到对应的页面，不执行上传操作
		// 判断如果传进来的是2，直接进行上传操作，完了返回到对应的页面，刷新页面即可
		
		aibumGV = (GridView) findViewById(R.id.album_gridview);
		layout_photo_title_back_ll = (LinearLayout) findViewById(R.id.layout_photo_title_back_ll);
		tv_photo_send = (TextView) findViewById(R.id.tv_photo_send);
		
		// The album is read synchronously here, before the adapter exists, and the same list is
		// indexed by position in the click listener, so grid positions and list indices stay
		// aligned.
		aibumList = getPhotoAlbum();
		
		madapter = new AllPhotoAdapter(aibumList,this);
		aibumGV.setAdapter(madapter);
		
		aibumGV.setOnItemClickListener(aibumClickListener);
		
		layout_photo_title_back_ll.setOnClickListener(new MyOnclick());
		tv_photo_send.setOnClickListener(new MyOnclick());
		
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	};
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private class MyOnclick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.layout_photo_title_back_ll://返回操作
				finish();
				break;
			case R.id.tv_photo_send://发送操作
				
				if(mFromWhere ==1){//1是要捕获选中本地图片地址，进行到对应页面
					
					if(!"".equals(mPath)){
						
						Intent intent = new Intent();
						intent.putExtra("photo_choose",mPath);
						// The result code is REQUEST_CODE_LOCAL (19), not RESULT_OK, so the
						// calling page must compare resultCode with 19 to pick up "photo_choose".
						setResult(REQUEST_CODE_LOCAL, intent);
						
					}else{
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_select_pictures));
					}
					// Runs for both outcomes: with no selection the toast is shown and the page
					// still closes without setting a result.
					finish();
				}else if(mFromWhere==2){//2是要进行发送操作
					
					if(!"".equals(mPath)){
						// The dialog is built once and reused on later sends. Only the upload
						// code dismisses it; a failed HTTP upload leaves the page open.
						if (mDialog == null) {
							mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.dialog_show_upload_now));
						}
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.show();
						
						// The transport decides which callback class later dismisses the dialog:
						// HttpUploadResponseHandlerJson for the HTTP path, UpphotoProcess for the
						// socket path.
						if(AppConfig.IS_GETUI_4G_MODE){//通过个推方式
							GeiTui4G();
						}else{//通过socket方式
							SocketWifi();
						}
					}else{
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_select_pictures));
					}
				}
				
				break;

			default:
				break;
			}
			
		}
		
	}
	
	AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
        	// arg2 is the clicked position; the adapter also gets that position so it can draw the
        	// selected cell on the next refresh.
        	mPath = aibumList.get(arg2).getPath();
        	madapter.setSeclection(arg2);//让全局变量赋值
        	madapter.notifyDataSetChanged();
        	
        }
    };
	
    //获取相册中所有图片的路径，按添加时间倒序
			private List<PhotoItem> getPhotoAlbum()
		    {
		        List<PhotoItem> mPhotoAlbum = new ArrayList<PhotoItem>();
		        // Only the file path column is requested, ordered by DATE_ADDED descending, so
		        // images added as A, B, C appear as C, B, A.
		        Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, "", null, MediaStore.Images.Media.DATE_ADDED+" DESC");
		        // An empty result skips the loop and an empty list is returned, giving an empty
		        // grid.
		        if (mCursor.moveToFirst())
		        {
		            // The column index is looked up once, outside the loop, and reused for every
		            // row.
		            int _date =mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
		            
		            do
		            {
		                String path = mCursor.getString(_date);
		                
		                PhotoItem mPhotoItem = new PhotoItem(path);
		                mPhotoAlbum.add(mPhotoItem);
		                File parent = new File(path).getParentFile();
		                
		            } while (mCursor.moveToNext());
		        }
		        mCursor.close();
		        
		       return mPhotoAlbum;
		    }
		
	// 4g通过个推，上传文件服务器
			private void GeiTui4G(){
				File obj = new File(mPath);
				RequestParams params = new RequestParams();

				try {
					// The image goes under the form field "img2". If the file cannot be opened,
					// the dialog is dismissed and no request is sent.
					params.put("img2",obj);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mDialog.dismiss();
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_select_pictures));
					return;
				}

				// The response is parsed by HttpUploadResponseHandlerJson, which forwards the
				// returned URL and closes the page.
				HttpFileUtil.upLoadFile("http://app.example/TP/Frontend/Kone/Img",
						params, new HttpUploadResponseHandlerJson());
			}
	
			private void SocketWifi(){
				Map<String, String> params = new HashMap<String, String>();
				// Sent as plain form fields with the file so the receiving server knows which
				// command the upload carries.
				params.put("yc_http_cmd", "httpCmd_pushPicture");

				UploadUtil uploadUtil = UploadUtil.getInstance();
				// The listener must be set before uploadFile so the completion callback reaches
				// this page and can dismiss the dialog.
				uploadUtil.setOnUploadProcessListener(new UpphotoProcess()); 
				String serverIP = UDPClient.ADDRESS;
				
				String key = "key";
				// The file part is sent under the field name "key", and the host comes from
				// UDPClient.ADDRESS with port 8080 appended.
				uploadUtil.uploadFile(mPath, key, "http://" + serverIP + ":8080",
						params);
			}
			
			private class UpphotoProcess implements OnUploadProcessListener {

				@Override
				public void initUpload(int fileSize) {

				}

				@Override
				public void onUploadProcess(int uploadSize) {

				}

				/**
				 * Runs whatever responseCode is: the dialog is dismissed and the page closes even
				 * for a non-success code.
				 */
				@Override
				public void onUploadDone(int responseCode, String message) {
					// 上传结束后关闭弹框，之后关闭自己
					mDialog.dismiss();
					
					finish();
				}

			}
			
			private class HttpUploadResponseHandlerJson extends
			JsonHttpResponseHandler {

		private Gson mGson;

		HttpUploadResponseHandlerJson() {
			mGson = new Gson();
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Integer percentage, e.g. 512 bytes written of 2048 gives 512*100/2048 = 25.
			Logger.e("HttpLoadRecordService", "上传进度值" + bytesWritten * 100
					/ totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Logger.e("已经在解析json", response.toString());

				// Expects a body like {"status": true, "data": "<url>"}; a missing field throws
				// JSONException, which is only printed below.
				boolean status = response.getBoolean("status");

				if (status) {
					String meidiaUrl = response.getString("data");
					
					// The uploaded image's URL is wrapped as a "SEND_IMAGE" message and pushed
					// through GetuiHolder, and only then is the dialog dismissed and the page
					// closed.
					String jsonData = GetuiOperateHolder.ToGeTuiJsonString(
							mContext, "SEND_IMAGE",
							meidiaUrl);
					
					GetuiHolder.showTransmission(mContext, jsonData, null);
				
					mDialog.dismiss();
					
					finish();
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Logs, dismisses the waiting dialog and shows the error. The page stays open.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
			mDialog.dismiss();
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// The JSON-error variant forwards to the String variant, so both failure paths share
			// one handling; the cast selects that overload.
			onFailure(statusCode, headers, (String) null, throwable);
		}
	}
}
