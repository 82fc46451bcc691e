/*
 * Sends one text message as UDP datagrams on port 8001 to the IPv4 broadcast address of every
 * active network interface. It opens a fresh socket per call and closes it even when a send fails.
 * Any I/O error propagates to the caller. The context passed to the constructor is not kept.
 */
package com.lorrimex.android.kone.service;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 在局域网内发送 UDP 广播（gb18030 编码），发往本机每个已连接网络的广播地址，H3 主机在 8001 端口收到
 * "getH3ServerIP" 后把 "H3#主机名#IP" 发回本机 8900 端口（由 UdpBroadcasterService 接收）。
 */
public class UdpBroadcasterHolder {
    /**
     * Destination port that listening hosts receive the broadcast on.
     */
    private int broadcastPort = 8001;

    public UdpBroadcasterHolder(Context context) {
    }

    public void sendMsgUdpbroadcast(String msg) throws Exception {
        DatagramSocket socket = null;
        try {
            // Encoded as gb18030, so receivers must decode with the same charset for Chinese text
            // to survive.
            byte[] data = msg.getBytes("gb18030");
            socket = new DatagramSocket();
            // Without the broadcast flag, sending to a broadcast address throws an exception.
            socket.setBroadcast(true);
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    // Only IPv4 is handled because IPv6 has no broadcast addresses.
                    if (ia.getAddress() instanceof Inet4Address) {
                        socket.send(new DatagramPacket(data, data.length, broadcastOf(ia), broadcastPort));
                    }
                }
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * 网络的广播地址；网卡没有给出时（如回环网卡）由地址和前缀长度算出
     */
    private static InetAddress broadcastOf(InterfaceAddress ia) throws Exception {
        if (ia.getBroadcast() != null) {
            return ia.getBroadcast();
        }
        byte[] b = ia.getAddress().getAddress();
        int host = 32 - ia.getNetworkPrefixLength();
        for (int i = 3; i >= 0 && host > 0; i--, host -= 8) {
            b[i] |= (byte) (host >= 8 ? 0xff : (1 << host) - 1);
        }
        return InetAddress.getByAddress(b);
    }
}
