/*
 * Finds the H3 host on the local network over UDP. Each start launches a sender thread that
 * broadcasts "getH3ServerIP" once a second, and that thread's first pass starts a receiver thread
 * listening on port 8900. When a reply containing "H3#" arrives, the receiver posts it to mHandler
 * on the main thread and clears both loop flags. AnalysisString then stores the host URL and IP in
 * H3Config, saves the bind flag and broadcasts that the IP is known. onDestroy clears the same
 * flags and closes the socket so that a blocked receive returns.
 */
package com.lorrimex.android.kone.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.H3Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/** 在局域网下    发送UDP广播并实现配对  （Kone作为客服端在局域网下搜索H3的IP）
 *  获取H3主机的IP
 *  以及以后的通信都会用到
 *
 */
public class UdpBroadcasterService extends Service {
    private String TAG = "UdpBroadcasterService";
    private UdpBroadcasterService mUdpBroadcasterService;
    /**
     * Volatile because the receiver thread replaces it on each pass while onDestroy closes it from
     * the main thread.
     */
    private volatile DatagramSocket dSocket;
    private Context mContext;
    /**
     * Written by the receiver thread and by onDestroy, and read by the sender loop.
     */
    private volatile boolean mSending = true;
    /**
     * Set on the first send, so later passes start no extra receiver.
     */
    private boolean isAcceptstate = false;
    private boolean isdelay = false;
    private volatile boolean iswaitfor = true;
    /**
     * A single 4 KB buffer is reused for every packet, and longer replies are cut to its size.
     */
    private byte[] buffer = new byte[1024*4];
    /**
     * Built on the thread that creates the service, so AnalysisString runs on that thread's
     * looper.
     */
    Handler mHandler= new Handler()
    {
        public void handleMessage(Message msg)
        {
            // 2003 is the code the receiver thread puts on a valid H3 reply.
            if(msg.what==2003)
            {
                String mUrl=(String)msg.obj;
                AnalysisString(mUrl);
            }


        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        mUdpBroadcasterService = this;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mContext = this;
        new Thread(new SendBroadcastRunnable()).start();
    }

    @Override
    public void onDestroy() {
        mSending = false;
        iswaitfor = false;
        // Copying the volatile field first makes the null check and close() act on the same
        // socket. Closing it ends a blocked receive, and with iswaitfor false the loop stops.
        DatagramSocket s = dSocket;
        if (s != null) {
            s.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * 依照H3的通讯协议解析H3收到的消息
     * @param mUrl  H3返回的消息
     */
    @SuppressLint("SimpleDateFormat")
    private void AnalysisString(String mUrl)
    {
        if(mUrl.indexOf("H3#")>-1) {
            Intent intent; 
            String[] mStr = mUrl.split("#");

            //把H3的主机名跟IP保存到内存
            H3Config.H3_BASE_URL = "http://"+mStr[1]+"/";
            H3Config.H3_BOX_IP = mStr[2];

            AboutPreferences.saveBooleanPreference("have_h3_bind_status", true);
            //发送广播更改h3连接状态
            intent = new Intent("com.broadcast.h3_socket_get_ip");
            mUdpBroadcasterService.sendBroadcast(intent);
            }

    }

    /**
     * 发送广播
     *
     */
    private class SendBroadcastRunnable implements Runnable {
        @Override
        public void run() {
            UdpBroadcasterHolder mH = new UdpBroadcasterHolder(UdpBroadcasterService.this);
            StringBuilder msg= new StringBuilder();
            msg.append("getH3ServerIP");
            Log.e(TAG,"循环了哈？");
        
            if(mSending){				
            	Log.e(TAG,"真");
            }
            else{				
            	Log.e(TAG,"假");
            }
            // Runs until a valid reply clears mSending or onDestroy clears it.
            while(mSending)
            {
                try {

                    mH.sendMsgUdpbroadcast(msg.toString());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if(!isAcceptstate)
                {
                    isAcceptstate=true;
                    Thread mThread=new Thread(new MyRunnable());

                    mThread.start();

                }
                try {
                    // Sets the one-second gap between broadcasts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接收广播
     * 循环监听8900端口，接收H3主机返回的UDP消息，直到获取到H3的IP
     */
    private class MyRunnable implements Runnable {
        public void run() {

            while(iswaitfor)
                    {
                try {
                    // An unbound socket is used so that address reuse can be turned on before
                    // bind. This lets port 8900 be bound again right after the last pass closed
                    // it.
                    dSocket = new DatagramSocket(null);
                    dSocket.setReuseAddress(true);
                    dSocket.bind(new InetSocketAddress(8900));

                    String result_ip="";
                    DatagramPacket dPacket = new DatagramPacket(buffer, buffer.length);
                    // Blocks until a packet arrives or the socket is closed.
                    dSocket.receive(dPacket);
                    dPacket.getAddress();
                    //提取server回应过来的内容，传信给主线程
                    int mSo=dPacket.getLength();
                    if(mSo>0)
                    {
                        result_ip = new String(dPacket.getData(), 0, dPacket.getLength(), "gb18030"); //中文信息解码
                        Log.e(TAG, "信息是：" + result_ip);	
                        if(result_ip.indexOf("H3#")>-1)//H3#主机名#IP
                        {
                            Message mMessage=new Message();
                            mMessage.what=2003;
                            /**
                             * 格式为：H3#主机名#IP
                             */
                            mMessage.obj=result_ip;
                            mHandler.sendMessage(mMessage);
                            // Both flags are cleared after posting. The sender stops, and this
                            // loop exits once finally closes the socket.
                            mSending=false;
                            iswaitfor=false;
                        }
                    }

                }
                catch (Exception e)
                {
                    // Any error, such as a failed bind or a closed socket, is logged, and the loop
                    // tries again at once while iswaitfor holds.
                    Log.e(TAG,"获取IP出错："+e.toString());
                }
                finally
                {
                    if (dSocket != null) {
                        dSocket.close();
                    }
                }
            }
        }
    }
}
