/*
 * Shows the details of a movie reached from search, passed in as a serialized LocalMovieEntity,
 * and lets the user order it to play next or to be added to the play list over a socket. onCreate
 * reads the entity, then onCreateView binds the views and fills them from the local YCMovie table
 * when a record exists. If no record exists, it asks a loader thread for the JSON, and on error a
 * second loader, with qiniuHandle receiving both results. The poster is downloaded in parallel,
 * and a blurred copy is cached on disk and shown as the large background through mHandler. Button
 * clicks build an order message from the locally stored instruction and send it on a
 * UniversalSocketThread, whose reply sodHandler turns into a toast.
 */
package com.lorrimex.android.kone.fragment.movie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.Runnable.DetailLoadFromDoubanRunnable;
import com.lorrimex.android.kone.Runnable.LoadJsonFormQiniuRunnable;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.dao.localmovie.YCMovieDao;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.model.viewing.YCMovie;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.ImageUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索下来的影片详情界面
 */
public class SearchMovieDetailFragment extends BackHandledFragment {

    private static final int requestCodeBindRoom = 1;
    private ScrollView sv_movie_detail;

    // UI
    private Context mContext;
    private TextView tv_to_play, tv_to_first;
    private ImageView img_movie_detail, img_big_movie_detail;
    private TextView tv_moviedetail_pianming, tv_moviedetail_daoyan,
            tv_moviedetail_leixing, tv_moviedetail_tv_zhuyan,
            tv_moviedetail_tv_yingpian_jianjie, tv_movie_name;
    private LinearLayout layout_moviedetail_title_back, layout_moviedetail_pianming_background;

