package com.lorrimex.android.kone.httputil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 文件上传（multipart）和下载，超时比普通请求长
 */
public class HttpFileUtil {
    private static AsyncHttpClient client;
    static {
        client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
    }

    public static void upLoadFile(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void downLoadFile(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }
}
