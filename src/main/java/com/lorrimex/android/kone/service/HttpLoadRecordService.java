/*
 * Runs record uploads and downloads started through intents. It keeps one response handler per
 * record database id in static sparse arrays, plus a running count for each kind. onStartCommand
 * reads the load type and calls startUpload or startDownload, which build the request, register
 * the handler, raise the count and hand off to HttpFileUtil. The inner handlers broadcast
 * LoadStatusHolder progress through update, write results through RecordMusicDao, then remove
 * their own entry. The static stop methods cancel requests and drop entries, and a callback whose
 * handler is no longer the one mapped for its id returns at once, so a stopped task neither
 * reports nor counts down twice.
 */
package com.lorrimex.android.kone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.dao.kfriend.RecordMusicDao;
import com.lorrimex.android.kone.holder.LoadStatusHolder;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.ImageFactory;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐信息下载，上传服务。进程级全局下载/上传控制。
 */
public class HttpLoadRecordService extends Service {

    /**
     * Set to this in onCreate; the inner handlers use it as the context for RecordMusicDao and
     * update uses it to broadcast, so handlers can only work once onCreate has run.
     */
    private HttpLoadRecordService mService;
    /**
     * Keyed by RecordEntity db id and static so the stop methods work without a service reference;
     * a second task with the same id replaces the earlier handler, whose callbacks then return
     * early.
     */
    private static SparseArray<JsonHttpResponseHandler> uploadResponseHandlers = new SparseArray<JsonHttpResponseHandler>();
    private static SparseArray<FileAsyncHttpResponseHandler> downloadResponseHandlers = new SparseArray<FileAsyncHttpResponseHandler>();

    //用于计数当前上传/下载任务的数量
    private static int UPDOWN_TASK_SIZE = 0;
    /**
     * Raised in startDownload, lowered by finishedOneDownTask or stopOneDownloadTask, and reset to
     * zero by stopAllDownloadTask.
     */
    private static int DOWNLOAD_TASK_SIZE = 0;

    /**
     * Bundle keys read by onStartCommand; KEY_LOADSTATUS is instead the extra under which update
     * puts the LoadStatusHolder on each broadcast intent.
     */
    public static final String KEY_RECORDENTITY = "key_recordentity";
    public static final String KEY_LOADSTATUS = "key_loadstatus";
    public static final String KEY_LOAD_TYPE = "key_load_type";

    public static final String KEY_SESSION_KEY = "key_session_key";
    public static final String KEY_COVER_PHOTO = "key_cover_photo";
    public static final String KEY_PHOTO_ARRAY = "key_photoArray";
    public static final String KEY_IS_TOME = "key_is_tome";

    //任务类型
    public static final int LOAD_TYPE_UPLOAD = 1;
    /**
     * Values of KEY_LOAD_TYPE; any other value, including the default 0 when the key is absent,
     * makes onStartCommand start nothing.
     */
    public static final int LOAD_TYPE_DOWNLOAD = 2;

    /**
     * Created in onCreate and used only by handleImage to write compressed image copies.
     */
    private ImageFactory mImageFactory;

    public HttpLoadRecordService() {

    }

