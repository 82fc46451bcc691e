/*
 * Fetches a movie's subject record by DouBanId and parses it with DoubanHolder into a
 * LocalMovieEntity. It then starts two threads, LoadImageRunable for the entity's movie image and
 * UpJsonRunable for the raw body, and posts the entity to the Handler. The list position passed in
 * travels back in arg1, so the receiver can tell which row the result belongs to. The call blocks,
 * so run needs a worker thread.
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

public class LoadFromDoubanRunnable implements Runnable {

    private DoubanHolder mDoubanHolder;
    private Context mContext;
    private LocalMovieEntity mLocalMovieEntity;
    private Handler mHandle;
    private int mPosition;

    public LoadFromDoubanRunnable(Context mContext,
                                  LocalMovieEntity mLocalMovieEntity, Handler mHandle, int Position) {
        super();
        this.mContext = mContext;
        this.mLocalMovieEntity = mLocalMovieEntity;
        this.mHandle = mHandle;
        this.mPosition = Position;
    }

    @Override
    public void run() {
        OkHttpClient client = new OkHttpClient();

        final Request request = new Request.Builder().url("https://api.douban.com/v2/movie/subject/" + mLocalMovieEntity.getDouBanId() + "?YOUR_DOUBAN_API_KEY").get().build();
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // Only a successful response is read and parsed; otherwise the response is closed to
            // free its connection and no message is sent.
            if(response.isSuccessful()){
                String body = response.body().string();
                mDoubanHolder = new DoubanHolder(mContext, body, mLocalMovieEntity);
                mLocalMovieEntity = mDoubanHolder.getLocalMovie();
                // Both threads start from the parsed entity, so they use the id and image path
                // DoubanHolder produced rather than those of the entity passed in.
                new Thread(new LoadImageRunable(mContext, mLocalMovieEntity.getMovieImg(), mLocalMovieEntity.getDouBanId())).start();
                new Thread(new UpJsonRunable(mLocalMovieEntity.getDouBanId(), body)).start();
                Message msg = new Message();
                msg.what = HandleWhatConfig.HANDLE_WHAT_MOVIE_DOUBAN;
                msg.arg1 = mPosition;
                msg.obj = mLocalMovieEntity;
                mHandle.sendMessage(msg);
            } else {
                response.close();
            }
        } catch (IOException e) {
            // A failed call or body read is only printed; the Handler gets nothing for this
            // position.
            e.printStackTrace();
        }
    }

}
