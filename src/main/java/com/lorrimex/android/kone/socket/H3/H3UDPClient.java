/*
 * Sends a GB18030-encoded text datagram to port 8001 on the host named by H3Config.H3_BOX_IP, then
 * waits up to six seconds for one reply on local port 8002. receiveMsg binds the listening socket
 * before calling sendMsg, so a quick reply is not missed. sendAndRec turns any failure, the
 * timeout included, into ERROR_RESULT.
 */
package com.lorrimex.android.kone.socket.H3;

import android.util.Log;

import com.lorrimex.android.kone.common.H3Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class H3UDPClient {
	/**
	 * Returned by sendAndRec in place of a reply when anything throws, so callers compare against
	 * it instead of catching exceptions.
	 */
	public static final String ERROR_RESULT = "KONE_UDP_OBTAIN_DATA_OP_NO";
	private String				TAG					= "UDPClient";
	private int 			sendPort 			= 8001;
	private int 			receivePort 		= 8002;
	/**
	 * Reused by every call on the same instance; a reply longer than 4096 bytes is cut to that
	 * length.
	 */
	private byte buffer[] = new byte[4096];

	public String sendAndRec(String sendmessage) {
		String receive="";
		try {
			receive=receiveMsg(sendmessage);
		} catch (Exception e) {
			if (null != e) {
				e.printStackTrace();
			}
			return ERROR_RESULT;
		}
		return receive;
	}
	String receiveMsg(String sendMsg) throws Exception{
		DatagramSocket socket = null;
		DatagramPacket packet = null;
		String receive="";
		try {
			socket = new DatagramSocket(null);
			// Address reuse lets port 8002 be bound again right after an earlier exchange closed
			// it.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(receivePort));
			socket.setSoTimeout(6000);
			packet = new DatagramPacket( buffer ,  buffer.length );
			sendMsg(sendMsg);
			socket.receive( packet );      
			InetAddress ip = packet.getAddress(); 
			if(packet.getLength()>0){
				receive=new String(packet.getData(), 0, packet.getLength(),"gb18030");
				Log.e(TAG, "UDP接收到来自：" + ip.getHostAddress() +"的数据有：" + receive);
			}
			return receive;
		} catch (Exception e) {
			throw e;
		}finally {
			if (null != socket) {
				socket.close();
			}
		}
	}
	void sendMsg(String sendMsg) throws Exception {
		DatagramSocket socket = null;
		DatagramPacket packet = null;
		String sendAdress = H3Config.H3_BOX_IP;
		try {
			InetAddress address = InetAddress.getByName(sendAdress);
			socket = new DatagramSocket();
			int len=0;
			len=(null==sendMsg)?0:sendMsg.getBytes("gb18030").length;
			packet = new DatagramPacket(sendMsg.getBytes("gb18030"), len, address, sendPort);
			socket.send(packet);
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != socket) {
				socket.close();
			}
		}
	}
}
