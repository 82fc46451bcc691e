/*
 * Reads a movie's stored JSON, named <DouBanId>.json, from a fixed host, parses it with
 * DoubanHolder and posts the resulting LocalMovieEntity to the Handler with what 1002. A
 * non-success response or an IOException posts HANDLE_WHAT_QINIU_JSON_ERROR instead. Each of these
 * three paths therefore sends one message. The call blocks, so run belongs on a worker thread.
 */
package com.lorrimex.android.kone.Runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.DoubanHolder;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadJsonFormQiniuRunnable implements Runnable {

    private DoubanHolder mDoubanHolder;
    private Context mContext;
    private LocalMovieEntity mLocalMovieEntity;
    private Handler mHandle;

    public LoadJsonFormQiniuRunnable(Context mContext,
                                     LocalMovieEntity mLocalMovieEntity, Handler mHandle) {
        super();
        this.mContext = mContext;
        this.mLocalMovieEntity = mLocalMovieEntity;
        this.mHandle = mHandle;
    }

    @Override
    public void run() {
        OkHttpClient client = new OkHttpClient();

        final Request request = new Request.Builder().url("http://json-store.example/" + mLocalMovieEntity.getDouBanId() + ".json").get().build();
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // Only a successful response is parsed; a failed one is closed before the error is
            // reported, which frees its connection.
            if(response.isSuccessful()){
                String body = response.body().string();
                mDoubanHolder = new DoubanHolder(mContext, body, mLocalMovieEntity);
                mLocalMovieEntity = mDoubanHolder.getLocalMovie();
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = mLocalMovieEntity;
                mHandle.sendMessage(msg);
            }else {
                response.close();
                Message msg = new Message();
                msg.what = HandleWhatConfig.HANDLE_WHAT_QINIU_JSON_ERROR;
                msg.obj = mLocalMovieEntity;
                mHandle.sendMessage(msg);
            }
        } catch (IOException e) {
            // The IOException can only come from execute or the body read, both before the field
            // is replaced, so the error message carries the entity that was passed in.
            e.printStackTrace();
            Message msg = new Message();
            msg.what = HandleWhatConfig.HANDLE_WHAT_QINIU_JSON_ERROR;
            msg.obj = mLocalMovieEntity;
            mHandle.sendMessage(msg);
        }
    }

}
