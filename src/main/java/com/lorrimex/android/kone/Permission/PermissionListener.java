/*
 * Callbacks that receive arrays of permission names, marked non-null, one for granted and one for
 * denied.
 */
package com.lorrimex.android.kone.Permission;

import android.support.annotation.NonNull;

public interface PermissionListener {

    void permissionGranted(@NonNull String[] permissions);
    void permissionDenied(@NonNull String[] permissions);

}
