/*
 * Uploads one mini work: the intent extras become a multipart request with text fields, a cover
 * image under img2 and indexed images under img[i], and each image is first compressed into the
 * upload folder. The request is sent without blocking, and HttpUploadResponseHandlerJson takes the
 * reply. On success it parses the data into a RecordEntity, builds its image URL list from the
 * share value and broadcasts the entity. Otherwise it broadcasts a failure. The handler sends its
 * broadcasts through mService, which onCreate sets before any start command arrives.
 */
package com.lorrimex.android.kone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.util.ImageFactory;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要用来处理mini作品上传后台
 *
 */
public class MinikWorksUploadService extends Service {
    /**
     * Set to this in onCreate so the inner response handler can send broadcasts through the
     * service.
     */
    private MinikWorksUploadService mService;
    /**
     * Created in onCreate; handleImage uses it to write the compressed copy of every image before
     * upload.
     */
    private ImageFactory mImageFactory;
    /**mini作品上传的key标题，描述，附属内容，背景图片，图片数组,所在的城市代码,以及上传状态*/
    public static final String KEY_WORKS_TITLE="key_works_title";
    public static final String KEY_WORKS_DESCRIPTION="key_works_description";
    public static final String KEY_WORKS_ATTACH="key_works_attach";
    public static final String KEY_COVER_PHOTO="key_cover_photo";
    public static final String KEY_PHOTO_ARRAY="key_photoArray";
    public static final String KEY_SESSION_KEY="key_session_key";
    public static final String KEY_IS_TOME="key_is_tome";
    public static final String KEY_CITY_CODE="key_city_code";
    public static final String KEY_LOADSTATUS="key_loadstatus";

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be used through startService; binding to it makes this throw.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent here means there is nothing to upload, so the service does nothing; the
        // return value keeps the default start mode.
        if (intent != null) {
            // The photo list is read from the intent itself, not from the bundle. It must be
            // present, though it may be empty, because startMinikWorksUpload calls size() on it.
            Bundle b = intent.getExtras();
            startMinikWorksUpload(
                    b.getString(KEY_WORKS_TITLE),
                    b.getString(KEY_COVER_PHOTO),
                    intent.getStringArrayListExtra(KEY_PHOTO_ARRAY),
                    b.getString(KEY_WORKS_DESCRIPTION),
                    b.getString(KEY_WORKS_ATTACH),
                    b.getString(KEY_SESSION_KEY),
                    b.getString(KEY_IS_TOME),
                    b.getString(KEY_CITY_CODE)
                    );
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mService=this;
        mImageFactory=new ImageFactory();
    }
    /** mini作品上传
     * @param title          作品名称
     * @param coverPath      作品主题图片地址
     * @param imagePaths     地址集合
     * @param description    作品描述
     * @param attach         作品链接
     * @param sessionKey     权限key
     * @param isToMe         可见状态
     * @param cityCode       城市区域代码
     */
    public void startMinikWorksUpload(String title, String coverPath, ArrayList<String> imagePaths, String description, String attach, String sessionKey,String isToMe,String cityCode){
        //开始上传图片
        String addTime = String.valueOf(System.currentTimeMillis() / 1000);
		RequestParams params = new RequestParams();
		params.put("title",title);
        params.put("description",description);
        params.put("attach",attach);
        params.put("key",sessionKey);
        params.put("status",isToMe);
        params.put("area_id",cityCode);
        // Seconds since the epoch, cut by integer division: 12345678 ms gives "12345".
        params.put("add_time",addTime);
        // A new work is always sent with score and dianzan set to "0".
        params.put("score","0");
        params.put("dianzan","0");
        // The stored coordinates are turned into strings by appending "". No check is made that a
        // location was ever set.
        params.put("lat",Constant.AUTO_LOCATION_LATITUDE + "");
        params.put("lng",Constant.AUTO_LOCATION_LONGITUDE + "");

        // Only a non-empty cover path is compressed and sent. An empty string instead sends an
        // empty placeholder file under the same img2 key.
        if(!"".equals(coverPath))
        {
            File img = new File(coverPath);
            // handleImage returns the compressed copy, or the original file if compression threw.
            if (img != null)
                img = handleImage(img);
            try {
                // put(String, File) throws FileNotFoundException for a missing file. That is
                // caught and logged, so the field is left out and the upload still goes ahead.
                params.put("img2", img);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            // The placeholder is created empty in AVATAR_PATH the first time and is reused by
            // later uploads.
            File f = new File(AppConfig.AVATAR_PATH,"nihao.png");
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                params.put("img2", f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        ArrayList<File> fileArrays = new ArrayList<File>();
        if(imagePaths.size() > 0)
        {
            for(int i = 0;i<imagePaths.size();i++)
            {
                File img = new File(imagePaths.get(i));
                if (img != null)
                    img = handleImage(img);
                try {
                    // Keys follow list order, so two paths give img[0] and img[1] in the same
                    // order as imagePaths.
                    params.put("img[" + i + "]", (File)img);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }else{
            // With an empty list, a single empty placeholder is sent under the key img[] instead
            // of indexed keys.
            File f = new File(AppConfig.AVATAR_PATH,"nihao.png");
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                params.put("img[]", f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The upload runs asynchronously, so this method returns at once. Every outcome is
        // reported by HttpUploadResponseHandlerJson broadcasts.
        HttpFileUtil.upLoadFile("https://app.musicbox.example/api/addAudio2",params,new HttpUploadResponseHandlerJson());
	}
    //压缩图片并返回生成的文件，失败时返回原文件
    private File handleImage(File img) {
        // The original file is the fallback result whenever compression fails.
        File img2 = img;
        try {
            //创建一个文件夹用来存放上传的图片
            File file = new File(AppConfig.PATH_OF_UPDATE);
            if(!file.exists()){
                file.mkdirs();
            }
            // The name comes from the current time in milliseconds, so each compressed copy gets a
            // new file in the upload folder.
            String fileName = System.currentTimeMillis()+"";//图片命名，用时间戳
            // The string is joined directly, so it names the same file as the File built below
            // only when PATH_OF_UPDATE ends with a path separator.
            String path = AppConfig.PATH_OF_UPDATE + fileName + ".png";
            // This writes the compressed image to path. An IOException skips the reassignment
            // below, so the original file is returned.
            mImageFactory.compressAndGenImage(img.getAbsolutePath(), path, 1000, false);
            img2 = new File(AppConfig.PATH_OF_UPDATE, fileName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img2;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 以Json格式异步请求上传mini更新情况
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {
        private Gson mGson = new Gson();

        @Override
        public void onStart() {
            super.onStart();
        }
        @Override
        public void onProgress(int progress, int total) {
            // Logs integer percent: 512 of 2048 bytes gives 25.
            Logger.e("HttpLoadRecordService", "上传进度值" + (progress * 100 / total));
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            try {
                Logger.e("已经在解析json", response.toString());
                // data is read before result is checked, so a reply without a data object ends in
                // the JSONException handler and sends no broadcast at all.
                boolean status = response.getBoolean("result");
                JSONObject jsonArry = response.getJSONObject("data");
                if (status) {
                    RecordEntity re = new RecordEntity();
                    Gson gson = new Gson();
                    // Gson fills RecordEntity from data. The shape of img depends on share, which
                    // the branches below handle.
                    re = gson.fromJson(jsonArry.toString(), new TypeToken<RecordEntity>(){}.getType());

                    // For share "0" or "2", img holds relative paths, and each one gets the site
                    // root put in front: "up/1.png" becomes the root followed by "up/1.png".
                    if("0".equals(re.getShare()) || "2".equals(re.getShare())){
                        ArrayList<String> mResult = new ArrayList<String>();
                        Object obj = re.getImg();
                        // img may come back as "", null or a Boolean when there are no images. In
                        // those cases imageUrls is set to an empty list, not left null.
                        if(!"".equals(obj) && obj != null && !(obj instanceof Boolean)){
                            ArrayList<String> mHttpResult = (ArrayList<String>)re.getImg();
                            for(int j=0;j<mHttpResult.size();j++){
                                mResult.add("http://app.musicbox.example/" + mHttpResult.get(j));
                            }
                        }
                        re.setImageUrls(mResult);
                    }else if("1".equals(re.getShare())){
                        Object obj = re.getImg();
                        if(!"".equals(obj) && obj != null && !(obj instanceof Boolean)){
                            List<Map<String,String>> mImgInfos = (List<Map<String, String>>) re.getImg();
                            List<String> mImgs = new ArrayList<String>();
                            for(int j=0;j<mImgInfos.size();j++){
                                String url = mImgInfos.get(j).get("path");
                                mImgs.add(url);
                            }
                            re.setImageUrls(mImgs);
                        }
                    }

                    //广播通知编辑成功
                    Intent intent = new Intent("com.broadcast.minik_edit_ok");
                    // Receivers of the edit-ok action read the parsed entity under this key.
                    intent.putExtra("broadcast_get_share_luyin_value", re);
                    mService.sendBroadcast(intent);
                } else {
                    //广播通知上传失败
                    mService.sendBroadcast(new Intent("com.broadcast.minik_edit_failed"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
            //广播通知上传失败
            mService.sendBroadcast(new Intent("com.broadcast.minik_edit_failed"));
        }

        //网络错误或JSON的错误回复走这里
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The cast picks the String overload, so this does not call itself again. Both failure
            // paths therefore end in the same failed broadcast.
            onFailure(statusCode, headers, (String) null, throwable);
        }
    }
}
