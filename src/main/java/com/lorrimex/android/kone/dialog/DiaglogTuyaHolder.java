/*
 * Shows a full-width doodle dialog on construction and lets the user draw on a DrawPanelView with
 * five colours, an adjustable pen size and an eraser. Submitting runs savePic, which writes the
 * bitmap as a PNG under the external-storage tuya folder and stores its path in mSavpath.
 * sendphoto then picks the transport from AppConfig.IS_GETUI_4G_MODE. In 4G mode the file is
 * uploaded over HTTP and the returned data is forwarded as a SEND_IMAGE push; otherwise UploadUtil
 * posts it to the device address. Both paths report through mHandler, whose codes 10001 and 10002
 * become success and failure toasts.
 */
package com.lorrimex.android.kone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.Listener.OnUploadProcessListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.util.UploadUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;
import com.lorrimex.android.kone.view.DrawPanelView;
import com.lorrimex.android.kone.view.Drawtype;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaglogTuyaHolder {
    private BaseAlertDialog mBiaoqingAlertDialog;

    /**
     * imgbtn_color_choice is the indicator that slides to the selected colour button.
     */
    private ImageView imgbtn_shuaxin_panel, imgbtn_xiangpica_panel, imgbtn_drawpen, imgbtn_color_choice;

    private TextView tv_sent_btn_submit;

    private DrawPanelView dp_graffitiview;

    private RadioButton rb_tuya_color_btn1, rb_tuya_color_btn2, rb_tuya_color_btn3, rb_tuya_color_btn4, rb_tuya_color_btn5;

    private RadioGroup group_color_choice;
    // 用于得到控件的坐标 为移动标签提供辅助
    private int currTabIndex;

    /**
     * Start x of the next indicator slide. It starts at 0 and is set to currTabIndex after each
     * colour change, so consecutive slides chain.
     */
    private int lastTabIndex;

    // 抬头的距离
    private int titlenamehight;

    // 画笔大小
    private SeekBar sbr_pen_size_seekbar;

    /**
     * Parent of DATABASE_PATH. savePic creates it first because File.mkdir makes only one
     * directory level.
     */
    private final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/ycsoft/";

    private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/ycsoft/" + "tuya/";

    /**
     * Path of the PNG that savePic last prepared. It stays null until a save runs with storage
     * mounted, and sendphoto checks it before any upload.
     */
    private String mSavpath = null;
    private Context mContext;
    public static final int REQUEST_CODE_DRAW_PEN = 0x1B;
    private Activity mActivity;

    public DiaglogTuyaHolder(Context context) {

        mContext = context;

        // The cast requires an Activity context; any other Context throws ClassCastException here,
        // before the dialog is shown.
        mActivity = (Activity) mContext;
        // The dimension is read in pixels and later subtracted from each colour button's screen x.
        titlenamehight = (int) mContext.getResources().getDimension(R.dimen.dialog_tuya_pianyi_juli);

        showtuyadiaglog();
    }

    // 显示 涂鸦 dialog
    private void showtuyadiaglog() {


        // showtuyadiaglog runs only from the constructor, so each holder builds and shows its own
        // dialog.
        if (mBiaoqingAlertDialog == null) {
            mBiaoqingAlertDialog = new BaseAlertDialog(mContext);
        }
        mBiaoqingAlertDialog.show();
        // The window width is set to the display width in pixels after show(), so the dialog spans
        // the screen.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mBiaoqingAlertDialog.getWindow().getAttributes();
        p.width = display.getWidth();
        mBiaoqingAlertDialog.getWindow().setAttributes(p);
        // The content is set on the window itself, and every findViewById below searches this
        // layout.
        mBiaoqingAlertDialog.getWindow().setContentView(R.layout.dialog_tuya_holder);
        imgbtn_color_choice = (ImageView) mBiaoqingAlertDialog.findViewById(R.id.imgbtn_color_choice);
        dp_graffitiview = (DrawPanelView) mBiaoqingAlertDialog.findViewById(R.id.dp_graffitiview);
        // 设置模式为涂鸦模式
        dp_graffitiview.dt = Drawtype.tuya;

        rb_tuya_color_btn1 = (RadioButton) mBiaoqingAlertDialog.findViewById(R.id.rb_tuya_color_btn1);
        rb_tuya_color_btn2 = (RadioButton) mBiaoqingAlertDialog.findViewById(R.id.rb_tuya_color_btn2);
        rb_tuya_color_btn3 = (RadioButton) mBiaoqingAlertDialog.findViewById(R.id.rb_tuya_color_btn3);
        rb_tuya_color_btn4 = (RadioButton) mBiaoqingAlertDialog.findViewById(R.id.rb_tuya_color_btn4);
        rb_tuya_color_btn5 = (RadioButton) mBiaoqingAlertDialog.findViewById(R.id.rb_tuya_color_btn5);
        group_color_choice = (RadioGroup) mBiaoqingAlertDialog.findViewById(R.id.group_color_choice);

        // 默认为第一项
        group_color_choice.check(rb_tuya_color_btn1.getId());

        // 设置默认颜色
        dp_graffitiview.setColor(Color.parseColor("#d63131"));
        // 默认画笔大小
        dp_graffitiview.setBlock(14);
        // 设置默认画笔大小
        sbr_pen_size_seekbar = (SeekBar) mBiaoqingAlertDialog.findViewById(R.id.sbr_pen_size_seekbar);

        // 刷新
        imgbtn_shuaxin_panel = (ImageView) mBiaoqingAlertDialog.findViewById(R.id.imgbtn_shuaxin_panel);
        // 橡皮
        imgbtn_xiangpica_panel = (ImageView) mBiaoqingAlertDialog.findViewById(R.id.imgbtn_xiangpica_panel);
        // 画笔
        imgbtn_drawpen = (ImageView) mBiaoqingAlertDialog.findViewById(R.id.imgbtn_drawpen);
        // 涂鸦完成
        tv_sent_btn_submit = (TextView) mBiaoqingAlertDialog.findViewById(R.id.tv_sent_btn_submit);

        imgbtn_shuaxin_panel.setOnClickListener(new Myonclick());
        imgbtn_xiangpica_panel.setOnClickListener(new Myonclick());
        imgbtn_drawpen.setOnClickListener(new Myonclick());
        tv_sent_btn_submit.setOnClickListener(new Myonclick());

        // The range is 0 to 40, and progress 14 matches the setBlock(14) above, so the slider and
        // the pen agree before any drag.
        sbr_pen_size_seekbar.setMax(40);
        sbr_pen_size_seekbar.setProgress(14);

        sbr_pen_size_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, including progress 0 and programmatic changes, so the pen
                // width follows the slider continuously rather than on release.
                dp_graffitiview.setBlock(progress);
            }
        });
        // Attached after the initial check(), so selecting the first button at startup does not
        // fire it, and the starting colour comes from the setColor call above. Each branch records
        // the tapped button's screen x minus titlenamehight and sets that button's colour. For
        // example, x 300 with an offset of 50 gives 250.
        group_color_choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int[] location = new int[2];
                if (checkedId == rb_tuya_color_btn1.getId()) {
                    rb_tuya_color_btn1.getLocationOnScreen(location);
                    currTabIndex = location[0] - titlenamehight;
                    dp_graffitiview.setColor(Color.parseColor("#EF4F42"));
                } else if (checkedId == rb_tuya_color_btn2.getId()) {
                    rb_tuya_color_btn2.getLocationOnScreen(location);
                    currTabIndex = location[0] - titlenamehight;
                    dp_graffitiview.setColor(Color.parseColor("#1C88FF"));
                } else if (checkedId == rb_tuya_color_btn3.getId()) {
                    rb_tuya_color_btn3.getLocationOnScreen(location);
                    currTabIndex = location[0] - titlenamehight;
                    dp_graffitiview.setColor(Color.parseColor("#FEDC14"));
                } else if (checkedId == rb_tuya_color_btn4.getId()) {
                    rb_tuya_color_btn4.getLocationOnScreen(location);
                    currTabIndex = location[0] - titlenamehight;
                    dp_graffitiview.setColor(Color.parseColor("#00EE96"));
                } else if (checkedId == rb_tuya_color_btn5.getId()) {
                    rb_tuya_color_btn5.getLocationOnScreen(location);
                    currTabIndex = location[0] - titlenamehight;
                    dp_graffitiview.setColor(Color.parseColor("#CD57FE"));
                }

                // Slides the indicator horizontally from the previous offset to the new one, for
                // example from 0 to 250 on the first change. setFillAfter keeps it at the end
                // position, and copying currTabIndex into lastTabIndex makes the next slide start
                // there.
                Animation translateAnimation = new TranslateAnimation(lastTabIndex, currTabIndex, 0, 0);
                lastTabIndex = currTabIndex;
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(300);
                imgbtn_color_choice.startAnimation(translateAnimation);
            }
        });

    }

    /**
     * Sends only when the file was written; a null bitmap or an unset path ends in the failure
     * toast.
     */
    private void savePic() {
        Bitmap bitmap = dp_graffitiview.getBitmap();
        boolean result = savePic(bitmap);
        if (result) {
            sendphoto();
        } else {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.failed_to_generate_file));

        }
    }

    // 保存图片文件
    private boolean savePic(Bitmap b) {
        int timestamp = 0;
        String iconName = "";
        // When storage is not mounted, mSavpath keeps its previous value, so a first save returns
        // false below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(APP_PATH);
            if (!file.exists()) {
                file.mkdir();
            }
            File filetuya = new File(DATABASE_PATH);
            if (!filetuya.exists()) {
                filetuya.mkdir();
            }
            // 时间戳
            timestamp = ToolUtil.getCurrentTime();
            // The name comes from ToolUtil.getCurrentTime as an int; for example, 1234 gives
            // tuya1234.png inside DATABASE_PATH.
            iconName = "tuya" + Integer.toString(timestamp);
            mSavpath = DATABASE_PATH + iconName + ".png";

        }

        // 删除tuya文件夹下的图片
        FileUtil.deleteSpecifyFile(new File(DATABASE_PATH));
        File photo = null;
        if (mSavpath != null) {
            photo = new File(mSavpath);
        }
        // A null bitmap from the panel or an unset path returns false without creating a file.
        if (photo == null || b == null) {
            return false;
        }
        boolean success = false;
        FileOutputStream fos = null;
        try {
            if (!photo.exists()) {
                photo.createNewFile();
            }
            fos = new FileOutputStream(photo);
            // PNG is lossless, so Bitmap.compress ignores the quality value 100.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();
            // success is set only after both flush and close complete, so an IOException before
            // that leaves it false.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here only on failure, because the success path has already
            // closed it.
            if (!success && fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    private void sendphoto() {
        // A null or empty path sends nothing and shows no message.
        if ("".equals(mSavpath) || mSavpath == null) {
        } else {
            if (AppConfig.IS_GETUI_4G_MODE) {
                GeiTui4G();
            } else {
                SocketWifi();
            }
        }
    }

    private void GeiTui4G() {
        // Uploads the saved PNG as multipart field img2. If the file is gone, put throws
        // FileNotFoundException, which is printed, and upLoadFile is still called.
        File file = new File(mSavpath);

        RequestParams params = new RequestParams();

        try {
            params.put("img2", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // HttpUploadResponseHandlerJson reads the server reply and forwards the returned data as a
        // push.
        HttpFileUtil.upLoadFile("http://upload.example/TP/Frontend/Img", params, new HttpUploadResponseHandlerJson());

    }

    /**
     * Posts the file under form field key, with yc_http_cmd set to httpCmd_pushPicture, to a URL
     * built from UDPClient.ADDRESS and port 8080. The result arrives through UpphotoProcess.
     */
    private void SocketWifi() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("yc_http_cmd", "httpCmd_pushPicture");
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UpphotoProcess());
        String url = "http://" + UDPClient.ADDRESS + ":8080";
        uploadUtil.uploadFile(mSavpath, "key", url, params);

    }

    /**
     * Uses only the completion callback; the size and progress events do nothing.
     */
    private class UpphotoProcess implements OnUploadProcessListener {
        @Override
        public void onUploadDone(int responseCode, String message) {
            Message msg = new Message();
            // 1 is UploadUtil's success code; any other code is a failed upload.
            msg.what = responseCode == 1 ? 10001 : 10002;
            mHandler.sendMessage(msg);

        }

        @Override
        public void initUpload(int fileSize) {

        }

        @Override
        public void onUploadProcess(int uploadSize) {

        }
    }

    /**
     * The eraser and pen buttons swap visibility, so only the mode that is not active is offered.
     * Clear empties the panel, and submit saves and sends.
     */
    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgbtn_shuaxin_panel:
                    dp_graffitiview.clearAll();
                    break;
                case R.id.imgbtn_xiangpica_panel:
                    imgbtn_drawpen.setVisibility(View.VISIBLE);
                    imgbtn_xiangpica_panel.setVisibility(View.GONE);
                    // Eraser mode; the pen button becomes visible so the user can switch back to
                    // drawing.
                    dp_graffitiview.dt = Drawtype.xiangpi;
                    break;
                case R.id.imgbtn_drawpen:
                    imgbtn_drawpen.setVisibility(View.GONE);
                    imgbtn_xiangpica_panel.setVisibility(View.VISIBLE);

                    // Back to drawing mode, with the same dt value set when the dialog is first
                    // built.
                    dp_graffitiview.dt = Drawtype.tuya;
                    break;
                case R.id.tv_sent_btn_submit:
                    savePic();
                    break;
                default:
                    break;
            }
        }

    }

    // 显示发送成功或失败提示
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bound to the Looper of the constructing thread. 10001 shows the doodle success toast
            // and 10002 the failure toast; these codes come from UpphotoProcess and the push
            // SendOk callback, and any other code is ignored.
            if (msg != null) {
                switch (msg.what) {
                    case 10001:

                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.doodle_sent_successfully));
                        break;
                    case 10002:
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                        break;
                }
            }

        }
    };

    // 图片上传
    private class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {
        private Gson mGson = new Gson();

        HttpUploadResponseHandlerJson() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                Logger.e("已经在解析json", response.toString());
                // getBoolean throws JSONException when status is missing or not boolean-like; the
                // exception is printed and nothing is pushed.
                boolean statusresponse = response.getBoolean("status");

                // A false status ends without any message. Only a true status reads data, pushes
                // it with the SEND_IMAGE type and, through SendOk, posts 10001 to mHandler.
                if (statusresponse) {
                    String data = response.getString("data");

                    // GetuiTransmission

                    GetuiHolder.showTransmission(mContext,
                            GetuiOperateHolder.ToGeTuiJsonString(mContext, "SEND_IMAGE",
                                    data), new OnGeituiListener() {
                                @Override
                                public void SendOk() {
                                    Message message = new Message();
                                    message.what = 10001;
                                    mHandler.sendMessage(message);
                                }
                            });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            // Logs the percentage written so far; for example, 512 of 2048 bytes logs 25.
            Logger.e("HttpLoadRecordService", "上传进度值" + ((bytesWritten * 100) / totalSize));
        }

        /**
         * A failed HTTP upload only writes to the log and sends nothing to mHandler.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            // 上传失败

            Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");

        }
    }

}
