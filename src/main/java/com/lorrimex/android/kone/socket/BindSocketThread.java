/*
 * Runs one UDP request and reply off the main thread, then posts the reply, tagged with a song id,
 * to a Handler. When isDelay is set and ToolUtil.isFastSend() is true, it sends message 1193046
 * instead and skips the network. Otherwise receiveMessage runs the exchange under the static
 * DATA_LOCK and posts a message whose what is the negated action and whose obj is
 * "<reply>_<songId>".
 */
package com.lorrimex.android.kone.socket;

import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.util.ToolUtil;

/**
 * 介绍线程 绑定歌曲
 * 
 * 
 */
public class BindSocketThread extends Thread {
	/**
	 * Shared only by instances of this class. The other thread classes each hold their own lock.
	 */
	private static Object DATA_LOCK = new Object();

	private Handler handler = null;
	private int action = -1;
	private String msg = "";
	private String songId = "";
	private boolean isControl = true;
	private boolean isDelay = true;

	/**
	 * 构建
	 * 
	 * @param handler
	 *            消息发送
	 * @param action
	 *            动作
	 * @param msg
	 *            消息信息
	 * @param songId
	 *            歌曲gid
	 * @param isControl
	 *            是否是控制
	 */
	public BindSocketThread(Handler handler, int action, String msg,
			String songId, boolean isControl, boolean isDelay) {
		this.handler = handler;
		this.action = action;
		this.msg = msg;
		this.songId = songId;
		this.isControl = isControl;
		this.isDelay = isDelay;
	}

	@Override
	public void run() {
		if (isDelay) {
			// Here the fast-send check runs outside the lock; only the UDP exchange is serialised.
			if (ToolUtil.isFastSend()) {
				Message msgFast = new Message();
				msgFast.what = 1193046;
				handler.sendMessage(msgFast);
			} else {
				receiveMessage();
			}
		} else {
			receiveMessage();
		}
	}

	private void receiveMessage() {
		String result;
		// Runs exchanges from this class's threads one at a time, so they do not bind the receive
		// port together.
		synchronized (DATA_LOCK) {
			UDPClient udpClient = new UDPClient();
			udpClient.setControl(isControl);
			result = udpClient.sendAndRec(msg);
		}
		handler.obtainMessage();
		Message message = handler.obtainMessage();
		// Negating the action tells the handler which request this reply belongs to. For example,
		// action 5 arrives as what -5.
		message.what = -action;
		// On failure result is ERROR_RESULT, so obj becomes "KONE_UDP_OBTAIN_DATA_OP_NO_<songId>".
		message.obj = result + "_" + songId;
		message.sendToTarget();
	}
}
