/*
 * Lets the user send a short on-screen message, either typed or picked from a preset list, in a
 * full-width dialog shown as soon as the holder is constructed. The constructor first loads six
 * presets from resources, then builds the dialog and its list. A send from the button or from a
 * list tap stores the text in mThemsg, then routes it by AppConfig.IS_GETUI_4G_MODE: through
 * GetuiHolder as a SEND_TEXT message, or over a new SendMSGSocketThread. Both paths report back
 * through mGeTuiHandler.
 */
package com.lorrimex.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.chat.BarrageAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.socket.SendMSGSocketThread;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发弹幕&发送引导气氛消息
 */
public class DialogBarrageHolder {
    private BaseAlertDialog mBarrageAlertDialog;
    private Context mContext;
    private Activity mActivity;
    private EditText et_show_barrage_text;
    private TextView tv_send_barrage;
    private ListView lst_barrage_view;
    private BarrageAdapter _BarrageAdapter;
    private List<String> BarrageList;

    //发送的内容
    private String mThemsg;
    //socket发送信息
    private SendMSGSocketThread sendThread;


    /**
     * An Activity is required because the context is cast to one. mGeTuiHandler is already set
     * when this body runs, since field initializers run first.
     */
    public DialogBarrageHolder(Context context) {
        this.mContext = context;
        this.mActivity = (Activity) this.mContext;
        getBarrageDate();
        showBarragediaglog();
    }

    private void showBarragediaglog() {
        if (null == mBarrageAlertDialog) {
            mBarrageAlertDialog = new BaseAlertDialog(mContext);
        }
        mBarrageAlertDialog.show();
        Display mMyDisplay = mActivity.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = mBarrageAlertDialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width, and does it after show() so the change
        // reaches the live window.
        layoutParams.width = mMyDisplay.getWidth();
        mBarrageAlertDialog.getWindow().setAttributes(layoutParams);
        mBarrageAlertDialog.getWindow().setContentView(R.layout.dialog_barrage_holder);
        //让输入框可以弹出软键盘:
        mBarrageAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        et_show_barrage_text = (EditText)mBarrageAlertDialog.findViewById(R.id.et_show_barrage_text);
        tv_send_barrage = (TextView)mBarrageAlertDialog.findViewById(R.id.tv_send_barrage);
        lst_barrage_view = (ListView)mBarrageAlertDialog.findViewById(R.id.lst_barrage_view);
        _BarrageAdapter = new BarrageAdapter(BarrageList);
        lst_barrage_view.setAdapter(_BarrageAdapter);
        lst_barrage_view.setOnItemClickListener(new myOnItemClick());
        tv_send_barrage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty and shows the
                // fill-in toast instead of sending.
                mThemsg = et_show_barrage_text.getText().toString().trim();
                if (!"".equals(mThemsg)){
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GeiTui4G();
                    } else {
                        SocketWifi();
                    }
                }else {
                    //内容为空:
                    ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.toast_fill_in_content));
                }
                // The input is cleared after every press, whether or not anything was sent.
                et_show_barrage_text.setText("");
            }
        });
    }

    //从资源中读取弹幕信息:
    private void getBarrageDate(){
        // Only the first six entries of the Barrage string array are used. The array must hold at
        // least six items, or an index error is thrown.
        String[] mBarrage = mContext.getResources().getStringArray(R.array.Barrage);
        BarrageList = new ArrayList<String>();
        BarrageList.add(mBarrage[0]);
        BarrageList.add(mBarrage[1]);
        BarrageList.add(mBarrage[2]);
        BarrageList.add(mBarrage[3]);
        BarrageList.add(mBarrage[4]);
        BarrageList.add(mBarrage[5]);
    }

    //通过个推发送:
    private void GeiTui4G(){
        // The success callback posts a GETUI_HANDLE_SEND_TEXT message instead of toasting
        // directly, so the toast runs on the thread that owns mGeTuiHandler.
        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "SEND_TEXT", mThemsg), new OnGeituiListener() {
            @Override
            public void SendOk() {
                Message msg = new Message();
                msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_SEND_TEXT;
                mGeTuiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created on the constructing thread's looper. It shows the sent toast only for
     * GETUI_HANDLE_SEND_TEXT and ignores any other message, including anything the socket thread
     * posts.
     */
    Handler mGeTuiHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GetuiHandleWhatConfig.GETUI_HANDLE_SEND_TEXT){
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.atmosphere_message_alreadysend));
            }
        }
    };



    //wifi连接通过socket发送弹幕
    private void SocketWifi(){
        String mMD5 = AppConfig.MD5;
        String mBarrage = mThemsg;
        // The payload is AppConfig.MD5 followed by "0113#" and the text, so sending "hello" yields
        // the MD5 value then "0113#hello". A new thread is started for every send.
        sendThread = new SendMSGSocketThread(mGeTuiHandler, mMD5 + "0113#" + mBarrage, 1000);
        sendThread.start();
    }



    private class myOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //直接发送该弹幕 :
            mThemsg = BarrageList.get(position);
            if (AppConfig.IS_GETUI_4G_MODE) {
                GeiTui4G();
            } else {
                SocketWifi();
            }
        }
    }
}
