/*
 * Shows the details of one movie passed in the fragment arguments and lets the user send add or
 * insert orders for it over a socket. Text details come from a YCMovieDao lookup when one exists;
 * otherwise LoadJsonFormQiniuRunnable fetches them on a worker thread and reports to qiniuHandle,
 * which falls back to DetailLoadFromDoubanRunnable on a JSON error. setViewInfo then fills the
 * text views. The poster loads through ImageLoaderHolder; when it completes, a worker thread blurs
 * it into a cache file named by movie id, and mHandler then shows that file as the page
 * background. Button clicks check binding and the entity's cloud flag, look up the stored
 * instruction and start a UniversalSocketThread, and sodHandler turns the reply into a toast.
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
import com.lorrimex.android.kone.dialog.DialogCloudDownloadHolder;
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

public class MovieDetailFragment extends BackHandledFragment {
    /**
     * Page name reported to MobclickAgent; onResume and onPause must pass the same value so their
     * start and end calls pair up.
     */
    private final String mPageName = "MovieDetailActivity";

    private ImageLoaderHolder _imgLoader;
    private ImageView img_movie_detail;
    private TextView tv_moviedetail_pianming;
    private TextView tv_moviedetail_leixing;
    private TextView tv_moviedetail_daoyan;
    private TextView tv_moviedetail_tv_zhuyan;
    private TextView tv_moviedetail_tv_yingpian_jianjie;
    private LinearLayout layout_moviedetail_title_back;
    private ImageView img_big_movie_detail;
    private LinearLayout layout_moviedetail_pianming_background;
    private ScrollView sv_movie_detail;
    /**
     * Movie shown by the page. InitData sets it from the arguments, InitView fills it from
     * YCMovie, qiniuHandle may replace it, and every click and image path reads it.
     */
    private LocalMovieEntity _LocalMovieEntity;
    private YCMovie mYCMovie;
    private YCMovieDao mYCMovieDao;
    private TextView tv_movie_name;
    private Context mContext;
    /**
     * Suffix of the cached blurred background file. The full path is PERSIONAL_AVATAR_PATH + movie
     * id + this suffix, so id 42 gives 42_moviedetail.png in that directory.
     */
    private String tagBlur = "_moviedetail.png";
    private TextView tv_to_play;
    private TextView tv_to_first;
    private LocalMovieDao _LocalMovieDao;
    /**
     * Has no handleMessage; it only posts the delayed runnable that restores the button styles.
     */
    Handler msHandle = new Handler() {
    };
    private SocketOperateHolder socketOperateHolder;
    private UniversalSocketThread mSocketClient;
    /**
     * Receives replies from the socket thread started by sendMessages, reading msg.obj as the
     * reply text.
     */
    Handler sodHandler = new Handler() {
        public void handleMessage(Message msg) {
            int currentOrder = msg.what;
            String received = (String) msg.obj;
            switch (currentOrder) {
                // Only the negated ORDER_MOVIE code is handled; any other what value is ignored.
                case -KTVOperateCode.ORDER_MOVIE:
                    // result of the play/insert order
                    if (received.contains("ADD_OK_")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.play_add_success));
                    } else if (received.contains("INSERT_OK_")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.give_priority_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    }
                    break;
            }
        }
    };
    /**
     * Receives results from the detail loaders started in InitView and in its own error branch.
     */
    Handler qiniuHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    // The loader's entity replaces the current one wholesale, so later clicks and
                    // the blur cache use its ids.
                    _LocalMovieEntity = (LocalMovieEntity) msg.obj;
                    setViewInfo();
                    break;
                case HandleWhatConfig.HANDLE_WHAT_QINIU_JSON_ERROR:
                    // Starts a second loader with this same handler and the current entity, so its
                    // results come back through this switch.
                    new Thread(new DetailLoadFromDoubanRunnable(mContext, _LocalMovieEntity, qiniuHandle)).start();
                    break;
                default:
                    break;
            }
        }

    };
    private ImageLoadingListener myImageLoadingListener;

    /**
     * The blur thread sends message 100 once the blurred file exists; updateView then reads the
     * file on this handler's thread instead of the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                updateView(_LocalMovieEntity.getMovieId());
            }
        };
    };

    /**
     * Posted 200 ms after a press; it resets both buttons to the normal background and text
     * colour, whichever one was pressed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //实现按钮颜色改变的效果  设置回原来的状态
            tv_to_first.setBackgroundResource(R.drawable.movie_detail_play_textvie_background);
            tv_to_play.setBackgroundResource(R.drawable.movie_detail_play_textvie_background);
            tv_to_first.setTextColor(Color.parseColor("#eb6100"));
            tv_to_play.setTextColor(Color.parseColor("#eb6100"));
        }
    };
    private static final int requestCodeBindRoom = 1;

    public MovieDetailFragment() {
        // The listener acts only on a completed load: it shows the poster in the small ImageView
        // and passes the same bitmap to the blur step. Start, failure and cancel do nothing.
        myImageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                img_movie_detail.setImageBitmap(loadedImage);
                judgeMakeBlurImageOrDisplay(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

        };
    }

    /**
     * Decodes the cached blurred file for this id. decodeFile yields null when the file is missing
     * or unreadable, and the background then stays as it was.
     */
    private void updateView(String id) {
        Bitmap backgroundImg = BitmapFactory.decodeFile(AppConfig.PERSIONAL_AVATAR_PATH + id + tagBlur);
        if (backgroundImg != null) {
            // Scales to the bitmap's own width and height with filtering off, so the shown size
            // equals the decoded size.
            backgroundImg = Bitmap.createScaledBitmap(backgroundImg, backgroundImg.getWidth(), backgroundImg.getHeight(), false);
            img_big_movie_detail.setImageBitmap(backgroundImg);
        }
    }

    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the entity and loader are ready when InitView reads them.
        InitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_moviedetail, container, false);
        InitView();
        return mView;
    }

    /**
     * The arguments must hold a LocalMovieEntity under the key moviedetail. getActivity is read
     * here, so the fragment must already be attached.
     */
    private void InitData() {
        mContext = getActivity();
        Bundle mBundle = getArguments();
        _LocalMovieEntity = (LocalMovieEntity) mBundle.getSerializable("moviedetail");
        _imgLoader = ImageLoaderHolder.create();
        socketOperateHolder = new SocketOperateHolder();
    }

    private void InitView() {
        img_movie_detail = (ImageView) mView.findViewById(R.id.img_movie_detail);
        tv_moviedetail_pianming = (TextView) mView.findViewById(R.id.tv_moviedetail_pianming);
        tv_moviedetail_leixing = (TextView) mView.findViewById(R.id.tv_moviedetail_leixing);
        tv_moviedetail_daoyan = (TextView) mView.findViewById(R.id.tv_moviedetail_daoyan);
        tv_moviedetail_tv_zhuyan = (TextView) mView.findViewById(R.id.tv_moviedetail_tv_zhuyan);
        tv_moviedetail_tv_yingpian_jianjie = (TextView) mView.findViewById(R.id.tv_moviedetail_tv_yingpian_jianjie);
        layout_moviedetail_title_back = (LinearLayout) mView.findViewById(R.id.layout_moviedetail_title_back);

        tv_to_play = (TextView) mView.findViewById(R.id.tv_to_play);
        tv_to_play.setOnClickListener(new myclick());
        tv_to_first = (TextView) mView.findViewById(R.id.tv_to_first);
        tv_to_first.setOnClickListener(new myclick());
        img_big_movie_detail = (ImageView) mView.findViewById(R.id.img_big_movie_detail);
        tv_movie_name = (TextView) mView.findViewById(R.id.tv_movie_name);
        layout_moviedetail_pianming_background = (LinearLayout) mView.findViewById(R.id.layout_moviedetail_pianming_background);
        // Alpha is on the 0–255 scale, so the title strip's background is drawn mostly
        // see-through.
        layout_moviedetail_pianming_background.getBackground().setAlpha(60);
        sv_movie_detail = (ScrollView) mView.findViewById(R.id.sv_movie_detail);
        sv_movie_detail.setOnTouchListener(new MyTouchListener());
        mYCMovieDao = new YCMovieDao(mContext);
        // A locally stored YCMovie with the same douban id takes priority; its fields are copied
        // onto the entity and shown at once, with no network load.
        mYCMovie = mYCMovieDao.getYCMovieByBoubanID(_LocalMovieEntity.getDouBanId());
        if (mYCMovie != null) {
            _LocalMovieEntity.setSummary(mYCMovie.getSummary());
            _LocalMovieEntity.setMovieImg(mYCMovie.getMovieImg());
            _LocalMovieEntity.setAverage(mYCMovie.getAverage());
            _LocalMovieEntity.setCastsStr(mYCMovie.getCastsStr());
            _LocalMovieEntity.setDirectorStr(mYCMovie.getDirectorStr());
            _LocalMovieEntity.setGenres(mYCMovie.getGenres());
            setViewInfo();
        } else {
            // Otherwise the details load on a worker thread and arrive through qiniuHandle; until
            // then the text views keep their layout defaults.
            new Thread(new LoadJsonFormQiniuRunnable(mContext, _LocalMovieEntity, qiniuHandle)).start();
        }
        // The poster URL is built from the douban id and loads whichever branch supplied the text;
        // on completion myImageLoadingListener starts the blur step.
        String url = "http://movieimage.cdn.example/" + _LocalMovieEntity.getDouBanId() + ".jpg";
        _imgLoader.displayImageForMovieDetailItem(url, myImageLoadingListener);
        layout_moviedetail_title_back.setOnClickListener(new myclick());
    }

    /**
     * Called from InitView and from qiniuHandle. A field whose source is null leaves its TextView
     * untouched.
     */
    private void setViewInfo() {
        tv_movie_name.setText(_LocalMovieEntity.getMovieName());
        tv_moviedetail_pianming.setText(_LocalMovieEntity.getMovieName());
        tv_moviedetail_tv_yingpian_jianjie.setText("\t\t" + _LocalMovieEntity.getSummary());
        if (_LocalMovieEntity.getGenres() != null) {
            String leixing = "";
            // Each genre is followed by a space, so [Drama, War] gives "Drama War ".
            for (int i = 0; i < _LocalMovieEntity.getGenres().length; i++) {
                leixing += _LocalMovieEntity.getGenres()[i] + " ";
            }
            tv_moviedetail_leixing.setText(leixing);
        }
        if (_LocalMovieEntity.getDirectorStr() != null) {
            String directorName = "";
            try {
                // Only the first director's name is shown, so [{name: A}, {name: B}] gives "A ".
                // An empty array or bad JSON throws JSONException, which is printed and leaves the
                // text empty.
                JSONArray casts = new JSONArray(_LocalMovieEntity.getDirectorStr());
                JSONObject mObject;
                mObject = casts.getJSONObject(0);
                directorName = (mObject.getString("name")) + " ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_moviedetail_daoyan.setText(directorName);
        }
        if (_LocalMovieEntity.getCastsStr() != null) {
            String actorsName = "";
            try {
                // Same rule as for the director: only the first cast entry's name is shown, and
                // any JSONException leaves an empty string.
                JSONArray casts = new JSONArray(_LocalMovieEntity.getCastsStr());
                JSONObject mObject;
                mObject = casts.getJSONObject(0);
                actorsName = (mObject.getString("name")) + " ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_moviedetail_tv_zhuyan.setText(actorsName);
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the ScrollView still scrolls as usual.
     */
    private class MyTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**
     * Blurring and the file write run on a new thread; the thread never touches views and only
     * signals mHandler when done.
     */
    private void judgeMakeBlurImageOrDisplay(final Bitmap image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File blurredImage = new File(AppConfig.PERSIONAL_AVATAR_PATH + _LocalMovieEntity.getMovieId() + tagBlur);
                // An existing file is reused as it is, so the blur is computed once per movie id.
                // A null image with no cached file sends no message, and the background stays
                // unset.
                if (!blurredImage.exists()) {
                    if (image != null) {
                        // The directory is created before storeImage writes the blurred bitmap
                        // into it.
                        Bitmap blurImage = ImageUtil.fastblur(mContext, image, 7);
                        File cover = new File(AppConfig.PERSIONAL_AVATAR_PATH + _LocalMovieEntity.getMovieId() + tagBlur);
                        FileUtil.MakeDir(AppConfig.PERSIONAL_AVATAR_PATH);
                        FileUtil.storeImage(blurImage, cover);
                        mHandler.sendEmptyMessage(100);
                    }
                } else {
                    Logger.d("blurredImage is exist");
                    mHandler.sendEmptyMessage(100);
                }
            }
        }).start();
    }

    /**
     * Handles the back strip and the two order buttons; InitView creates a separate instance for
     * each of the three views.
     */
    class myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_moviedetail_title_back:
                    getFragmentManager().popBackStack();// 从栈中弹出当前Fragment
                    break;
                case R.id.tv_to_first:
                    // Fast repeated taps are dropped before any style change or order.
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    //设置按钮的颜色加深
                    tv_to_first.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);  //设置Btn的背景色
                    tv_to_first.setTextColor(Color.parseColor("#FFFFFF")); //设置Btn的字体颜色
                    //设置显示的时间
                    msHandle.postDelayed(runnable, 200);
                    // An unbound user gets the bind dialog, and no order is sent.
                    if (!AppConfig.IS_BIND) {//未绑定用户
                        BindIntoHodler bindIntoHodler = new BindIntoHodler(mContext);
                        bindIntoHodler.showDialog();
                        return;
                    }
                    // Cloud 0 opens the download dialog with argument 4, and its listener routes
                    // the choice to FirstMovie. Cloud 1 orders at once. Any other value does
                    // nothing.
                    if (_LocalMovieEntity.getCloud() == 0) {// 弹出窗口并显示
                        DialogCloudDownloadHolder dialog = new DialogCloudDownloadHolder(mContext, 4, 0);
                        dialog.setDownloadMovieListener(new mmmDownloadMovieListener());
                    } else if (_LocalMovieEntity.getCloud() == 1) {
                        FirstMovie();
                    }
                    break;
                case R.id.tv_to_play:
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    //设置按钮的颜色加深
                    tv_to_play.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);  //设置Btn的背景色
                    tv_to_play.setTextColor(Color.parseColor("#FFFFFF")); //设置Btn的字体颜色
                    //设置显示的时间
                    msHandle.postDelayed(runnable, 200);
                    // Same checks as tv_to_first, but with dialog argument 3 and the add order
                    // instead of the insert order.
                    if (!AppConfig.IS_BIND) {//未绑定用户
                        BindIntoHodler bindIntoHodler = new BindIntoHodler(mContext);
                        bindIntoHodler.showDialog();
                    } else {
                        if (_LocalMovieEntity.getCloud() == 0) {// 弹出窗口并显示
                            DialogCloudDownloadHolder dialog = new DialogCloudDownloadHolder(mContext, 3, 0);
                            dialog.setDownloadMovieListener(new mmmDownloadMovieListener());
                        } else if (_LocalMovieEntity.getCloud() == 1) {
                            palyingMovie();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Only the two movie callbacks act; they lead to the same add and insert paths that a cloud
     * value of 1 takes.
     */
    private class mmmDownloadMovieListener implements DialogCloudDownloadHolder.DownloadMovieListener {

        @Override
        public void onMusicChoiceOk(int requestCode) {

        }

        @Override
        public void onMusicFirstOk(int requestCode) {

        }

        @Override
        public void onMoviePlay() {
            palyingMovie();
        }

        @Override
        public void onMovieFirst() {
            FirstMovie();
        }
    }

    /**
     * Looks the movie up again in LocalMovieDao by douban id to get its stored instruction. If no
     * row is found, nothing is sent and no toast appears.
     */
    private void palyingMovie() {
        LocalMovieEntity entity = null;
        if (_LocalMovieEntity != null) {
            _LocalMovieDao = new LocalMovieDao(mContext);
            entity = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity.getDouBanId());
        }
        if (entity != null) {
            SendAddMessageToOrederMovie(entity.getInstruction());
        }
    }

    /**
     * Same lookup as palyingMovie, but it sends the insert message, whose reply sodHandler matches
     * by INSERT_OK_.
     */
    private void FirstMovie() {
        LocalMovieEntity entity = null;
        if (_LocalMovieEntity != null) {
            _LocalMovieDao = new LocalMovieDao(mContext);
            entity = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity.getDouBanId());
        }
        if (entity != null) {
            SendInsertMessageToOrederMovie(entity.getInstruction());
        }
    }
    private void SendInsertMessageToOrederMovie(String instuction) {
        sendMessages(KTVOperateCode.ORDER_MOVIE, socketOperateHolder.getPalyInssertMovieMsg(instuction));
    }

    private void SendAddMessageToOrederMovie(String instruction) {
        sendMessages(KTVOperateCode.ORDER_MOVIE, socketOperateHolder.getPalyMovieMsg(instruction));
    }

    /**
     * Starts a fresh UniversalSocketThread on each call and keeps only the latest one in
     * mSocketClient; the reply reaches sodHandler.
     */
    public void sendMessages(int what, String instruct) {// 发送消息
        mSocketClient = new UniversalSocketThread(sodHandler, what, instruct, "", true, false);
        mSocketClient.start(); // 启动Socket线程
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume here are paired with the page end and pause calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
}
