/*
 * Checks runtime permissions. When any is missing, it requests them by launching
 * PermissionActivity with the permissions and a key into a static map, where the listener waits
 * until that activity removes it with fetchListener.
 */
package com.lorrimex.android.kone.Permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * 运行时权限：检查，以及从任意Context申请（通过透明的PermissionActivity）
 */
public class PermissionsUtil {
    private static HashMap<String, PermissionListener> listenerMap = new HashMap<String, PermissionListener>();

    /**
     * 全部已授予时返回true
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // An empty permission list returns true, so requestPermission then grants at once with an
        // empty array.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 全部已授予时直接回调permissionGranted，否则弹出系统授权框，结果回调给listener
     */
    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        // nanoTime gives a fresh key per request, so overlapping requests keep separate listeners.
        String key = String.valueOf(System.nanoTime());
        listenerMap.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.KEY_PERMISSIONS, permissions);
        intent.putExtra(PermissionActivity.KEY_LISTENER, key);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static PermissionListener fetchListener(String key) {
        // Removing the entry on fetch means each listener is handed out at most once.
        return listenerMap.remove(key);
    }
}
