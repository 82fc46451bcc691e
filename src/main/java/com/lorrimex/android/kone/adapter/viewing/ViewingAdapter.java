/*
 * Lists local movies with a title, a poster sized from the stored screen width, and a
 * cloud-download marker. Posters are loaded from a URL built from the Douban ID. When a load fails
 * with a FileNotFoundException cause, the listener starts a LoadFromDoubanRunnable thread, which
 * reports back through mHandler with an entity and its position. The handler writes that entity
 * into the list and redraws, but only if the same Douban ID still sits at that position.
 */
package com.lorrimex.android.kone.adapter.viewing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.Runnable.LoadFromDoubanRunnable;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ViewingAdapter extends BaseAdapter {
    private List<LocalMovieEntity> _Moviedata = new ArrayList<LocalMovieEntity>();
    private ImageLoaderHolder _imgLoader;
    private int mScreenWidth;
    private int mScreenHeight;
    private Context mContext;
    private LayoutInflater _inflater;

    public ViewingAdapter(Context mContext, List<LocalMovieEntity> data) {
        _Moviedata = data;
        this.mContext = mContext;
        _imgLoader = ImageLoaderHolder.create();
        // Poster width is a third of the stored screen width, e.g. 1080 gives 360 px; both
        // preferences must have been saved before the adapter is built.
        mScreenWidth = AboutPreferences.getIntPreference("phone_ScreenWidth") / 3;
        mScreenHeight = AboutPreferences.getIntPreference("phone_ScreenHeight") / 8;
    }

    public void updateListView(List<LocalMovieEntity> list) {
        _Moviedata = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this._Moviedata.size();
    }

    @Override
    public Object getItem(int position) {
        return this._Moviedata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_viewing_item, null);
            holder = new ViewHolder();
            holder._viewing_name = (TextView) convertView.findViewById(R.id.tv_viewing_adapter_name_item);
            holder._viewing_imgview = (ImageView) convertView.findViewById(R.id.img_viewing_adapter_item);
            holder.imgbtn_movie_cloud_download = (ImageView) convertView.findViewById(R.id.imgbtn_movie_cloud_download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalMovieEntity movieEntity = _Moviedata.get(position);

        holder._viewing_name.setText(movieEntity.getMovieName());

        ViewGroup.LayoutParams params = holder._viewing_imgview.getLayoutParams();
        params.width = mScreenWidth;
        // Keeps a 108:147 poster ratio with integer division: width 360 gives 360*147/108 = 490.
        params.height = mScreenWidth * 147 / 108;
        holder._viewing_imgview.setLayoutParams(params);

        // An empty ID or the category words "电影" and "短片" mean there is no real Douban ID, so the
        // bundled default drawable is shown and no network load starts.
        if ("".equals(movieEntity.getDouBanId())
                || "电影".equals(movieEntity.getDouBanId())
                || "短片".equals(movieEntity.getDouBanId())) {
            _imgLoader.displayForNoDefaultImageByID(R.drawable.movie_item_default_img, holder._viewing_imgview);
        } else {
            String imgPath = "http://movieimage.posterstore.example/" + movieEntity.getDouBanId() + ".jpg";
            // The listener captures position and entity so that a failed load can start a lookup
            // for this exact row.
            _imgLoader.displayImageForMovieList(imgPath, holder._viewing_imgview, new mImageLoadingListener(position, movieEntity));
        }

        // Cloud 0 shows the download marker and 1 hides it; any other value keeps whatever
        // visibility the recycled view already had.
        if (movieEntity.getCloud() == 0) {
            holder.imgbtn_movie_cloud_download.setVisibility(View.VISIBLE);
        } else if (movieEntity.getCloud() == 1) {
            holder.imgbtn_movie_cloud_download.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView _viewing_name;
        private ImageView _viewing_imgview;
        private ImageView imgbtn_movie_cloud_download;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * results posted from lookup threads are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == HandleWhatConfig.HANDLE_WHAT_MOVIE_DOUBAN) {
                LocalMovieEntity entity = (LocalMovieEntity) msg.obj;
                int position = msg.arg1;
                // 列表可能已被新的搜索结果替换：只更新该位置上仍是这部电影的项
                if (position < _Moviedata.size() && entity.getDouBanId().equals(_Moviedata.get(position).getDouBanId())) {
                    // set writes into the list object the caller handed in, so the caller's list
                    // sees the updated entity too.
                    _Moviedata.set(position, entity);
                    notifyDataSetChanged();
                }
            }
        }
    };

    private class mImageLoadingListener implements ImageLoadingListener {
        int position;
        LocalMovieEntity mMovieEntity;

        public mImageLoadingListener(int position, LocalMovieEntity movieEntity) {
            this.position = position;
            this.mMovieEntity = movieEntity;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failures with no underlying exception are ignored and start no lookup.
            if (failReason.getCause() == null) {
                return;
            }
            String exceptionClass = failReason.getCause().getClass().toString();
            // Matching is done on the exception's class name text, so only a missing-file cause
            // starts a lookup; other errors fall through silently.
            if (exceptionClass.contains("FileNotFoundException")) {
                Log.e("ImageLoadingListener", "为空的电影的豆瓣ID是：" + mMovieEntity.getDouBanId());
                if (!"".equals(mMovieEntity.getDouBanId()) && !"电影".equals(mMovieEntity.getDouBanId())
                        && !"短片".equals(mMovieEntity.getDouBanId())) {
                    // Each qualifying failure starts its own thread; mHandler and position let the
                    // result come back to handleMessage above.
                    new Thread(new LoadFromDoubanRunnable(mContext, mMovieEntity, mHandler, position)).start();
                }
            }

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    }
}
