/*
 * Runs a WebSocket client from the Java-WebSocket library and passes its events to a Handler. Each
 * text frame is posted with what set to HANDLE_WEB_SOCKET_INFO and the text in obj, and a close
 * started by the server posts SERVER_CLOSE_CONNECT. The constructors chain, filling in Draft_17,
 * empty headers and a 1000 ms connect timeout when these are not given.
 */
package com.lorrimex.android.kone.activity.H3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrimex.android.kone.common.HandleWhatConfig;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class MyWebSocketClient extends WebSocketClient {
    private Context context;
    private static final String TAG = "MyWebSocketClient";
    /**
     * Receives every posted event, so the socket callbacks hand their work to the thread that owns
     * this handler.
     */
    private Handler mHandler;

    public MyWebSocketClient(Context context, Handler mHandler, URI serverUri) {
        this(context, mHandler, serverUri, new Draft_17());
    }

    public MyWebSocketClient(Context context, Handler mHandler, URI serverUri, Draft draft) {
        // The 1000 is the connect timeout in milliseconds, sent with no extra handshake headers.
        this(context, mHandler, serverUri, draft, new HashMap<String, String>(), 1000);
    }

    public MyWebSocketClient(Context context, Handler mHandler, URI serverUri, Draft draft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, draft, httpHeaders, connectTimeout);
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "onOpen: WebSocket连接打开了！");
    }

    @Override
    public void onMessage(String message) {
        Log.i(TAG, "onMessage: " + message);
        Message msg = mHandler.obtainMessage();
        msg.what = HandleWhatConfig.HANDLE_WEB_SOCKET_INFO;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(TAG, "onClose: \ncode=" + code + "\nreason=" + reason + "\nremote=" + remote);
        // Only closes started by the server are reported; a local close() posts nothing.
        if (remote)
            mHandler.obtainMessage(HandleWhatConfig.SERVER_CLOSE_CONNECT).sendToTarget();
    }

    @Override
    public void onError(Exception ex) {
        // Errors are only logged and never posted to mHandler, so the owner learns of a failure
        // only through a later remote close.
        ex.printStackTrace();
        Log.i(TAG, "onError: " + ex.getMessage());
    }
}
