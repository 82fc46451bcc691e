/*
 * Runs one UDP request/reply exchange on a background thread and posts the reply to the Handler as
 * a Message whose what is the caller's action code. A static lock shared by all instances makes
 * exchanges run one after another.
 */
package com.lorrimex.android.kone.socket.H3;

import android.os.Handler;
import android.os.Message;

public class H3SocketThread extends Thread {
	private static Object DATA_LOCK = new Object();
	private Handler handler = null;
	private int action = -1;
	private String msg = "";
	
	public H3SocketThread(Handler handler, int action, String msg) {
		super();
		this.handler = handler;
		this.action = action;
		this.msg = msg;
	}
	
	@Override
	public void run() {
		synchronized(DATA_LOCK) {
			receiveMessage();
		}
	}
	
	private void receiveMessage() {
		H3UDPClient h3UdpClient = new H3UDPClient();
		String retObj = h3UdpClient.sendAndRec(msg);
		
		// obj holds the decoded reply, an empty string for a zero-length datagram, or
		// H3UDPClient.ERROR_RESULT if the exchange threw.
		Message postMessage = this.handler.obtainMessage();
		postMessage.what = this.action;
		postMessage.obj = retObj;
		postMessage.sendToTarget();
	}
	
}