    // 其他
    private YCMovieDao mYCMovieDao;
    private YCMovie mYCMovie;
    // Movie
    private LocalMovieEntity _LocalMovieEntity;
    private LocalMovieDao _LocalMovieDao;
    // 其他
    private UniversalSocketThread mSocketClient;
    private SocketOperateHolder socketOperateHolder;
    private ImageLoaderHolder _imgLoader;
    /**
     * Page name reported to MobclickAgent in onResume and onPause, so each onPageStart is paired
     * with an onPageEnd of the same name.
     */
    private final String mPageName = "SearchMovieDetailActivity";
    /**
     * Suffix added to the movie id to name the cached blurred image file, shared by the writer
     * thread and updateView.
     */
    private String tagBlur = "_moviedetail";
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mContext and _LocalMovieEntity are already set when
        // InitView reads them.
        InitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_moviedetail, container, false);
        InitView();
        return mView;
    }

    /**
     * 初始化数据
     */
    private void InitData() {
        socketOperateHolder = new SocketOperateHolder();

        mContext = getActivity();
        // The fragment must be created with a "moviedetail" argument holding a LocalMovieEntity; a
        // missing bundle or a wrong type fails here.
        _LocalMovieEntity = (LocalMovieEntity) this.getArguments().getSerializable("moviedetail");
        _imgLoader = ImageLoaderHolder.create();

    }

    /**
     * 初始化各组件
     */
    private void InitView() {
        img_movie_detail = (ImageView) mView.findViewById(R.id.img_movie_detail);
        tv_moviedetail_pianming = (TextView) mView.findViewById(R.id.tv_moviedetail_pianming);
        tv_moviedetail_leixing = (TextView) mView.findViewById(R.id.tv_moviedetail_leixing);
        tv_moviedetail_daoyan = (TextView) mView.findViewById(R.id.tv_moviedetail_daoyan);
        tv_moviedetail_tv_zhuyan = (TextView) mView.findViewById(R.id.tv_moviedetail_tv_zhuyan);
        tv_moviedetail_tv_yingpian_jianjie = (TextView) mView.findViewById(R.id.tv_moviedetail_tv_yingpian_jianjie);
        layout_moviedetail_title_back = (LinearLayout) mView.findViewById(R.id.layout_moviedetail_title_back);
        tv_movie_name = (TextView) mView.findViewById(R.id.tv_movie_name);
        tv_to_play = (TextView) mView.findViewById(R.id.tv_to_play);
        tv_to_play.setOnClickListener(new myclick());
        tv_to_first = (TextView) mView.findViewById(R.id.tv_to_first);
        tv_to_first.setOnClickListener(new myclick());
        img_big_movie_detail = (ImageView) mView.findViewById(R.id.img_big_movie_detail);

        layout_moviedetail_pianming_background = (LinearLayout) mView.findViewById(R.id.layout_moviedetail_pianming_background);
        // Alpha 60 out of 255 makes the title strip behind the movie name mostly transparent.
        layout_moviedetail_pianming_background.getBackground().setAlpha(60);

        sv_movie_detail = (ScrollView) mView.findViewById(R.id.sv_movie_detail);
        sv_movie_detail.setOnTouchListener(new MyTouchListener());

        layout_moviedetail_title_back.setOnClickListener(new myclick());

        tv_movie_name.setText(_LocalMovieEntity.getMovieName());
        tv_moviedetail_pianming.setText(_LocalMovieEntity.getMovieName());

        mYCMovieDao = new YCMovieDao(mContext);
        // The Douban id is the key that links the search result to the local cache, the remote
        // JSON and the poster URL below.
        mYCMovie = mYCMovieDao.getYCMovieByBoubanID(_LocalMovieEntity.getDouBanId());
        // 本地没有去七牛拉取，七牛没有则去豆瓣拉取
        if (mYCMovie != null) {
            // Copies the cached fields into the entity so setViewInfo can read everything from one
            // object.
            _LocalMovieEntity.setSummary(mYCMovie.getSummary());
            _LocalMovieEntity.setMovieImg(mYCMovie.getMovieImg());
            _LocalMovieEntity.setAverage(mYCMovie.getAverage());
            _LocalMovieEntity.setCastsStr(mYCMovie.getCastsStr());
            _LocalMovieEntity.setDirectorStr(mYCMovie.getDirectorStr());
            _LocalMovieEntity.setGenres(mYCMovie.getGenres());
            setViewInfo();
        } else {
            // Runs off the main thread; its result comes back as a message to qiniuHandle, which
            // fills the views later.
            new Thread(new LoadJsonFormQiniuRunnable(mContext, _LocalMovieEntity, qiniuHandle)).start();
        }

        // The poster URL is built only from the Douban id, so it loads whether or not the details
        // came from the cache.
        String imgPath = "http://movieimage.example/" + _LocalMovieEntity.getDouBanId() + ".jpg";
        _imgLoader.displayImageForMovieDetailItem(imgPath, myImageLoadingListener);
    }

    ImageLoadingListener myImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // On success the small poster is set at once, and the same bitmap is handed on to
            // build the blurred background; failures and cancels leave both images unchanged.
            img_movie_detail.setImageBitmap(bitmap);
            judgeMakeBlurImageOrDisplay(bitmap);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * 设置View显示值
     */
    private void setViewInfo() {
        //简介
        tv_moviedetail_tv_yingpian_jianjie.setText("\t\t" + _LocalMovieEntity.getSummary());
        //取一次类型
        if (_LocalMovieEntity.getGenres() != null) {
            // Joins every genre with a trailing space, e.g. ["Drama","Crime"] gives "Drama Crime
            // ".
            String type = "";
            for (int i = 0; i < _LocalMovieEntity.getGenres().length; i++) {
                type = type + _LocalMovieEntity.getGenres()[i] + " ";
            }
            tv_moviedetail_leixing.setText(type);
        }
        //导演
        if (_LocalMovieEntity.getDirectorStr() !=null) {
            String directorName = "";
            try {
                // Only the name of the first director in the JSON array is shown; invalid JSON or
                // an empty array throws JSONException and leaves the field set to "".
                JSONArray jsonArray = new JSONArray(_LocalMovieEntity.getDirectorStr());
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                directorName = jsonObject.getString("name")+" ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_moviedetail_daoyan.setText(directorName);
        }
        //主演
        if (_LocalMovieEntity.getCastsStr() != null) {
            String castsName = "";
            try {
                JSONArray jsonArray = new JSONArray(_LocalMovieEntity.getCastsStr());
                // As with the director, only the first cast member's name is used, and a parse
                // failure shows an empty string.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                castsName = jsonObject.getString("name")+" ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_moviedetail_tv_zhuyan.setText(castsName);
        }
    }

    /**
     * 获取图片后异步判断是否需要模糊处理。如果本地没有模糊图则生成，有的话直接拿出来
     */
    private void judgeMakeBlurImageOrDisplay(final Bitmap image) {

        // Blurring and file writes run on a worker thread; only the Handler message brings the
        // result back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 本地判断
                File blurredImage = new File(AppConfig.PERSIONAL_AVATAR_PATH + _LocalMovieEntity.getMovieId() + tagBlur);
                if (!blurredImage.exists()) {
                    // With no cached file and no bitmap, no message is sent and the background
                    // stays as it was.
                    if (image != null) {
                        // Blur radius 7 is passed to ImageUtil.fastblur; the result is stored
                        // before message 100 is sent, so updateView finds the file.
                        Bitmap bmp = ImageUtil.fastblur(mContext, image, 7);
                        File image_store = new File(AppConfig.PERSIONAL_AVATAR_PATH + _LocalMovieEntity.getMovieId() + tagBlur);
                        FileUtil.MakeDir(AppConfig.PERSIONAL_AVATAR_PATH);
                        FileUtil.storeImage(bmp, image_store);
                        mHandler.sendEmptyMessage(100);
                    }
                } else {
                    Logger.d("blurredImage is exist");
                    mHandler.sendEmptyMessage(100);
                }
            }
        }).start();
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 异步处理图片模糊化完成
                case 100:
                    // Message 100 is sent by the blur thread in both the cached and the newly
                    // written case; updateView then reads the file from disk.
                    updateView(_LocalMovieEntity.getMovieId());
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * 从七牛拉过来的电影详情
     */
    Handler qiniuHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //有值情况
                case 1002:
                    // The loader's message object replaces the whole entity, so later clicks use
                    // the filled-in copy for its Douban id.
                    _LocalMovieEntity = (LocalMovieEntity) msg.obj;
                    setViewInfo();
                    break;
                // 没有则直接去豆瓣加载
                case HandleWhatConfig.HANDLE_WHAT_QINIU_JSON_ERROR:
                    // On a JSON error the second loader gets this same handler, so its reply is
                    // handled by this switch too.
                    new Thread(new DetailLoadFromDoubanRunnable(mContext, _LocalMovieEntity, qiniuHandle)).start();

                    break;
                default:
                    break;
            }
            ;
        }
    };

    /**
     * 显示模糊处理后的背景图
     */
    private void updateView(String movieId) {
        // Decodes the blurred file written by judgeMakeBlurImageOrDisplay; a missing or unreadable
        // file gives null, and the background is left unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.PERSIONAL_AVATAR_PATH
                + movieId + tagBlur);
        if (bitmap != null) {
            // Width and height are the bitmap's own, so the scaled copy keeps the decoded size.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
            img_big_movie_detail.setImageBitmap(bitmap);
        }
    }

    private class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false does not consume the touch, so the ScrollView still scrolls as
            // usual.
            return false;
        }

    }

    /**
     * One listener instance serves the back layout and both action buttons, choosing the action by
     * the view id.
     */
    class myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_moviedetail_title_back:

                    // Going back pops the fragment back stack rather than relying on
                    // onBackPressed.
                    getFragmentManager().popBackStack();
                    break;
                case R.id.tv_to_first:
                    // Drops a click that ToolUtil.isFastDoubleClick reports as too close to the
                    // last one.
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }

                    // Highlights the pressed button; the shared runnable restores both buttons'
                    // colours 200 ms later.
                    tv_to_first.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);
                    tv_to_first.setTextColor(Color.parseColor("#FFFFFF"));
                    msHandle.postDelayed(runnable, 200);

                    // Without a bound room, only the bind dialog is shown and nothing is sent.
                    if(AppConfig.IS_BIND == false){
                        new BindIntoHodler(mContext).showDialog();
                        return;
                    }else {

                        LocalMovieEntity localFilmGson = null;
                        if (_LocalMovieEntity != null) {
                            //本地查找movie主要是为了获取指令
                            _LocalMovieDao = new LocalMovieDao(mContext);
                            // The instruction sent to the room comes from the local movie table;
                            // if no local row matches the Douban id, no message is sent.
                            localFilmGson = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity.getDouBanId());
                        }

                        if (localFilmGson != null) {
                            // No break follows, so after sending the insert message control falls
                            // through into the tv_to_play case as its comment says.
                            SendInsertMessageToOrederMovie(localFilmGson.getInstruction());
                        }
                    }
                    // 继续执行播放的处理
                case R.id.tv_to_play:
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    tv_to_play.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);
                    tv_to_play.setTextColor(Color.parseColor("#FFFFFF"));
                    msHandle.postDelayed(runnable, 200);

                    if(AppConfig.IS_BIND == false){
                        new BindIntoHodler(mContext).showDialog();
                    }else {

                        LocalMovieEntity localFilmGson = null;
                        if (_LocalMovieEntity != null) {
                            //本地查找movie主要是为了获取指令
                            _LocalMovieDao = new LocalMovieDao(mContext);
                            localFilmGson = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity.getDouBanId());
                        }

                        if (localFilmGson != null) {
                            // The play button sends the add message, while the first button sends
                            // the insert message built by the other socketOperateHolder method.
                            SendAddMessageToOrederMovie(localFilmGson.getInstruction());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A handler with no message handling, used only to post the delayed colour reset on the thread
     * that created it.
     */
    Handler msHandle = new Handler() {

    };

    /**
     * Resets both buttons to the normal background and the #eb6100 text colour whichever one was
     * pressed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_to_first.setBackgroundResource(R.drawable.movie_detail_play_textvie_background);
            tv_to_play.setBackgroundResource(R.drawable.movie_detail_play_textvie_background);
            tv_to_first.setTextColor(Color.parseColor("#eb6100"));
            tv_to_play.setTextColor(Color.parseColor("#eb6100"));
        }
    };

    /**
     * 优先播放
     *
     * @param strings
     */
    private void SendInsertMessageToOrederMovie(String strings) {
        String msg;
        {
            // socketOperateHolder wraps the instruction into the message that asks for priority
            // playback.
            msg = socketOperateHolder.getPalyInssertMovieMsg(strings);
        }
        sendMessages(KTVOperateCode.ORDER_MOVIE, msg);
    }

    /**
     * 订阅影片
     *
     * @param strings
     */
    private void SendAddMessageToOrederMovie(String strings) {
        {
            strings = socketOperateHolder.getPalyMovieMsg(strings);
        }
        sendMessages(KTVOperateCode.ORDER_MOVIE, strings);
    }

    /**
     * 发送信息
     *
     * @param ORDER_MOVIE_OPERATE
     * @param msg
     */
    private void sendMessages(int ORDER_MOVIE_OPERATE, String msg) {
        // A new socket thread is made for each send; its reply goes to sodHandler with the operate
        // code as part of the message.
        mSocketClient = new UniversalSocketThread(sodHandler, ORDER_MOVIE_OPERATE, msg, "", true, false);
        mSocketClient.start();
    }

    Handler sodHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String message = (String) msg.obj;
            switch (what) {
                // Only replies whose what is the negated ORDER_MOVIE code are handled here; other
                // what values are ignored.
                case -KTVOperateCode.ORDER_MOVIE:
                    // The reply text picks the toast: "ADD_OK_" means added, "INSERT_OK_" means
                    // given priority, and anything else gets the generic server message.
                    if (message.contains("ADD_OK_")) {
                        ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.play_add_success));
                    } else if (message.contains("INSERT_OK_")) {
                        ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.give_priority_success));
                    }else {
                        ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.get_server_success));
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected boolean onBackPressed() {
        // Returns false for every back press; leaving this screen from its own UI is done by the
        // title back layout.
        return false;
    }
}
