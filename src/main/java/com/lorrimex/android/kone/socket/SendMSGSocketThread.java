/*
 * Sends one UDP datagram without waiting for a reply, then tells the Handler it is done with what
 * set to -action. Sends from all instances are serialised through a static lock.
 */
package com.lorrimex.android.kone.socket;

import android.os.Handler;
import android.os.Message;

/**
 * 只是发送数据的线程
 */
public class SendMSGSocketThread extends Thread {

	private static Object DATA_LOCK = new Object();
	private Handler handler = null;
	private int action = -1;
	private String msg = "";

	public SendMSGSocketThread(Handler handler, String msg, int action) {
		this.handler = handler;
		this.msg = msg;
		this.action = action;
	}

	@Override
	public void run() {
		synchronized (DATA_LOCK) {
			UDPClient udpClient = new UDPClient();
			try {
				udpClient.sendMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message message = handler.obtainMessage();
			message.what = -action;
			message.sendToTarget();
		}
	}
}
