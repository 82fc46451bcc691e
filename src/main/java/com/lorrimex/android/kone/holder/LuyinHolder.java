/*
 * Sends an UPLOAD_REC# request for a song and waits for the reply over UDP. The constructor calls
 * UpLuyinSong at once. That method builds the message from the user key and song fields, starts
 * SendMSGSocketThread with it and starts MyRunnable listening on port 7002. When a datagram
 * containing UPLOAD_REC# arrives, the listener stops and forwards its text to OrderHandler.
 * OrderHandler sends the broadcast.getui_end_luyin broadcast and shows a success or failure dialog
 * chosen by the text after the "#".
 */
package com.lorrimex.android.kone.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.socket.SendMSGSocketThread;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class LuyinHolder {
	private String TAG="LuyinHolder";
    private SendMSGSocketThread sendThread;
    private SongEntity mSongEntity;
    private String mUser_id;
    /**
     * Receive buffer; a datagram longer than 4096 bytes is cut to this size.
     */
    private byte[] buffer = new byte[4096];
    /**
     * Loop flag of MyRunnable; only a reply containing UPLOAD_REC# clears it.
     */
    private boolean iswaitfor = true;
    private Context mContext;
    public LuyinHolder(Context mContext,SongEntity mSongEntity,String mUser_id) {
		this.mContext = mContext;
		this.mSongEntity = mSongEntity;
		this.mUser_id = mUser_id;
		UpLuyinSong(this.mSongEntity, this.mUser_id);
	}
	public void UpLuyinSong(SongEntity mSong,String mUser_id){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("key",mUser_id);
			mJsonObject.put("song_id",mSong.getSong_id());
			mJsonObject.put("name",mSong.getTitle());
			mJsonObject.put("singer",mSong.getSinger());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String msg = "UPLOAD_REC#";
		if(mJsonObject != null){
			msg = msg + mJsonObject.toString();
		}
		
		// The AppConfig.MD5 value goes in front, so the final text is that value, then
		// "UPLOAD_REC#", then the JSON.
		String headInf = AppConfig.MD5; 
		msg = headInf+msg;
		sendThread = new SendMSGSocketThread(OrderHandler,msg, 1000);
		sendThread.start();
		// Listening runs on its own thread so the blocking receive never holds up the caller.
		new Thread(new MyRunnable()).start();
	}

    private class MyRunnable implements Runnable {
       
		@Override
		public void run() {
			/* 不停接收返回数据 */
			while(iswaitfor){	
				// A new socket is bound to port 7002 on each pass and closed in finally, so the
				// port is released between passes; setReuseAddress only takes effect because it
				// comes before bind.
				DatagramSocket ms1 = null;
				try {
					ms1=new DatagramSocket(null);
					ms1.setReuseAddress(true);
					SocketAddress a= new InetSocketAddress(7002);
					ms1.bind(a);
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					// Blocks until a datagram arrives; one without the marker is dropped and the
					// loop binds again.
					ms1.receive(packet);
					Log.e("", "监听过程中");
					if(packet.getLength()>0){
						
						// Only the received length is decoded, as gb18030, so leftover bytes from
						// earlier packets are not included.
						String msg1 = new String(packet.getData(), 0, packet.getLength() ,"gb18030");
						Log.e(TAG, "收到数据了" + msg1);
						if(msg1.contains("UPLOAD_REC#")){
							// Clearing the flag ends the loop after this pass; the close in
							// finally repeats the close above, which DatagramSocket allows.
							iswaitfor = false;
							if(null != ms1){
								ms1.close();
							}
							Message m = new Message();
							
							m.what = KTVOperateCode.UPLOAD_LUYIN_ORDER;
							m.obj = msg1;
							// Sending through the Handler moves the dialogs onto the thread that
							// created OrderHandler.
							OrderHandler.sendMessage(m);
						}
						
					}
						
			        
				} catch (Exception e) {
					Log.e(TAG, "：" + e.toString());
				} finally {
					if(null != ms1){
						ms1.close();
					}
				}
			}
		}
    }
    /* 主进程消息处理 */
	Handler OrderHandler = new Handler(){		
		public void handleMessage(Message msg){
			/* 从服务器返回数据判断 */
			if(msg.what == KTVOperateCode.UPLOAD_LUYIN_ORDER){
				String obj = (String) msg.obj;
				if(obj.contains("UPLOAD_REC#")){
					Intent intent = new Intent("broadcast.getui_end_luyin");
					mContext.sendBroadcast(intent);
					// The result is everything after the first "#": for "UPLOAD_REC#true" it is
					// "true". Any value other than "true" or "false" shows no dialog, though the
					// broadcast is still sent.
					int index = obj.indexOf("#");
					String bResult = obj.substring(index+1);
					
					if("false".equals(bResult)){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.text_upload_rec_error_title);
						builder.setMessage(R.string.text_upload_rec_error_info);
						builder.setPositiveButton(R.string.text_cloud_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else if("true".equals(bResult)){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.text_upload_rec_title);
						builder.setMessage(R.string.text_upload_rec_info);
						builder.setPositiveButton(R.string.text_cloud_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
					
				}
			}
		}
	};
}
