/*
 * Callbacks for a progress code, a success message, or an error code with message.
 */
package com.lorrimex.android.kone.Listener;

public interface QiniuUploadUitlsListener {
    void onProgress(int responseCode);
    void onSucess(String message);
    void onError(int responseCode, String message);
}
