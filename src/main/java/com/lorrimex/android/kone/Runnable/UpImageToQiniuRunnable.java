/*
 * Uploads a local image file with the storage SDK's UploadManager, under the key <doubandid>.jpg,
 * using a token from QiNiuImageConfig. run supplies a listener that ignores success and progress
 * and only logs errors. uploadImage itself accepts any QiniuUploadUitlsListener, or null, since
 * every callback is null-checked. The put is asynchronous, so run returns before the upload
 * finishes.
 */
package com.lorrimex.android.kone.Runnable;

import android.util.Log;

import com.lorrimex.android.kone.Listener.QiniuUploadUitlsListener;
import com.lorrimex.android.kone.common.QiNiuImageConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class UpImageToQiniuRunnable implements Runnable {

    private UploadManager uploadManager = new UploadManager();
    private String imgpath;
    private String doubandid;

    public UpImageToQiniuRunnable(String imgpath, String doubandid) {
        super();
        this.imgpath = imgpath;
        this.doubandid = doubandid;
    }

    @Override
    public void run() {
        uploadImage(imgpath, new QiniuUploadUitlsListener() {

            @Override
            public void onSucess(String url) {
            }

            @Override
            public void onProgress(int pro) {

            }

            @Override
            public void onError(int errorCode, String msg) {
                // Errors are only logged, with an empty tag; nothing is retried.
                Log.e("", "errorCode=" + errorCode + ",msg=" + msg);

            }
        });
    }

    public void uploadImage(String filePath,
                            final QiniuUploadUitlsListener listener) {
        final String fileUrlUUID = doubandid + ".jpg";
        String token = QiNiuImageConfig.getToken();
        // Without a token no upload starts; the listener gets code -1 and the method returns.
        if (token == null) {
            if (listener != null) {
                listener.onError(-1, "token is null");
            }
            return;
        }
        // put hands the file path, key and token to the SDK, which later calls complete; the
        // options set only a progress handler, and false leaves the CRC check off.
        uploadManager.put(filePath, fileUrlUUID, token, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject response) {
                // Only status 200 counts as success; getRealUrl then prefixes the key with the
                // image CDN host, so key 123.jpg becomes that host plus 123.jpg.
                if (info != null && info.statusCode == 200) {
                    String url = getRealUrl(fileUrlUUID);
                    if (listener != null) {
                        listener.onSucess(url);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(info.statusCode, info.error);
                    }
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                if (listener != null) {
                    // The SDK reports progress as a fraction from 0 to 1; it is scaled and
                    // truncated to a whole percent, so 0.456 gives 45.
                    listener.onProgress((int) (v * 100));
                }
            }
        }, null));
    }

    private String getRealUrl(String fileUrl) {
        return "http://image-cdn.example/" + fileUrl;
    }

}
