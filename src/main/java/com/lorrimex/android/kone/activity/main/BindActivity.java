/*
 * Scan screen driving the camera for both modes. The camera opens only once the preview surface
 * exists: onResume opens it at once if hasSurface is set and otherwise waits for surfaceCreated,
 * and onPause stops the preview and closes the driver. Each requestDecode asks for a frame whose
 * decoded text comes back to mDecodeHandler and goes to the mode's holder. The holder then calls
 * Handle to scan again or FinishOk to close.
 */
package com.lorrimex.android.kone.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.higgses.ktv.zxing.camera.CameraManager;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.InitentConfig;
import com.lorrimex.android.kone.holder.BindNewScanHolder;
import com.lorrimex.android.kone.holder.BindScanHodler;

import java.io.IOException;

/**
 * 扫码页。extra "key_Intent_bind_type"：1 扫包厢二维码绑定盒子（BindScanHodler，可手动输入房间码、开关闪光灯），
 * 2 扫会员订单二维码（BindNewScanHolder）。扫到的内容交给对应的 holder 处理。
 */
public class BindActivity extends Activity implements SurfaceHolder.Callback,
        BindScanHodler.OnScanListener, BindNewScanHolder.OnScanListener {
    private static final int DECODE_SUCCEEDED = 1;

    /**
     * 1 unless the intent says otherwise; only 2 selects order scanning, and every other value
     * uses the room-code holder.
     */
    private int mBindType = 1;
    private boolean hasSurface = false;
    private boolean isOpenLight = false;
    private BindScanHodler mBindScanHodler;
    private BindNewScanHolder mBindNewScanHolder;
    private TextView tv_show_light_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // Set up here, before the CameraManager.get() calls in onResume and onPause.
        CameraManager.init(getApplication());
        mBindType = getIntent().getIntExtra(InitentConfig.KEY_INTENT_BIND_TYPE, 1);
        tv_show_light_status = (TextView) findViewById(R.id.tv_show_light_status);
        // In order mode the manual code entry is hidden and this activity handles the flash
        // itself.
        if (mBindType == 2) {
            ((TextView) findViewById(R.id.tv_bind_title)).setText(R.string.bind_scan_order_title);
            findViewById(R.id.layout_input_code).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_bind_flash_light)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrCloseLight();
                }
            });
            mBindNewScanHolder = new BindNewScanHolder(this, this);
            mBindNewScanHolder.SetOnScanListener(this);
        } else {
            mBindScanHodler = new BindScanHodler(this, this);
            mBindScanHodler.SetOnScanListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // The surface is not ready yet, so surfaceCreated opens the camera once it is.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera on every pause; onResume reopens it, either directly or through
        // surfaceCreated.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the room-code holder is notified; in order mode this field is null.
        if (mBindScanHodler != null) {
            mBindScanHodler.onDestroy();
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机，请检查相机权限或是否被占用", Toast.LENGTH_LONG).show();
            // On failure no preview starts and no frame is requested, so the screen only shows the
            // toast.
            return;
        }
        CameraManager.get().startPreview();
        requestDecode();
    }

    /**
     * 请求识别下一帧，识别出的文字以 DECODE_SUCCEEDED 发回
     */
    private void requestDecode() {
        CameraManager.get().requestPreviewFrame(mDecodeHandler, DECODE_SUCCEEDED);
    }

    private Handler mDecodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message without text is dropped, and no new frame is requested.
            if (msg.what == DECODE_SUCCEEDED && msg.obj != null) {
                handleDecode(msg.obj.toString());
            }
        }
    };

    /**
     * 处理扫描结果
     */
    public void handleDecode(String resultString) {
        if (mBindType == 2) {
            mBindNewScanHolder.getScanValue(resultString);
        } else {
            mBindScanHodler.ScanSwitchModel(resultString);
        }
    }

    // 订单扫码页的闪光灯（包厢扫码由 BindScanHodler 处理）
    private void openOrCloseLight() {
        // isOpenLight mirrors the flash; each tap flips it, swaps the label text and switches the
        // light.
        if (isOpenLight) {
            isOpenLight = false;
            tv_show_light_status.setText(getString(R.string.setting_bind_light_open));
            CameraManager.get().closeLight();
        } else {
            isOpenLight = true;
            tv_show_light_status.setText(getString(R.string.setting_bind_light_close));
            CameraManager.get().openLight();
        }
    }

    @Override
    public void FinishOk() {
        finish();
    }

    /**
     * 不是包厢二维码时选择重新扫描
     */
    @Override
    public void Handle() {
        requestDecode();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a second callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface before opening the camera.
        hasSurface = false;
    }
}
