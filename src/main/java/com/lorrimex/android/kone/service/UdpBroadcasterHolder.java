package com.lorrimex.android.kone.service;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 在局域网内发送 UDP 广播（gb18030 编码），H3 主机在 8001 端口收到 "getH3ServerIP" 后
 * 把 "H3#主机名#IP" 发回本机 8900 端口（由 UdpBroadcasterService 接收）。
 */
public class UdpBroadcasterHolder {
    private int broadcastPort = 8001;

    public UdpBroadcasterHolder(Context context) {
    }

    public void sendMsgUdpbroadcast(String msg) throws Exception {
        DatagramSocket socket = null;
        try {
            byte[] data = msg.getBytes("gb18030");
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    InetAddress.getByName("255.255.255.255"), broadcastPort);
            socket.send(packet);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
