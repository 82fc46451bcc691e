/*
 * Upload callbacks: a starting size, a running size, and a final response code with message.
 */
package com.lorrimex.android.kone.Listener;

public interface OnUploadProcessListener {
    void initUpload(int sizes);
    void onUploadProcess(int uploadSize);
    void onUploadDone(int responseCode, String message);
}
