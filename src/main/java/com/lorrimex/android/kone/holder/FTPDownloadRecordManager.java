/*
 * Runs FTP downloads of recordings, one task per list position, on a shared executor and reports
 * each task's state to a Handler as WHAT_DOWNLOAD_STATUS messages carrying a DownloadStatusHolder.
 * startDownload stores the entity under its position, builds a DownloadTask (which reads that
 * entity back and posts WAITING) and submits it. run then posts DOWNLOADING and progress, and
 * finally FINISH or FAILED. A successful download is saved to the database through RecordMusicDao,
 * with score and title parsed from the entity's name. The two SparseArrays and the static task
 * count change only under a lock on the class object.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.ThreadPoolFactory;
import com.lorrimex.android.kone.dao.kfriend.RecordMusicDao;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.kfriend.VODRecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.FTPHelper;
import com.lorrimex.android.kone.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;

public class FTPDownloadRecordManager {

    //下载的进度报告Handler
    private Handler mHandler;
    //上下文对象
    private Context mContext;
    //当前下载任务数量
    private static int TASK_SIZE = 0;
    //当前下载任务
    private SparseArray<VODRecordEntity> downloadRecords = new SparseArray<VODRecordEntity>();
    //当前正在执行的任务
    private SparseArray<Runnable> mTasks = new SparseArray<Runnable>();
    //线程池
    private ExecutorService mExecutorService = ThreadPoolFactory.getDownloadInstance();

    /**
     * Message.what carried by every status update the tasks send to mHandler.
     */
    public final static int WHAT_DOWNLOAD_STATUS = 0x65;
    //下载的状态状态
    public final static int DOWNLOAD_STATE_NORMAL = 0;
    public final static int DOWNLOAD_STATE_DOWNLOADING = 1;
    public final static int DOWNLOAD_STATE_FINISH = 2;
    public final static int DOWNLOAD_STATE_WAITING = 3;
    public final static int DOWNLOAD_STATE_FAILED = 4;


    /**
     * Payload of each status message. A task fills and sends the same holder instance every time,
     * so reading it later gives the most recent values.
     */
    public class DownloadStatusHolder implements Serializable{
        public int position;
        public int status;
        public int progress;
    }


    /**
     * The context is used later by tasks to open RecordMusicDao and to read the user from
     * AboutPreferences.
     */
    public FTPDownloadRecordManager(Context pContext) {
        this.mContext = pContext;
    }

    /**
     * 设置Handler
     * @param pHandler
     */
    public void setHandler(Handler pHandler) {
        // Must be set before startDownload, because a DownloadTask posts its WAITING message
        // through this Handler from its constructor.
        mHandler = pHandler;
    }

    /**
     * 开启下载任务
     */
    public void startDownload(int pPosition, VODRecordEntity pVODRecordEntity) {
        // The same class-object lock is taken by both stop methods and by each task's final block,
        // so the arrays and the static count change together.
        synchronized (FTPDownloadRecordManager.class) {
            // Put before the task is built, because the DownloadTask constructor reads the entity
            // back from downloadRecords.
            downloadRecords.put(pPosition, pVODRecordEntity);
            DownloadTask downloadTask = new DownloadTask(pPosition);
            mTasks.put(pPosition, downloadTask);
            TASK_SIZE++;
            mExecutorService.submit(downloadTask);
        }
    }

    /**
     * 取消指定任务
     * @param pPosition
     */
    public void stopOneTask(int pPosition) {
        synchronized (FTPDownloadRecordManager.class) {
        // Only the task still held for this position is flagged. Its entries and count are removed
        // here, so when its own final block runs, mTasks no longer holds it and the count is not
        // lowered twice.
        DownloadTask downloadTask = (DownloadTask) mTasks.get(pPosition);
        if (downloadTask != null) {
            downloadTask.stopTask();
            mTasks.delete(pPosition);
            downloadRecords.delete(pPosition);
            TASK_SIZE--;
        }
        }
    }

    /**
     * 取消所有任务
     */
    public void stopAllTask() {
        // Tasks are flagged, not interrupted. Queued ones still run, send DOWNLOADING and skip the
        // download.
        synchronized (FTPDownloadRecordManager.class) {
        for (int i = 0; i < mTasks.size(); i++) {
            DownloadTask downloadTask = (DownloadTask) mTasks.valueAt(i);
            if (downloadTask != null) {
                downloadTask.stopTask();
            }
        }
        // After the clear, each flagged task's identity check in run finds nothing for its
        // position, so the count reset to zero here is not lowered again.
        mTasks.clear();
        downloadRecords.clear();
        TASK_SIZE = 0;
        }
    }

    /**
     * Reads the static count without taking the class lock.
     */
    public static int getDownloadTaskSize() {
        return TASK_SIZE;
    }

    class DownloadTask implements Runnable {

        private int position;
        /**
         * Volatile because stopTask sets it from the caller's thread, while run and the progress
         * listener read it on the thread running the task.
         */
        private volatile boolean isWorking = false;
        private VODRecordEntity mVODRecordEntity;
        /**
         * Starts true and is cleared when both download attempts throw or when the database insert
         * fails; it decides between FINISH and FAILED.
         */
        private boolean result = true;
        private FTPHelper ftpHelper;
        private DownloadStatusHolder mDownloadStatusHolder;

        /**
         * Runs on the caller's thread inside startDownload's lock. It creates a separate FTPHelper
         * for this task, connected to UDPClient.ADDRESS, and posts WAITING with progress 0.
         */
        public DownloadTask(int pPosition) {
            isWorking = true;
            position = pPosition;
            ftpHelper = new FTPHelper(UDPClient.ADDRESS, AppConfig.FTP_USERNAME, AppConfig.FTP_PASSWORD);
            ftpHelper.setProcessListener(processListener);
            mVODRecordEntity = downloadRecords.get(pPosition);
            //发送初始化Holder
            mDownloadStatusHolder = new DownloadStatusHolder();
            mDownloadStatusHolder.position = pPosition;
            mDownloadStatusHolder.progress = 0;
            mDownloadStatusHolder.status = DOWNLOAD_STATE_WAITING;
            update(mDownloadStatusHolder);
        }

        public void update(DownloadStatusHolder pDownloadStatusHolder) {
            // The message is obtained from mHandler, so sendToTarget delivers it on that Handler's
            // thread.
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_DOWNLOAD_STATUS;
            msg.obj = pDownloadStatusHolder;
            msg.sendToTarget();
        }

        /**
         * Only sets the flag. run checks it once, before downloading; the progress listener checks
         * it on every callback.
         */
        public void stopTask() {
            isWorking = false;
        }

        /**
         * The DOWNLOADING message is sent even for a stopped task.
         */
        @Override
        public void run() {
            //发送开始下载Holder
            mDownloadStatusHolder.position = position;
            mDownloadStatusHolder.progress = 0;
            mDownloadStatusHolder.status = DOWNLOAD_STATE_DOWNLOADING;
            update(mDownloadStatusHolder);
            //开始下载
            if (isWorking) {
                //下载文件名重命名，防止出现重名文件
                String downFileName = System.currentTimeMillis() + ".mp3";
                // The local file is named after the current time in milliseconds plus .mp3. The
                // remote file is tried first as the singer value plus _000.mp3.
                try {
                    ftpHelper.downloadSingleFileHaveProgress(mVODRecordEntity.getSinger() + "_000.mp3",
                            AppConfig.RECORDS_PATH, downFileName);
                } catch (Exception e) {
                    // Any exception from the first attempt falls back to the remote name without
                    // the _000 suffix, saved under the same local name.
                    try {
                        ftpHelper.downloadSingleFileHaveProgress(mVODRecordEntity.getSinger() + ".mp3",
                                AppConfig.RECORDS_PATH, downFileName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Both attempts failed, so no database row is written and FAILED is sent.
                        result = false;
                    }
                }
                if (result) {
                    //录音下载完成后将录音信息保存到数据库中
                    RecordMusicDao pRecordMusicDao = new RecordMusicDao(mContext);
                    mVODRecordEntity.setStoreName(downFileName);
                    // Sets the entity's download status to 2, the same number as
                    // DOWNLOAD_STATE_FINISH.
                    mVODRecordEntity.setDownloadStatus(2);
                    //获取歌曲得分
                    String score = getScore(mVODRecordEntity.getName());
                    // The millisecond count is a 13-digit string for current times; keeping the
                    // first 10 digits drops the last three, which gives whole seconds.
                    String timestamp = Long.toString(System.currentTimeMillis());
                    timestamp = timestamp.substring(0, 10);
                    RecordEntity recordEntity = new RecordEntity();
                    // The stored user supplies the row's user id, nickname and avatar.
                    UserEntity userEntity = AboutPreferences.getUser(mContext);
                    recordEntity.setScore(score);
                    recordEntity.setAdd_time(timestamp);
                    recordEntity.setUser_id(userEntity.getUserId());
                    recordEntity.setLocal_name(mVODRecordEntity.getStoreName());
                    recordEntity.setTitle(getRecordName(mVODRecordEntity.getName()));
                    recordEntity.setNickname(userEntity.getNickname());
                    recordEntity.setDownloadStatus(0);
                    recordEntity.setUploadStatus(0);
                    recordEntity.setAvatar(userEntity.getPhoto());
                    // A negative id counts as a failed insert. The downloaded file is deleted, and
                    // the task reports FAILED.
                    long songid = pRecordMusicDao.insertOneRecordMusic(recordEntity);
                    if (songid < 0) {
                        result = false;
                        FileUtil.deleteFile(new File(AppConfig.RECORDS_PATH + downFileName));
                    }
                }

                if (result) {
                    mDownloadStatusHolder.position = position;
                    mDownloadStatusHolder.progress = 100 ;
                    mDownloadStatusHolder.status = DOWNLOAD_STATE_FINISH;
                    update(mDownloadStatusHolder);
                } else {
                    //下载失败
                    mDownloadStatusHolder.position = position;
                    // Failure is reported with progress 100, the same as success.
                    mDownloadStatusHolder.progress = 100;
                    mDownloadStatusHolder.status = DOWNLOAD_STATE_FAILED;
                    update(mDownloadStatusHolder);
                }
            }
            // Runs for finished, failed and skipped tasks alike, removing the position's entries
            // and lowering the count while this task is still the one held for its position.
            synchronized (FTPDownloadRecordManager.class) {
                if (mTasks.get(position) == this) {
                    mTasks.delete(position);
                    downloadRecords.delete(position);
                    TASK_SIZE--;
                }
            }
        }

        private FTPHelper.ProcessListener processListener = new FTPHelper.ProcessListener() {

            @Override
            public void onProgress(int progress) {
                mDownloadStatusHolder.position = position;
                mDownloadStatusHolder.progress = progress;
                // After stopTask, the next callback reports FAILED with the current progress and
                // calls ftpHelper.setWorking(false).
                if (isWorking) {
                    mDownloadStatusHolder.status = DOWNLOAD_STATE_DOWNLOADING;
                    update(mDownloadStatusHolder);
                } else {
                    mDownloadStatusHolder.status = DOWNLOAD_STATE_FAILED;
                    update(mDownloadStatusHolder);
                    //出错将ftp走到出错代码
                    ftpHelper.setWorking(false);
                }

            }

            // Error codes are not handled here; run decides failure only from thrown exceptions.
            @Override
            public void onError(int errorCode) {

            }
        };
        /**
         * The title is the trimmed name after the first "分)" marker. For example, "(95分)Song"
         * gives "Song". Without the marker, the whole trimmed name is kept.
         */
        private String getRecordName(String pName) {
            String result = pName.trim();
            int index = result.indexOf("分)");
            if (index != -1) {
                result = result.substring(index + 2);
            }
            return result;
        }
    }
    /**
     * The score is the text between the first character and the "分)" marker. For "(95分)Song" the
     * index is 3, and substring(1, 3) gives "95". The first character is skipped whatever it is.
     * Without the marker the score is "0".
     */
    private String getScore(String pName) {
        String result = "0";
        pName = pName.trim();
        int index = pName.indexOf("分)");
        if (index != -1) {
            result = pName.substring(1, index);
        }
        return result;
    }
}