    @Override
    public IBinder onBind(Intent intent){
        // Binding throws, so work reaches this service through onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no task.
        if(intent != null){
            Bundle mBundle = intent.getExtras();
            final int type = mBundle.getInt(KEY_LOAD_TYPE, 0);
            if (type == LOAD_TYPE_DOWNLOAD){
                startDownload( (RecordEntity) mBundle.getSerializable(KEY_RECORDENTITY));
            }else if(type == LOAD_TYPE_UPLOAD){
                // The photo list is read from the intent rather than the Bundle; both read the
                // same extras.
                startUpload((RecordEntity)mBundle.getSerializable(KEY_RECORDENTITY), mBundle.getString(KEY_SESSION_KEY),
                        mBundle.getString(KEY_COVER_PHOTO), intent.getStringArrayListExtra(KEY_PHOTO_ARRAY), mBundle.getString(KEY_IS_TOME));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mService = this;
        mImageFactory = new ImageFactory();
    }

    /**
     * 开始上传作品信息
     */
    public void startUpload(RecordEntity recordEntity, String session, String cover_pic, ArrayList<String> imgs, String is_tome){
        // The record's database id keys the handler map, so the stop calls and the handler's own
        // identity checks use the same value.
        final int task_id = recordEntity.getDb_id();
        // The audio is read from RECORDS_PATH plus the record's local name; the handler keeps this
        // File so it can rename it after a successful upload.
        File file1 = new File(AppConfig.RECORDS_PATH+recordEntity.getLocal_name());
        HttpUploadResponseHandlerJson mHandler = new HttpUploadResponseHandlerJson(recordEntity, file1);

        uploadResponseHandlers.put(task_id, mHandler);
        // The count is raised before the request is built, so the early return on a missing audio
        // file relies on the handler's onFailure to remove the entry and lower the count again.
        UPDOWN_TASK_SIZE++;

        RequestParams params = new RequestParams();
        params.put("key", session);             //token
        params.put("title", recordEntity.getTitle());           //作品名
        params.put("score", recordEntity.getScore());           //评分
        params.put("add_time", recordEntity.getAdd_time());     //创建时间
        params.put("area_id", recordEntity.getArea_id());       //地区编号
        params.put("dianzan", recordEntity.getDianzan());       //点赞
        params.put("description", recordEntity.getRecord_description());    //作品描述
        // 二进制文件
        try {
            params.put("attach", file1);                        //上传的音频文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Calls the handler directly so status 4 is broadcast and the task is unregistered
            // before returning without sending anything; the identity check passes because the
            // handler was just put in the map.
            mHandler.onFailure(0, null, (String) null, e);
            return;
        }
        // 返回的是图片路径
        if(!"".equals(cover_pic)) {
            // A non-empty cover path is sent as a compressed copy produced by handleImage.
            File file2 = new File(cover_pic);
                if(file2 !=null){
                    // Sends a compressed copy rather than the original; the original is sent if
                    // compression throws.
                    file2 = handleImage(file2);
                }
            try {
                // If the file cannot be opened the exception is only printed and the request goes
                // on without img2.
                params.put("img2", file2);//封面图片
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            //不设置图片
            File file2 = null;
            //logo图片
            String filePathImage = AppConfig.AVATAR_PATH;
            // With no cover chosen, img2 is the file nihao.png in AVATAR_PATH, created empty when
            // it does not exist, so the field is still sent.
            file2 = new File(filePathImage,"nihao.png");
            if(!file2.exists()){
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                params.put("img2", file2);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        List<File> files = new ArrayList<File>();
        // Each path becomes its own indexed field, each a compressed copy; for three paths the
        // fields are img[0], img[1] and img[2].
        if(imgs.size()>0){
            for(int i=0;i<imgs.size();i++) {
                File file3 = new File(imgs.get(i));
                if(file3 !=null){
                    file3 = handleImage(file3);
                }
                try {
                    params.put("img[" + i + "]", file3);// 上传多个文件和图片
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else{
            //不设置图片
            File file3;
            //logo图片
            String filePathImage = AppConfig.AVATAR_PATH;
            // With no photos, a single img[] field carries the same nihao.png file used for the
            // cover.
            file3 = new File(filePathImage, "nihao.png");
            if(!file3.exists()){
                try {
                    file3.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                params.put("img[]", file3);// 上传多个文件和图片
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // is_tome is passed through unchanged as the status field.
        params.put("status",is_tome);	     //是否公开
        // 发送到服务器
        HttpFileUtil.upLoadFile("https://app.music-share.example/api/add_audio", params, mHandler);
    }

    /**
     * Writes a compressed copy into PATH_OF_UPDATE, under a name of its own (a random UUID). If
     * the copy fails, the original file is returned.
     */
    private File handleImage(File file){
        // Starts as the input so that an IOException during compression returns the original file.
        File f_compress =file;
        try {
            File mDir = new File(AppConfig.PATH_OF_UPDATE);
            if (!mDir.exists())
                mDir.mkdirs();
            // A random UUID name keeps copies from overwriting one another, for example when
            // several photos are compressed for one upload.
            String filename = UUID.randomUUID().toString();
            mImageFactory.compressAndGenImage(file.getAbsolutePath(), AppConfig.PATH_OF_UPDATE+filename+".png", 1000, false);
            f_compress = new File(AppConfig.PATH_OF_UPDATE, filename+".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f_compress;
    }

    /**
     * 完成一项上传任务
     * @param resId 作品数据库ID
     */
    private void finishedOneUpTask(int resId){
        // Called from the upload handler's callbacks only after their identity check passes, so
        // each entry is removed and counted down once.
        uploadResponseHandlers.delete(resId);
        UPDOWN_TASK_SIZE--;
    }

    /**
     * Number of uploads registered and not yet finished or stopped.
     */
    public static int getUploadTaskSize(){
        return UPDOWN_TASK_SIZE;
    }

    /**
     * 停止单个上传任务
     * @param resId 单个任务的音乐数据库资源id
     */
    public static void stopOneUploadTask(int resId){
        // Cancels through the handler and drops the entry at once; a later callback from that
        // handler fails the map check and returns, so no further broadcast or decrement follows.
        JsonHttpResponseHandler tmpHandler = uploadResponseHandlers.get(resId);
        if (tmpHandler != null){
            tmpHandler.sendCancelMessage(); //取消http请求
            uploadResponseHandlers.delete(resId);
            UPDOWN_TASK_SIZE--;
        }
    }

    /**
     * Puts the holder under KEY_LOADSTATUS and broadcasts; each handler reuses one Intent, so
     * every call overwrites the previous extra on it.
     */
    public void update(Intent intent, LoadStatusHolder<RecordEntity> loadStatusHolder){
        intent.putExtra(KEY_LOADSTATUS, loadStatusHolder);
        mService.sendBroadcast(intent);
    }

    /**
     * 下载作品文件
     */
    public void startDownload(RecordEntity recordEntity){
        final int task_id = recordEntity.getDb_id();
        // The target directory is created before the file handler is built.
        FileUtil.MakeDir(AppConfig.RECORDS_PATH);
        // The local name is the last part of the attach path, the same name onSuccess stores as
        // local_name, so the database row points at this file.
        File file = new File(AppConfig.RECORDS_PATH + FileUtil.getFileNameFromPath(recordEntity.getAttach()) );
        // The handler's constructor already broadcasts status 3 before the request is sent.
        HttpDownResponseHandlerFile mHandler = new HttpDownResponseHandlerFile(file, recordEntity);
        downloadResponseHandlers.put(task_id, mHandler);
        DOWNLOAD_TASK_SIZE++;
        // attach is used as a path appended directly to the server host.
        HttpFileUtil.downLoadFile("http://app.music-share.example" + recordEntity.getAttach(), mHandler);
    }

    /**
     * 完成一项下载任务
     * @param resId 作品数据库ID
     */
    private void finishedOneDownTask(int resId){
        // Like finishedOneUpTask, reached only from callbacks that passed the identity check.
        downloadResponseHandlers.delete(resId);
        DOWNLOAD_TASK_SIZE--;
    }

    /**
     * 停止单个下载任务
     * @param resId 单个任务的音乐数据库资源id
     */
    public static void stopOneDownloadTask(int resId){
        // Same cancel-then-drop order as stopOneUploadTask, so later callbacks of this handler
        // return early.
        FileAsyncHttpResponseHandler tmpHandler = downloadResponseHandlers.get(resId);
        if (tmpHandler != null){
            tmpHandler.sendCancelMessage(); //取消http请求
            downloadResponseHandlers.delete(resId);
            DOWNLOAD_TASK_SIZE--;
        }
    }

    /**
     * Number of downloads registered and not yet finished or stopped.
     */
    public static int getDownloadTaskSize(){
        return DOWNLOAD_TASK_SIZE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service cancels every running transfer and resets both counts to zero.
        stopAllUploadTask();
        stopAllDownloadTask();
    }

    /**
     * 停止所有上传任务
     */
    public static void stopAllUploadTask(){
        // Cancels each handler before clearing, since clearing first would lose the references
        // needed to cancel.
        for (int i = 0; i < uploadResponseHandlers.size(); i++){
            JsonHttpResponseHandler tmphandler = uploadResponseHandlers.valueAt(i);
            if (tmphandler != null)
                tmphandler.sendCancelMessage();
        }
        uploadResponseHandlers.clear();
        UPDOWN_TASK_SIZE = 0;
    }

    /**
     * 停止所有下载任务
     */
    public static void stopAllDownloadTask(){
        // Same cancel-then-clear order as stopAllUploadTask.
        for (int i = 0; i < downloadResponseHandlers.size(); i++){
            FileAsyncHttpResponseHandler tmphandler = downloadResponseHandlers.valueAt(i);
            if (tmphandler != null)
                tmphandler.sendCancelMessage();
        }
        downloadResponseHandlers.clear();
        DOWNLOAD_TASK_SIZE = 0;
    }

    /**
     * 音频上传完成后，更新服务器返回的音频信息，保存到本地。
     */
    class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler{

        /**
         * Last percentage broadcast, used to skip repeat progress broadcasts with the same value.
         */
        private int currentPercent = 0;
        private RecordEntity mRecordEntity;
        private LoadStatusHolder<RecordEntity> mLoadStatusHolder;
        /**
         * One intent per handler, reused by every update call for this upload.
         */
        private Intent upIntent = new Intent("broadcast_action_upload_record_progress");
        private Gson mGson;
        private RecordMusicDao mRecordMusicDao;
        /**
         * The audio file that was sent, renamed after success to the name taken from the server's
         * attach path.
         */
        private File localFile;

        HttpUploadResponseHandlerJson(RecordEntity recordEntity, File localFile){
            this.mRecordEntity = recordEntity;
            this.localFile = localFile;
            this.mGson = new Gson();
            this.mRecordMusicDao = new RecordMusicDao(mService);
            // The holder starts as an upload with progress 0 and status 3; later calls set status
            // 1 while running, 2 on success and 4 on failure.
            mLoadStatusHolder = new LoadStatusHolder<RecordEntity>(mRecordEntity);
            mLoadStatusHolder.isDownload = false;
            mLoadStatusHolder.progress = 0;
            mLoadStatusHolder.status = 3;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject content) {
            // Returns at once when this handler has been stopped or replaced for the same id.
            if (uploadResponseHandlers.get(mRecordEntity.getDb_id()) != this) return;
            try {
                Logger.e("已经在解析json", content.toString());
                // The reply must carry a boolean result; a missing key raises JSONException, which
                // is handled as a failure below.
                boolean result = content.getBoolean("result");
                if (result) {
                    JSONObject mJsonObject = content.getJSONObject("data");
                    // Parses the data object with Gson and copies only the listed fields onto the
                    // local entity, so fields such as score and description keep their local
                    // values.
                    RecordEntity entity = mGson.fromJson(mJsonObject.toString(), RecordEntity.class);

                    mRecordEntity.setId(entity.getId());
                    mRecordEntity.setTitle(entity.getTitle());
                    mRecordEntity.setShare(entity.getShare());
                    mRecordEntity.setAttach(entity.getAttach());
                    mRecordEntity.setUser_id(entity.getUser_id());
                    mRecordEntity.setAdd_time(entity.getAdd_time());
                    mRecordEntity.setLike(entity.getLike());
                    mRecordEntity.setComment(entity.getComment());
                    // downloadStatus 2 and the local name from the server's attach path are saved
                    // to the database before the file is renamed to match.
                    mRecordEntity.setDownloadStatus(2);
                    mRecordEntity.setLocal_name(FileUtil.getFileNameFromPath(entity.getAttach()));
                    mRecordMusicDao.updateOneRecordMusic(mRecordEntity);

                    //命名成远程服务器端同样的形式
                    File newFile = new File(localFile.getParent()+"/"+mRecordEntity.getLocal_name());
                    // The file takes the name now stored as local_name, so the row and the file
                    // agree.
                    localFile.renameTo(newFile);

                    mLoadStatusHolder.progress = 100;
                    mLoadStatusHolder.status = 2;
                }else{
                    mLoadStatusHolder.progress = 0;
                    mLoadStatusHolder.status = 4;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadStatusHolder.progress = 0;
                mLoadStatusHolder.status = 4;
            }


            //发送消息
            update(upIntent, mLoadStatusHolder);
            // The final status is broadcast first, then the entry is removed and the count
            // lowered.
            finishedOneUpTask(mRecordEntity.getDb_id());
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Same identity check as onSuccess; this overload is also called directly by
            // startUpload when the audio file is missing.
            if (uploadResponseHandlers.get(mRecordEntity.getDb_id()) != this) return;
            mLoadStatusHolder.progress = 0;
            mLoadStatusHolder.status = 4;
            update(upIntent, mLoadStatusHolder);
            finishedOneUpTask(mRecordEntity.getDb_id());
            Logger.e("上传失败了");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both JSON error overloads route into the string overload so the failure path is in
            // one place.
            onFailure(statusCode, headers, (String) null, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            onFailure(statusCode, headers, (String) null, throwable);
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            // Multiplying by 100L widens to long so large sizes cannot overflow int; for
            // 30,000,000 of 60,000,000 bytes the product 3,000,000,000 fits in long and the result
            // is 50.
            int progress = (int)((bytesWritten*100L)/totalSize);    //注意转型
            // Broadcasts only a positive percent that differs from the last one, so 0 is never
            // sent from here and repeated values are skipped.
            if (progress > 0 && progress != currentPercent){
                currentPercent = progress;
                mLoadStatusHolder.progress = currentPercent;
                mLoadStatusHolder.status = 1;
                update(upIntent, mLoadStatusHolder);
            }
            Logger.e("HttpLoadRecordService", "上传进度值"+progress);
        }

        @Override
        public void onStart() {
            // Announces status 1 at 0 percent when the request begins.
            super.onStart();
            mLoadStatusHolder.progress = 0;
            mLoadStatusHolder.status = 1;
            update(upIntent, mLoadStatusHolder);
        }
    }

    /**
     * 下载歌曲，更新本地数据库
     *
     */
    class HttpDownResponseHandlerFile extends FileAsyncHttpResponseHandler{
        /**
         * Last percentage broadcast, used to skip repeats.
         */
        private int currentPercent = 0;
        private RecordEntity mRecordEntity;
        private LoadStatusHolder<RecordEntity> mLoadStatusHolder;
        /**
         * One intent per handler, reused by every update call for this download.
         */
        private Intent downIntent = new Intent("broadcast_action_download_record_progress");
        private RecordMusicDao mRecordMusicDao;

        public HttpDownResponseHandlerFile(File file, RecordEntity entity) {
            // The library writes the response body into this File.
            super(file);
            this.mRecordEntity = entity;
            this.mRecordMusicDao = new RecordMusicDao(mService);
            mLoadStatusHolder = new LoadStatusHolder<RecordEntity>(mRecordEntity);
            mLoadStatusHolder.isDownload = true;
            mLoadStatusHolder.progress = 0;
            mLoadStatusHolder.status = 3;
            // Broadcasts status 3 as soon as the handler is built, before startDownload registers
            // and sends the request.
            update(downIntent, mLoadStatusHolder);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            // Returns at once when this handler has been stopped or replaced for the same id.
            if (downloadResponseHandlers.get(mRecordEntity.getDb_id()) != this) return;
            mLoadStatusHolder.progress = 0;
            mLoadStatusHolder.status = 4;
            update(downIntent, mLoadStatusHolder);
            finishedOneDownTask(mRecordEntity.getDb_id());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            if (downloadResponseHandlers.get(mRecordEntity.getDb_id()) != this) return;
            // Success is broadcast before the database insert.
            mLoadStatusHolder.progress = 100;
            mLoadStatusHolder.status = 2;
            update(downIntent, mLoadStatusHolder);

            // Download and upload statuses are set to 0 and local_name to the attach-derived name
            // also used for the target file in startDownload, then the row is inserted.
            mRecordEntity.setDownloadStatus(0);
            mRecordEntity.setUploadStatus(0);
            mRecordEntity.setLocal_name(FileUtil.getFileNameFromPath(mRecordEntity.getAttach()));

            mRecordMusicDao.insertOneRecordMusic(mRecordEntity);
            finishedOneDownTask(mRecordEntity.getDb_id());
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            // Same long arithmetic and change-only broadcast as the upload handler's onProgress.
            int progress = (int)((bytesWritten*100L)/totalSize);    //注意转型
            if (progress > 0 && progress != currentPercent){
                currentPercent = progress;
                mLoadStatusHolder.progress = currentPercent;
                mLoadStatusHolder.status = 1;
                update(downIntent, mLoadStatusHolder);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            mLoadStatusHolder.progress = 0;
            mLoadStatusHolder.status = 1;
            update(downIntent, mLoadStatusHolder);
        }
    }
}
