/*
 * Invisible activity started by PermissionsUtil. It reads the permission array and a listener key
 * from its intent and asks the system once. It then turns the result into a granted or denied
 * callback on the listener it takes out of PermissionsUtil's map, and finishes without animation.
 */
package com.lorrimex.android.kone.Permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的透明Activity，替PermissionsUtil申请权限并把结果交给监听
 */
public class PermissionActivity extends Activity {
    static final String KEY_PERMISSIONS = "permissions";
    static final String KEY_LISTENER = "listener_key";
    private static final int REQUEST_CODE = 64;

    private String[] permissions;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        key = getIntent().getStringExtra(KEY_LISTENER);
        // Without both extras there is nothing to ask for or to report to, so it closes at once.
        if (permissions == null || key == null) {
            finish();
            return;
        }
        // A recreated activity still receives the pending result, so it only asks on first
        // creation.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant result counts as denied; e.g. {CAMERA, RECORD_AUDIO} with results
            // {GRANTED, DENIED} denies only RECORD_AUDIO.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener listener = PermissionsUtil.fetchListener(key);
        if (listener != null) {
            if (permissions.length > 0 && denied.isEmpty()) {
                listener.permissionGranted(permissions);
            } else {
                // Normally this passes only the refused permissions; it falls back to the full
                // array, which is then empty, when nothing was asked.
                listener.permissionDenied(denied.isEmpty() ? permissions : denied.toArray(new String[denied.size()]));
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
