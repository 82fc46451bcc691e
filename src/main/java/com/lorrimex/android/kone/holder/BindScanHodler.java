/*
 * Drives the room-binding scan screen: it wires up the back, flash-light and manual-entry views,
 * sorts a scanned or typed code by its content, and for each kind stores the box address, an
 * eight-character key ending in '#' and the push identifiers in shared static config before
 * marking the app bound. Most successful paths end in startServiceTOUpdateDB or FinishOk on the
 * listener, which must be set through SetOnScanListener before any scan or click arrives, since it
 * is called with no null check. The constructor registers a receiver and starts
 * UdpBroadcasterService, so a matching broadcast also switches the app into H3 mode; onDestroy
 * unregisters that receiver. Manual A55/V5 codes entered on a 192.169 gateway go through a
 * BindSocketThread, and its reply returns through handlerUdp to ManualBindResult.
 */
package com.lorrimex.android.kone.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.PaymentActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.fragment.H3MainActivity;
import com.lorrimex.android.kone.httputil.UserHttpUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UdpBroadcasterService;
import com.lorrimex.android.kone.socket.BindSocketThread;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.util.UpInfoUtil;
import com.higgses.ktv.zxing.camera.CameraManager;

import java.util.HashMap;
import java.util.Map;

public class BindScanHodler {
    private Context mContext;
    private Activity mActivity;
    private SharedPreferences mPrefs;
    // 返回按钮
    private LinearLayout backButton_ll;
    // 手动输入
    private RelativeLayout layout_input_code;
    private TextView tv_show_light_status;
    //闪光灯
    private RelativeLayout layout_bind_flash_light;
    // 进度框
    private ProgressDialog progressdialog;
    // 房间码
    private String result = "";
    // light
    private boolean isOpenLight = false;
    // MiNiK盒子id
    private String mMac;
    // 自定义接口
    private OnScanListener mOnScanListener;
    // ktv data save
    private KTVModeHolder mKTVModeHolder;

    /**
     * Rebuilt on each uploaduserinfo call; it holds the form fields posted to the bound box.
     */
    private Map<String, String> params;

    private LinearLayout lightLL;

    /**
     * Only used to build the Wi-Fi bind payload through getWifiCode in manualBind.
     */
    private SocketOperateHolder udpService;
    /**
     * Holds only the thread most recently started by sendMessage; each call replaces it.
     */
    private BindSocketThread socketClient;

    // 构造方法
    public BindScanHodler(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        mKTVModeHolder = new KTVModeHolder(mContext);

        // The same preferences file supplies the third-party login name and avatar in
        // uploaduserinfo and receives the offline IP and mode in setHomeModel.
        mPrefs = mContext.getSharedPreferences("kone_config",
                Context.MODE_PRIVATE);
        // init view
        backButton_ll = (LinearLayout) mActivity
                .findViewById(R.id.bindroom_back_btn_ll);
        // All three clickable views share one listener, which dispatches on the view id.
        backButton_ll.setOnClickListener(onBindActivityButtonClickListener);

        layout_input_code = (RelativeLayout) mActivity
                .findViewById(R.id.layout_input_code);

        tv_show_light_status = (TextView) mActivity
                .findViewById(R.id.tv_show_light_status);

        layout_bind_flash_light = (RelativeLayout) mActivity
                .findViewById(R.id.layout_bind_flash_light);

        layout_input_code.setOnClickListener(onBindActivityButtonClickListener);
        layout_bind_flash_light
                .setOnClickListener(onBindActivityButtonClickListener);

        // Created here, and dismissed in ManualBindResult if it is showing when a socket reply
        // arrives.
        progressdialog = new ProgressDialog(mContext);
        // 注册H3广播并在局域网内搜索H3（找到后 mLoadReceiver 进入H3模式）
        initRegisterBroadCast();
        udpService = new SocketOperateHolder();
    }

