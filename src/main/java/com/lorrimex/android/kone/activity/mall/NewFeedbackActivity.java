/*
 * Shows a remote feedback page in a WebView and sends its submissions from native code with the
 * user's ID added. The WebViewClient checks each resource request: one whose URL contains
 * "Feedback_create" and whose host matches the feedback page is rewritten by injectIsParams and
 * handed to mHandler. The WebView gets an empty response for it, so the page's own request goes
 * nowhere. mHandler then issues the GET with OkHttp, and its callbacks post a success or error
 * message back to the same handler, which shows the matching toast.
 */
package com.lorrimex.android.kone.activity.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.ProgressWebView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewFeedbackActivity extends Activity {

    /**
     * Serves both as the page loaded at start and as the host reference used by isFeedbackHost, so
     * changing it changes which submissions are intercepted.
     */
    private static final String FEEDBACK_URL = "http://app.music-box.example/web.php?r=Xinjiapo/feedback";

    private LinearLayout layout_feedback_title_back;
    private ProgressWebView pwebv_new_feedback;

    private Context mContext;

    /**
     * Holds the most recent rewritten submission URL.
     */
    private String mmurl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feedback);
        mContext = this;
        layout_feedback_title_back = (LinearLayout) findViewById(R.id.layout_feedback_title_back);
        layout_feedback_title_back.setOnClickListener(new My0nlick());
        pwebv_new_feedback = (ProgressWebView) findViewById(R.id.pwebv_new_feedback);


        initWebView(pwebv_new_feedback);
    }

    private class My0nlick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_feedback_title_back:
                    finish();
                    break;
            }
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper, and background threads reach the UI only through it. The message codes form a cycle:
     * the post code starts the request, and the request callbacks send back either the OK code or
     * the error code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj carries the URL already rewritten in shouldInterceptRequest.
                case HandleWhatConfig.HANDLE_POST_FEED_BACK:
                    OkHttpClient okHttpGet = new OkHttpClient();
                    final Request getRequest = new Request.Builder()
                            .url((String) msg.obj)
                            .get()
                            .build();

                    Call getCall = okHttpGet.newCall(getRequest);
                    getCall.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Runs on an OkHttp worker thread, so the result is posted to mHandler
                            // instead of touching views here.
                            Log.e("", "getEnqueue = " + "失败 ");
                            Message msg = new Message();
                            msg.what = HandleWhatConfig.HANDLE_POST_FEED_ERROR;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // string() reads and consumes the body. Success comes only from
                            // response.isSuccessful(), which means an HTTP status from 200 to 299;
                            // the body content does not change the outcome.
                            Log.e("", "getEnqueue = " + response.body().string());
                            Message msg = new Message();
                            msg.what = response.isSuccessful() ? HandleWhatConfig.HANDLE_FEED_BACK_OK : HandleWhatConfig.HANDLE_POST_FEED_ERROR;
                            mHandler.sendMessage(msg);
                        }
                    });

                    break;
                case HandleWhatConfig.HANDLE_FEED_BACK_OK:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.feedback_success));
                    break;
                case HandleWhatConfig.HANDLE_POST_FEED_ERROR:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.feedback_failed));
                    break;
            }
        }
    };

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView_in) {

        WebSettings webSettings = webView_in.getSettings();
        //设置支持JS
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开新窗口
        webView_in.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否使用WebView内置的缩放组件
        webSettings.setBuiltInZoomControls(true);
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);

        //自适应屏幕
        webSettings.setUseWideViewPort(true);

        // Uses hardware layering from KitKat upward and software rendering below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView_in.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setLoadsImagesAutomatically(true);
        } else { //4.4 以下
            //使用软件绘制
            webView_in.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webSettings.setLoadsImagesAutomatically(false);
        }
        //设置页面适配
        webSettings.setLoadWithOverviewMode(true);

        //设置是否加载网络图片
        webSettings.setLoadsImagesAutomatically(true);
        // 支持内容重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否开启DOM存储功能 支持新的HTML5 API：localStorage 和 sessionStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //清除缓存
        webView_in.clearCache(true);
        //清除历史记录
        webView_in.clearHistory();
        //访问网址
        webView_in.loadUrl(FEEDBACK_URL);

        // 拦截反馈提交请求，附加用户ID后由本地发送
        webView_in.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // shouldInterceptRequest runs off the main thread, so here the submission is only
                // handed to mHandler. The path marker and the host must both match; any other
                // request, including one to another host whose URL contains the marker, loads
                // through the default handling.
                if (url.toString().contains("Feedback_create") && isFeedbackHost(url)) {
                    String newurl = injectIsParams(url);
                    mmurl = newurl;
                    Message message = new Message();
                    message.what = HandleWhatConfig.HANDLE_POST_FEED_BACK;
                    message.obj = newurl;
                    mHandler.sendMessage(message);

                    // Returning an empty response means the WebView never sends the submission
                    // itself, and the page gets no content for it.
                    return new WebResourceResponse("", "", null);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }
        });
    }

    /**
     * Compares hosts without regard to case; a URL with no parsable host gives null and never
     * matches.
     */
    private static boolean isFeedbackHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(FEEDBACK_URL).getHost());
    }

    /**
     * Applies the same check as the intercept, then appends the stored user's ID; for example
     * ".../web.php?r=Feedback_create&t=1" with user ID 42 becomes
     * ".../web.php?r=Feedback_create&t=1&&user_id=42". With no stored user the URL comes back
     * unchanged, so the request goes out without an ID.
     */
    public String injectIsParams(String url) {
        if (url.contains("Feedback_create") && isFeedbackHost(url)) {
            UserEntity userEntity = AboutPreferences.getUser(mContext);
            if (userEntity != null) {
                url += "&&user_id=" + userEntity.getUserId();
            }

        }
        return url;
    }
}
