/*
 * Loads a movie image through ImageLoaderHolder and, on a new thread, saves a loaded bitmap as
 * <doubanid>.jpg under AppConfig.TEMP_DOUBAN_PATH. It then starts UpImageToQiniuRunnable on
 * another thread to upload that file. run only starts the load; everything after it follows from
 * the listener's onLoadingComplete. A failed or cancelled load ends with no file and no upload.
 */
package com.lorrimex.android.kone.Runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.util.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class LoadImageRunable implements Runnable {

    private Context mContext;
    private String imgpath;
    private String doubanid;
    private ImageLoaderHolder mImageLoaderHolder;

    public LoadImageRunable(Context mContext, String imgpath,
                            String doubanid) {
        super();
        this.mContext = mContext;
        this.imgpath = imgpath;
        this.doubanid = doubanid;
        this.mImageLoaderHolder = ImageLoaderHolder.create();
    }

    @Override
    public void run() {
        mImageLoaderHolder.loadImageForMovie(imgpath, myImageLoadingListener);
    }

    /**
     * Only onLoadingComplete acts, and only for a non-null bitmap; the other three callbacks are
     * empty.
     */
    private ImageLoadingListener myImageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
            if (bitmap != null) {
                judgeMakeBlurImageOrDisplay(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    private void judgeMakeBlurImageOrDisplay(final Bitmap image) {

        // The file is written on a separate thread, so the image loader's callback returns without
        // waiting on disk I/O.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The directory is made first so storeImage has somewhere to write; id 123, for
                // example, gives TEMP_DOUBAN_PATH + 123.jpg.
                FileUtil.MakeDir(AppConfig.TEMP_DOUBAN_PATH);
                String path = AppConfig.TEMP_DOUBAN_PATH + doubanid + ".jpg";
                File targetFile = new File(path);

                if (image != null) {
                    FileUtil.storeImage(image, targetFile);
                    // The upload starts only if a file exists at the path after storing, and the
                    // same path and id are passed, so the upload key matches the file name.
                    if (targetFile.exists()) {
                        new Thread(new UpImageToQiniuRunnable(path, doubanid)).start();
                    }
                }
            }
        }).start();
    }
}