    /*
     * 注册h3点歌台广播
     */
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.h3_socket_get_ip");
        // Registration happens before the service starts, so no matching broadcast sent after the
        // start can be missed; the receiver is tied to mContext until onDestroy runs.
        mContext.registerReceiver(mLoadReceiver, filter);
        mContext.startService(new Intent(mContext, UdpBroadcasterService.class));
    }

    /*
     * 注销h3点歌台广播（扫码页销毁时调用）
     */
    public void onDestroy() {
        // Pairs with the registration in the constructor; call it once per instance.
        mContext.unregisterReceiver(mLoadReceiver);
    }

    /**
     * 解析扫码结果
     *
     * @param resultString
     */
    public void ScanSwitchModel(String resultString) {
        String ipStr = "";
        if (resultString.contains("H5#")) {// H5
            if (resultString.contains("minik_bind")) {
                // Example: 'H5#minik_bind#Q#B' becomes 'minik_bind#Q#B' after the substring, which
                // splits into [minik_bind, Q, B]; strs[1] is the QR code and strs[2] the box id.
                String[] strs = resultString.substring(
                        resultString.indexOf("minik_bind")).split("#");
                if (strs.length > 2) {
                    AppConfig.GE_TUI_QR_CODE = strs[1];
                    AppConfig.GE_TUI_BOX_ID = strs[2];
                    AppConfig.IS_GETUI_4G_MODE = true;
                }
                // The app is marked bound whether or not push ids were present in the code.
                AppConfig.IS_BIND = true;
                mKTVModeHolder.setMiNiK();
                mOnScanListener.FinishOk();
            } else {
                // 数据格式可能包括个推推送标识，所以要加一个步骤进行解析处理
                mKTVModeHolder.setisH5();
                if (stringNumbers(resultString, "#") == 1) {
                    ipStr = resultString.substring(resultString.indexOf("#") + 1);
                } else if (stringNumbers(resultString, "#") == 3) {
                    String[] result = resultString.split("#");
                    ipStr = result[1];
                    AppConfig.GE_TUI_QR_CODE = result[2];
                    AppConfig.GE_TUI_BOX_ID = result[3];
                    // Here 4G mode follows the saved preference instead of being forced on, as it
                    // is in the minik_bind branch.
                    if (AboutPreferences
                            .getBoolean4GOpenPreference("is_set_4g")) {
                        AppConfig.IS_GETUI_4G_MODE = true;
                    } else {
                        AppConfig.IS_GETUI_4G_MODE = false;
                    }
                }
                setHomeModel(ipStr);
            }
        } else if (resultString.contains("88888888")) {// A55
            mKTVModeHolder.setisA55();
            AnalysisToBindRoom(resultString);
        } else if (resultString.contains("99999999")) {// 灌装
            JianRongManZhu();
        } else if (resultString.contains("MiNiK_Login")) {// MiNiK盒子
            mKTVModeHolder.setMiNiK();
            String[] mSplitStr = resultString.split("#");
            // 'MiNiK_Login#mac' gives two parts and supplies only the MAC; four parts also carry
            // push ids, force 4G mode and announce the bound state before the HTTP bind.
            if (mSplitStr.length == 2) {
                mMac = mSplitStr[1];
            } else if (mSplitStr.length == 4) {
                mMac = mSplitStr[1];
                AppConfig.GE_TUI_QR_CODE = mSplitStr[2];
                AppConfig.GE_TUI_BOX_ID = mSplitStr[3];
                AppConfig.IS_GETUI_4G_MODE = true;
                AppConfig.IS_BIND = true;
                Intent intent = new Intent("com.broadcast.about_bind_status");
                mContext.sendBroadcast(intent);
            }
            // mMac is a field, so it is null here only if no earlier scan set it and this split
            // gave neither 2 nor 4 parts.
            if (mMac == null) {
                showDialog();
                return;
            }
            Log.e("PPPPPPP", mMac);
            // The outcome comes back asynchronously through miniKHandler.
            UserHttpUtil.BindMiniK(miniKHandler, mContext, mMac);
        } else if (resultString.contains("MiNiK_Pay")) {// MiNiK盒子
            String[] str = resultString.split("#");
            Intent intent = new Intent(mContext, PaymentActivity.class);
            // The whole split array, including its leading 'MiNiK_Pay' token, is passed to the
            // payment screen.
            intent.putExtra("to_minik_bill_payment", str);
            mContext.startActivity(intent);
        } else if (stringNumbers(resultString, "\n") == 3) {// V5
            mKTVModeHolder.setisV5();
            AnalysisToBindRoom(resultString);
        } else {
            String h3DecodeResult = "";
            try {
                // Decode errors are swallowed; getFromBASE64 already returns null on bad input,
                // and the null check below covers that case.
                h3DecodeResult = getFromBASE64(resultString);
            } catch (Exception e) {

            }
            if (h3DecodeResult != null && h3DecodeResult.trim().contains("H3")) {
                String[] receiveDecodeResult = h3DecodeResult.split("#");
                if (receiveDecodeResult.length == 4) {
                    AppConfig.GE_TUI_QR_CODE = receiveDecodeResult[1];
                    AppConfig.GE_TUI_BOX_ID = receiveDecodeResult[2];
                    if (AboutPreferences
                            .getBoolean4GOpenPreference("is_set_4g")) {
                        AppConfig.IS_GETUI_4G_MODE = true;
                    } else {
                        AppConfig.IS_GETUI_4G_MODE = false;
                    }
                    H3Config.H3_BASE_URL = "http://" + receiveDecodeResult[3]
                            + "/";
                    // Drops the port, so only the host part is kept as the box IP.
                    H3Config.H3_BOX_IP = receiveDecodeResult[3].split(":")[0];
                    mKTVModeHolder.setisH3();
                    AppConfig.IS_BIND = true;
                    mContext.startActivity(new Intent(mContext,
                            H3MainActivity.class));
                    mOnScanListener.FinishOk();
                }
            }
        }
    }

    /**
     * 设置当前房间模式
     *
     * @param ipStr
     */
    private void setHomeModel(String ipStr) {
        // In single-box mode the same IP serves as the UDP target, the alternate UDP target and
        // the FTP host.
        AppConfig.IS_SINGLE = true;
        UDPClient.ADDRESS = ipStr;
        UDPClient.OTHERADDRESS = ipStr;
        AppConfig.FTP_URL = ipStr;
        String pwd = "88888888xgsnetwork-2012";
        // The key is the first eight characters of ToolUtil.MD5's output for a fixed string, plus
        // '#'; unlike A55/V5 binds, no room code goes into it.
        AppConfig.MD5 = ToolUtil.MD5(pwd).trim().substring(0, 8) + "#";
        ToastUtil.showToastAndCancel(mContext, mContext.getResources()
                .getString(R.string.setting_bind_dialog_2code_bindRoomSuccess));
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("kone_offlinemodel_nowip", ipStr);
        editor.putBoolean("kone_model_nowmodel", AppConfig.IS_SINGLE);
        // commit writes synchronously, so the IP and mode are stored before the bind state is
        // broadcast.
        editor.commit();
        startServiceTOUpdateDB();
        // startServiceTOUpdateDB already calls FinishOk, so the listener receives FinishOk twice
        // on this path.
        mOnScanListener.FinishOk();
    }

    private void JianRongManZhu() {
        AppConfig.IS_SINGLE = true;
        UDPClient.ADDRESS = System.getProperty("kone.box.address", "192.168.1.10");
        UDPClient.OTHERADDRESS = System.getProperty("kone.box.address", "192.168.1.10");
        AppConfig.FTP_URL = System.getProperty("kone.box.address", "192.168.1.10");
        String pwd = "88888888xgsnetwork-2012";
        AppConfig.MD5 = ToolUtil.MD5(pwd).trim().substring(0, 8) + "#";
        ToastUtil.showToastAndCancel(mContext, mContext.getResources()
                .getString(R.string.setting_bind_dialog_2code_bindRoomSuccess));
        startServiceTOUpdateDB();
        mOnScanListener.FinishOk();
    }

    /*
     * 分析二维码扫描数据
     */
    public void AnalysisToBindRoom(String resultString) {
        String[] str = resultString.split("\n");
        if (str.length == 3) {
            result = str[0];
            UDPClient.ADDRESS = str[1];
            // Unlike the H5 key, this key mixes the room code with the fixed suffix, so different
            // rooms get different keys.
            AppConfig.MD5 = ToolUtil.MD5(str[0] + "xgsnetwork-2012").trim()
                    .substring(0, 8) + "#";
            String[] arr = str[2].split("#");
            // Push ids change only when the third line splits into exactly three parts; otherwise
            // the earlier AppConfig values stay.
            if (arr.length == 3) {
                AppConfig.GE_TUI_QR_CODE = arr[1];
                AppConfig.GE_TUI_BOX_ID = arr[2];
                if (AboutPreferences
                        .getBoolean4GOpenPreference("is_set_4g")) {
                    AppConfig.IS_GETUI_4G_MODE = true;
                } else {
                    AppConfig.IS_GETUI_4G_MODE = false;
                }
            }
            startServiceTOUpdateDB();
            mOnScanListener.FinishOk();
        } else {
            showDialog();
        }
    }

    /**
     * Typed input containing a dot must pass the IP check for H5 mode. A55 needs exactly
     * '88888888', whereas a scan only needs to contain it. Anything containing '99999999' takes
     * the fixed-address path, and everything else is treated as a V5 room code.
     */
    private void ManualipORCode(String str) {
        if (str.contains(".")) {
            if (ToolUtil.isIPFormat(str)) {
                mKTVModeHolder.setisH5();
                setHomeModel(str);
            } else {
                ToastUtil.showToastAndCancel(mContext,
                        mContext.getString(R.string.The_IP_format_is_incorrect));
            }
        } else if ("88888888".equals(str)) {
            mKTVModeHolder.setisA55();
            manualBind(str);
        } else if (str.contains("99999999")) {
            JianRongManZhu();
        } else {
            mKTVModeHolder.setisV5();
            manualBind(str);
        }
    }

    // 绑定手动输入A55/V5房间码
    public void manualBind(String name) {
        // An empty gateway string leads to the not-a-room dialog instead of a bind.
        String wg = ToolUtil.getGateWay(mContext);
        if (!"".equals(wg)) {
            String[] sh = wg.split("\\.");
            // On a 192.169.x.x gateway the bind waits for a socket reply handled in
            // ManualBindResult; any other gateway has the box address built locally, and binding
            // finishes at once.
            if ("192".equals(sh[0])
                    && "169".equals(sh[1])) {
                result = name;
                AppConfig.MD5 = ToolUtil.MD5(name + "xgsnetwork-2012").trim()
                        .substring(0, 8) + "#";
                // handlerUdp acts only on a message whose what is the negated SETTING_WIFI_BIND.
                sendMessage(KTVOperateCode.SETTING_WIFI_BIND, udpService.getWifiCode(name), false);

            } else {
                UDPClient.ADDRESS = "192.169." + sh[1]
                        + "." + sh[2];
                result = name;
                AppConfig.MD5 = ToolUtil.MD5(name + "xgsnetwork-2012").trim()
                        .substring(0, 8) + "#";
                startServiceTOUpdateDB();
            }
        } else {
            showDialog();
        }
    }

    // 绑定结果
    public void ManualBindResult(String msg) {
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        if (msg != null && !"".equals(msg)) {
            if (msg.trim().contains("#")) {
                String[] str = msg.substring(0, msg.lastIndexOf("_")).split("#");
                UDPClient.ADDRESS = str[0];
                AppConfig.MD5 = ToolUtil.MD5(str[2] + "xgsnetwork-2012").trim()
                        .substring(0, 8) + "#";
                ToastUtil.showToastAndCancel(mContext, mContext.getString(
                        R.string.setting_bind_dialog_2code_bindRoomSuccess));
                startServiceTOUpdateDB();
            } else {
                showDialog();
            }
        } else {
            showDialog();
        }
    }

    // 手动输入
    private void getCode() {
        // Positive-button clicks close the dialog automatically, so empty input only shows a toast
        // and the user must reopen entry.
        final EditText codeEt = new EditText(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.app_client_update_title))
                .setIcon(android.R.drawable.ic_dialog_info).setView(codeEt)
                .setPositiveButton(mContext.getString(R.string.power_off_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String code = codeEt.getText().toString()
                                        .trim();
                                // The input was trimmed above, so whitespace-only input also
                                // counts as empty.
                                if ("".equals(code)) {
                                    ToastUtil.showToastAndCancel(
                                            mContext,
                                            mContext.getString(R.string.dialog_2code_input_null));
                                } else {
                                    ManualipORCode(code);
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.power_off_no),
                        null).show();
    }

    // 打开/关闭灯
    public void openOrCloseLight() {
        // The label always shows the action a tap will take next, so after the light is turned off
        // it reads as the open action.
        if (isOpenLight) {
            isOpenLight = false;
            tv_show_light_status.setText(mContext
                    .getString(R.string.setting_bind_light_open));
            CameraManager.get().closeLight();
        } else {
            isOpenLight = true;
            tv_show_light_status.setText(mContext
                    .getString(R.string.setting_bind_light_close));
            CameraManager.get().openLight();
        }
    }

    /**
     * Positive calls Handle on the listener; negative dismisses the dialog and then ends through
     * FinishOk.
     */
    private void showDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getString(R.string.setting_bind_dialog_2code))
                .setMessage(
                        mContext.getString(R.string.setting_bind_dialog_2code_notroom))
                .setPositiveButton(
                        mContext.getString(R.string.setting_bind_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mOnScanListener.Handle();
                            }
                        })
                .setNegativeButton(
                        mContext.getString(R.string.setting_bind_dialog_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                mOnScanListener.FinishOk();
                            }
                        }).create().show();
    }

    private void sendMessage(int what, String ip, boolean isResult) {
        // At its single call site the ip parameter receives the payload from getWifiCode; every
        // call starts a fresh thread.
        socketClient = new BindSocketThread(handlerUdp, what, ip, "", isResult,
                true);
        socketClient.start();
    }

    // 标记已绑定，上传用户信息并发送绑定状态广播
    private void startServiceTOUpdateDB() {
        AppConfig.IS_BIND = true;

        // The upload targets UDPClient.ADDRESS, so every caller sets the address before reaching
        // here, and only logged-in users upload.
        if (AppConfig.IS_LOGIN) {
            uploaduserinfo();
        }
        Intent intent = new Intent("com.broadcast.about_bind_status");
        mContext.sendBroadcast(intent);
        mOnScanListener.FinishOk();
    }

    private void uploaduserinfo() {
        UserEntity user = AboutPreferences.getUser(mContext);
        params = new HashMap<String, String>();
        if (user != null) {
            // 上传用户信息
            params.put("yc_http_cmd", "httpCmd_kSongLogin");
            // The else-if tests the same flag again, so exactly one branch runs: third-party
            // logins send their stored name and avatar, others the profile nickname and a URL
            // built from the photo path.
            if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
                params.put("user_name", user.getNickname().toString());
                params.put("user_avatar",
                        "http://" + "media.example" + (ToolUtil.isHaveXiexian(user.getPhoto()) ? "" : "/") + user.getPhoto());
            } else if (mPrefs
                    .getBoolean("kone_is_thrid_login", false)) {
                params.put("user_name",
                        mPrefs.getString("kone_thrid_login_name", ""));
                params.put("user_avatar",
                        mPrefs.getString("kone_thrid_login_imgurl", ""));
            }
            params.put("user_id", user.getUserId());
            params.put("user_sex", "");

            // Posts to port 8080 on the bound box.
            UpInfoUtil.getInstance().uploadInfoStart(
                    "http://" + UDPClient.ADDRESS + ":8080", params);
        }
    }

    // ******************** 广播接收 *****************************
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Entering H3 this way skips the push-id and base-URL setup that a scanned H3 code
            // performs.
            if (action.equals("com.broadcast.h3_socket_get_ip")) {
                mKTVModeHolder.setisH3();
                AppConfig.IS_BIND = true;
                mContext.startActivity(new Intent(mContext,
                        H3MainActivity.class));
                mOnScanListener.FinishOk();
            }
        }
    };
    // ******************** 广播接收 *****************************

    // ******************* Thread Handler *********************
    private Handler miniKHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 of 1 means success and closes the scanner; 2 shows a failure toast and leaves
            // it open; any other value is ignored.
            if (msg.what == HandleWhatConfig.HANDLE_BIND_MINIK) {
                if (msg.arg1 == 1) {
                    ToastUtil.showToastAndCancel(mContext, mContext
                            .getResources()
                            .getString(
                                    R.string.setting_bind_dialog_2code_bindRoomSuccess));
                    mOnScanListener.FinishOk();
                } else if (msg.arg1 == 2) {
                    ToastUtil
                            .showToastAndCancel(
                                    mContext,
                                    mContext.getResources()
                                            .getString(
                                                    R.string.setting_bind_dialog_2code_bindRoomFailed));
                }
            }
        }
    };
    private Handler handlerUdp = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only the negated SETTING_WIFI_BIND code is handled, and msg.obj must be non-null
            // because toString is called on it.
            if (msg.what == -KTVOperateCode.SETTING_WIFI_BIND) {
                // 处理绑定结果
                ManualBindResult(msg.obj.toString());
            }
        }
    };

    /**
     * 统计子串出现次数
     *
     * @param mainstring
     *            父串
     * @param substring
     *            子串
     * @return 返回出现的次数
     */
    private static int stringNumbers(String mainstring, String substring) {
        // Removing every occurrence shortens the string by count times the substring length. For
        // example 'H5#a#b#c' loses 3 characters for '#', giving 3, and a two-character substring
        // found twice removes 4, giving 2.
        int count = mainstring.length() - mainstring.replace(substring, "").length();
        if (count == 0) {
            return 0;
        } else {
            return count / substring.length();
        }
    }

    /*
     * Base64解码
     */
    private static String getFromBASE64(String s) {
        if (s == null)
            return null;
        try {
            // Uses DEFAULT flags and the platform charset for the String; malformed Base64 throws
            // IllegalArgumentException, which turns into null here.
            byte[] b = Base64.decode(s.getBytes(), Base64.DEFAULT);
            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }

    // ******************** 点击事件 *****************************
    private View.OnClickListener onBindActivityButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Rapid repeat taps are dropped before any branch runs.
            if (ToolUtil.isFastDoubleClick()) {
                return;
            }
            switch (id) {
                case R.id.bindroom_back_btn_ll :
                    mOnScanListener.FinishOk();
                    break;
                case R.id.layout_bind_flash_light :
                    openOrCloseLight();
                    break;
                case R.id.layout_input_code :
                    getCode();
                    break;
                default :
                    break;
            }
        }
    };

    // ******************* 自定义接口 *********************
    public interface OnScanListener {
        /**
         * Called after every finished bind and on back, sometimes more than once per bind.
         */
        void FinishOk();

        /**
         * Called only from the positive button of the not-a-room dialog.
         */
        void Handle();
    }

    /**
     * Must be called before any scan result or click, since every path dereferences the listener.
     */
    public void SetOnScanListener(OnScanListener listener) {
        this.mOnScanListener = listener;
    }
}
