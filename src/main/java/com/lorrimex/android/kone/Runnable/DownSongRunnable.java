/*
 * Downloads one song file by its id with HTTP Basic authorization, writes it under
 * AppConfig.DOWN_SONG_PATH, then uploads it with UpVideoUtil to port 8080 of UDPClient.ADDRESS.
 * The local copy is deleted once that upload reports done. run only enqueues the request, so the
 * download, the file write and the start of the upload all happen in OkHttp's callback thread. The
 * file name always comes from getNameFromID, which the write, the upload and both deletes share,
 * so they all use the same name.
 */
package com.lorrimex.android.kone.Runnable;

import android.util.Base64;
import android.util.Log;

import com.lorrimex.android.kone.Listener.OnUploadProcessListener;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.UpVideoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownSongRunnable implements Runnable {
    private final String mAccount = "ACCOUNT_PLACEHOLDER";
    private final String mPSW = "PASSWORD_PLACEHOLDER";
    private OkHttpClient okHttpClient = new OkHttpClient();
    private String mSongID;
    private String mDownUrl;
    private String mName;

    public DownSongRunnable(String songId, String name) {
        mSongID = songId;
        mName = name;
        // The id is appended as the last path segment of the download address, so id 42 gives
        // .../Download/Index/42.
        mDownUrl = "http://songs.example:1234/Download/Index/" + mSongID;
    }

    @Override
    public void run() {
        // The Basic credential is account:password encoded in Base64; NO_WRAP keeps a trailing
        // newline out, since a header value cannot carry one.
        String useInfo = mAccount + ":" + mPSW;
        String psw = Base64.encodeToString(useInfo.getBytes(), Base64.NO_WRAP);
        final Request request = new Request.Builder().addHeader("Extension", ".yc")
                .addHeader("Authorization", "Basic " + psw)
                .url(mDownUrl)
                .build();

        // enqueue returns at once and the work moves to the callback; onFailure does nothing, so a
        // network failure leaves no file and starts no upload.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // A non-2xx response returns before any directory or file is created; the
                    // finally block still closes the streams and the body.
                    if (!response.isSuccessful()) {
                        Log.e("DownSongRunnable", "download failed: HTTP " + response.code());
                        return;
                    }
                    String savePath = isExistDir(AppConfig.DOWN_SONG_PATH);
                    is = response.body().byteStream();
                    response.body().contentLength();

                    File file = new File(savePath, getNameFromID(mSongID));
                    fos = new FileOutputStream(file);
                    // The stream is copied in 2048-byte chunks; read returns -1 only at end of
                    // stream, and only len bytes are written, so a short last chunk is not padded.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The upload starts only after the whole file is written and flushed.
                    UpAudio();

                } catch (Exception e) {
                    Log.e("DownSongRunnable", "download failed", e);
                    // The stream is closed before deleting so the partly written file can be
                    // removed; the second close in finally then has no effect.
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    deleteFile(AppConfig.DOWN_SONG_PATH + getNameFromID(mSongID));
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                    response.body().close();
                }


            }
        });
    }

    private String getNameFromUrl(String url) {

        String name = url.substring(url.lastIndexOf("/") + 1);
        name = name.contains("DHD") ? name + ".mpg" : name + ".yc";
        return name;
    }

    private void UpAudio() {
        Map<String, String> params = new HashMap<>();
        params.put("yc_http_cmd", "httpCmd_pushMpg");
        params.put("mpg_name", mName);
        UpVideoUtil upVideoUtil = UpVideoUtil.getInstance();
        upVideoUtil.setOnUploadProcessListener(new UpVideoProcess());
        String address = UDPClient.ADDRESS;
        address = "http://" + address + ":8080";
        upVideoUtil.uploadFile(AppConfig.DOWN_SONG_PATH + getNameFromID(mSongID), "key", address, params);

    }

    private String getNameFromID(String songId) {
        // Ids containing DHD get .mpg and all others get .yc, so DHD7 becomes DHD7.mpg and 42
        // becomes 42.yc.
        songId = songId.contains("DHD") ? songId + ".mpg" : songId + ".yc";
        return songId;
    }


    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists; createNewFile then finds the
        // path taken and does nothing, so an existing folder is reused.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    public boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    private class UpVideoProcess implements OnUploadProcessListener {

        @Override public void initUpload(int fileSize) {

        }

        @Override public void onUploadProcess(int uploadSize) {

        }

        /**
         * The local file is deleted whatever responseCode the upload returns.
         */
        @Override public void onUploadDone(int responseCode, String message) {
            deleteFile(AppConfig.DOWN_SONG_PATH + getNameFromID(mSongID));
        }
    }
}
