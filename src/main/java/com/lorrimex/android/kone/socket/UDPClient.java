/*
 * Sends GB18030-encoded strings over UDP and can wait up to 4 seconds for one reply, decoded as
 * GBK. isControl selects ADDRESS with send port 7001 and receive port 7002, or OTHERADDRESS with
 * send port 7901 and receive port 7900. receiveMsg binds the local receive port before calling
 * sendMsg, so a fast reply is not lost. sendAndRec turns any failure, including a timeout, into
 * ERROR_RESULT.
 */
package com.lorrimex.android.kone.socket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * UDP协议清求设置 : 流程： 1.获取到服务器主动接收数据的IP地址 2.将数据包发送到服务器
 * 
 */
public class UDPClient {

	public static final String ERROR_RESULT = "KONE_UDP_OBTAIN_DATA_OP_NO";

	/**
	 * Both addresses read the same system property with the same default, so they are equal unless
	 * reassigned. They are public and mutable.
	 */
	public static String ADDRESS = System.getProperty("kone.box.address", "203.0.113.1");
	public static String OTHERADDRESS = System.getProperty("kone.box.address", "203.0.113.1");
	private int sendPort = 7001;
	private int receivePort = 7002;
	private int otherSendPort=7901;
	private int otherReceivePort = 7900;
	/**
	 * A reply longer than 4096 bytes is cut to this size.
	 */
	private byte[] buffer = new byte[4096];
	private boolean isControl = true;

	/**
	 * 获取socket 服务端数据
	 * 
	 * @param objShareValue
	 *            objShareValue
	 */
	public String sendAndRec(String objShareValue) {
		String strResult = "";
		try {
			strResult = receiveMsg(objShareValue);
		} catch (Exception e) {
			if (null != e)
				e.printStackTrace();
			// Unknown hosts, bind errors and receive timeouts all come back as this constant
			// instead of an exception.
			strResult = ERROR_RESULT;
		}
		return strResult;
	}

	/**
	 * 发送数据
	 * 
	 * @param strData
	 *            strData
	 * @throws Exception
	 *             Exception
	 */
	void sendMsg(String strData) throws Exception {

		// 数据装载
		byte[] data = strData.getBytes("gb18030");

		InetAddress serverAddress = null;
		if (isControl) {
			serverAddress = InetAddress.getByName(ADDRESS);
		} else {
			serverAddress = InetAddress.getByName(OTHERADDRESS);
		}

		// Each send uses a new socket on an ephemeral local port, closed in the finally block.
		DatagramSocket udpSendSocket = new DatagramSocket();
		int len = 0;
		if (strData != null)
			len = strData.getBytes("gb18030").length;
		int port = sendPort;
		if (!isControl) {
			port = otherSendPort;
		}
		// 发送数据到 服务端指定的端口 port
		DatagramPacket packet = new DatagramPacket(data, len, serverAddress,
				port);
		// 发送
		try {
			udpSendSocket.send(packet);
		} finally {
			if (udpSendSocket != null) {
				udpSendSocket.close();
			}
		}
	}

	/**
	 * 接收端口数据
	 * 
	 * @throws Exception
	 *             Exception
	 */
	String receiveMsg(String objSharedData) throws Exception {

		// 发送的结果
		String result = "";

		// 创建UDP接收socket实例
		DatagramSocket udpReceiveSocket = new DatagramSocket(null);
		try {
			// Reuse must be set before binding, which is why the socket is created unbound with
			// null.
			udpReceiveSocket.setReuseAddress(true); // 设置重用
			if (isControl) {
				udpReceiveSocket.bind(new InetSocketAddress(receivePort));
			} else {
				udpReceiveSocket.bind(new InetSocketAddress(otherReceivePort));
			}

			// 设置接收等待时间，避免一直阻塞
			udpReceiveSocket.setSoTimeout(4000); // milliseconds

			// 接收数据报实例
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

			// The request goes out only after the receive socket is bound, so the reply has a
			// socket waiting for it.
			sendMsg(objSharedData);

			// 接收
			udpReceiveSocket.receive(packet);

			int len = packet.getLength();

			// An empty datagram leaves result as "".
			if (len > 0) {
				String anwser = new String(packet.getData(), 0,
						packet.getLength(), "GBK");
				result = anwser;
			}
		} finally {
			udpReceiveSocket.close();
		}

		return result;
	}

	/**
	 * @param isControl
	 *            the isControl to set
	 */
	public void setControl(boolean isControl) {
		this.isControl = isControl;
	}

}
