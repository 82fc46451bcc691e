/*
 * Refreshes the music and movie databases in the background. It downloads data files over FTP into
 * a temporary folder, parses songs, singers and movies from them, fills backup databases and
 * renames the new database files over the live ones. Constant.UPDATE_DB_STATUS_IS_UPDATING is set
 * in onPreExecute and cleared in onPostExecute. Runs that are not automatic report each stage
 * through a pull-down-refresh broadcast carrying one of the UPDATE_DB_ codes. On success
 * onPostExecute shows a toast, broadcasts a success intent and starts UpdateService.
 */
package com.lorrimex.android.kone.async;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.dao.localmovie.BackupMovieDao;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.dao.music.AddKoneDBDao;
import com.lorrimex.android.kone.dao.music.BackupMusicDao;
import com.lorrimex.android.kone.dao.music.ClassifyMusicDao;
import com.lorrimex.android.kone.dao.music.SingerMusicDao;
import com.lorrimex.android.kone.dao.music.SongMusicDao;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.FTPHelper;
import com.lorrimex.android.kone.util.KoneUtil;
import com.lorrimex.android.kone.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateDataTask extends AsyncTask<String, Integer, Boolean> {
    private AddKoneDBDao dataBaseHelper;
    private Context mContext;
    /**
     * Both FTP helpers target the same host with different logins; the second one is used only to
     * fetch topsinger.dat when the first account lacks it.
     */
    private FTPHelper mFtpHelper = new FTPHelper(AppConfig.FTP_URL,
            AppConfig.FTP_USERNAME, AppConfig.FTP_PASSWORD);

    private FTPHelper _OtherFTPHelper = new FTPHelper(AppConfig.FTP_URL,
            "FTP_USER", "FTP_PASSWORD");
    /**
     * True for automatic runs, which send none of the stage broadcasts.
     */
    private boolean isAuto;
    private LocalMovieDao _LocalMovieDao;
    /**
     * Stage codes put in the downProcess extra: load finished, import finished, load error and
     * import error.
     */
    public static final int UPDATE_DB_LOADSQL_FINISH = 1;
    public static final int UPDATE_DB_IMPORTSQL_FINISH = 2;
    public static final int UPDATE_DB_LOAD_ERROR = 3;
    public static final int UPDATE_DB_IMPORT_ERROR = 4;
    private SongMusicDao _SongMusicDao;
    private SingerMusicDao _SingerMusicDao;
    private ClassifyMusicDao _ClassifyMusicDao;

    public UpdateDataTask(Context mContext, boolean isAuto) {
        super();
        this.mContext = mContext;
        this.isAuto = isAuto;
    }

    @Override
    protected void onPreExecute() {
        Constant.UPDATE_DB_STATUS_IS_UPDATING = true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        List singerEntities = null;
        List newsongEntities = null;
        boolean isSuccess = true;
        try {
            // Whether topsinger.dat is on the main account picks the server layout. Without it,
            // the song list name follows AppConfig.IS_SINGLE and topsinger.dat comes from the
            // second account. With it, all four files, including song.cluster, come from the main
            // account.
            boolean result = mFtpHelper.HaveTopsinger("topsinger.dat");

            if (!result) {
                if (AppConfig.IS_SINGLE) {
                    mFtpHelper.directDownloadFileForStrict(new String[]{
                            "song.dat", "singer.dat", "kone.sql"}, AppConfig.TEMP_DB_PATH);
                    _OtherFTPHelper.IndirectDownloadFileForStrict(
                            new String[]{"topsinger.dat"}, AppConfig.TEMP_DB_PATH);
                } else {
                    mFtpHelper.directDownloadFileForStrict(new String[]{
                            "song.cluster", "singer.dat", "kone.sql"},
                            AppConfig.TEMP_DB_PATH);
                    _OtherFTPHelper.IndirectDownloadFileForStrict(
                            new String[]{"topsinger.dat"}, AppConfig.TEMP_DB_PATH);
                }
                Logger.e("UpdateDataTask", "老版本NFS下载地址");
            } else if (result) {
                mFtpHelper.directDownloadFileForStrict(new String[]{
                        "song.cluster", "singer.dat", "kone.sql",
                        "topsinger.dat"}, AppConfig.TEMP_DB_PATH);
                Logger.e("UpdateDataTask", "新版本NFS下载地址");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        // For manual runs the download outcome is broadcast before the import starts, so the
        // screen can show progress between the two stages.
        if (!isAuto) {
            if (isSuccess) {
                sendBroadCast(UPDATE_DB_LOADSQL_FINISH);
                Logger.e("UpdateDataTask", "下载失败");
            } else {
                sendBroadCast(UPDATE_DB_LOAD_ERROR);
                Logger.e("UpdateDataTask", "下载成功");
            }
        }

        if (isSuccess) {
            try {

                // The song file name must match the one downloaded for this layout;
                // analysesTextForSongData reads it from TEMP_DB_PATH.
                if (AppConfig.IS_SINGLE) {
                    newsongEntities = new ArrayList<>();
                    newsongEntities = KoneUtil.analysesTextForSongData(
                            AppConfig.TEMP_DB_PATH + "song.dat", true);
                } else {
                    newsongEntities = new ArrayList<>();
                    newsongEntities = KoneUtil.analysesTextForSongData(
                            AppConfig.TEMP_DB_PATH + "song.cluster", true);
                }
                Logger.e("UpdateDataTask", "解析歌曲的数量是" + newsongEntities.size());
                singerEntities = KoneUtil
                        .analysesTextForSingerData(AppConfig.TEMP_DB_PATH
                                + "singer.dat");
                Logger.e("UpdateDataTask", "解析歌手的数量是" + singerEntities.size());

                // Backup tables are cleared and refilled in a fixed order: all five tables
                // emptied, then singers, songs and finally the statements in kone.sql. The finally
                // block closes the backup database even when a step throws.
                BackupMusicDao bac = new BackupMusicDao(mContext);
                try {
                    bac.deleteAllBackupSongs();
                    bac.deletleAllBackupSinger();
                    bac.deletleAllBackupLanguageClass();
                    bac.deletleAllBackupSingerClass();
                    bac.deletleAllBackupSongClass();
                    bac.saveBackupSingerFormList(singerEntities);
                    bac.saveBackupSongsFromList(newsongEntities);
                    bac.insertBackupDBDataFromSQLFile(AppConfig.TEMP_DB_PATH,
                            "kone.sql");
                } finally {
                    bac.closeBackupDB();
                }
                Logger.e("UpdateDataTask", "歌曲     备份db生成完成");
                // Renames kone_db_new.db over kone_db.db; renameTo reports failure by returning
                // false rather than throwing, and that result becomes the task outcome.
                File newnamedb = mContext
                        .getDatabasePath("kone_db.db");
                File oldnamedb = mContext
                        .getDatabasePath("kone_db_new.db");
                isSuccess = oldnamedb.renameTo(newnamedb);
                if (!isSuccess) {
                    Logger.e("UpdateDataTask", "歌曲  重命名成功！");
                } else {
                    // Only a successful rename records the update and db-changed times in the
                    // kone_config preferences and sets AppConfig.IS_HAS_TYPE.
                    SharedPreferences settings = mContext
                            .getSharedPreferences("kone_config", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("pre_update_time", System.currentTimeMillis());
                    editor.putLong("pre_db_changed", System.currentTimeMillis());
                    editor.commit();
                    AppConfig.IS_HAS_TYPE = true;
                }
                _SongMusicDao = new SongMusicDao(mContext);
                _SongMusicDao.close();
                Logger.e("UpdateDataTask", "歌曲重名完成");

                // Movies are parsed from the same song file chosen by AppConfig.IS_SINGLE for the
                // song import.
                List movieList = new ArrayList<>();
                if (AppConfig.IS_SINGLE) {
                    movieList = KoneUtil
                            .analysesTextForMovieData(AppConfig.TEMP_DB_PATH
                                    + "song.dat");
                } else {
                    movieList = KoneUtil
                            .analysesTextForMovieData(AppConfig.TEMP_DB_PATH
                                    + "song.cluster");
                }
                Logger.e("UpdateDataTask", "电影数量" + movieList.size());
                // With at least one movie, the backup movie database is rebuilt and renamed over
                // kone_movie.db; a failed rename there only skips the log and leaves isSuccess
                // unchanged. With none, the live movie table is emptied instead.
                if (movieList.size() > 0) {
                    BackupMovieDao backup = new BackupMovieDao(mContext);
                    try {
                        backup.deletleAllBackupLocalMovie();
                        backup.saveLocalBackupMovieFormList(movieList);
                    } finally {
                        backup.closeBackupDB();
                    }
                    Logger.e("UpdateDataTask", "电影  备份db完成");
                    File del1 = mContext
                            .getDatabasePath("kone_movie.db");
                    File old1 = mContext
                            .getDatabasePath("kone_movie_new.db");
                    if (old1.renameTo(del1)) {
                        Logger.e("UpdateDataTask", "电影   重命名成功！");
                    }
                } else {
                    _LocalMovieDao = new LocalMovieDao(mContext);
                    _LocalMovieDao.deletleAllLocalMovie();
                    _LocalMovieDao.close();
                }
                _LocalMovieDao = new LocalMovieDao(mContext);
                _LocalMovieDao.close();
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }

            if (!isAuto) {
                if (isSuccess) {
                    sendBroadCast(UPDATE_DB_IMPORTSQL_FINISH);
                } else {
                    sendBroadCast(UPDATE_DB_IMPORT_ERROR);
                }
            }
        }
        Logger.e("UpdateDataTask", "已经删除下载的文件");

        // The result goes to onPostExecute on the UI thread, which picks the success or failure
        // path.
        return isSuccess;
    }

    @Override
    protected void onProgressUpdate(Integer... integers) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On success the flag and broadcast let other screens know the music database changed
        // before UpdateService starts its sync.
        if (result) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.update_music_db_success));
            Constant.UPDATE_MUSIC_DB_SUCCESS = true;
            Intent svr_intent = new Intent("com.ycsoft.kone.update_music_db_success_date");
            mContext.sendBroadcast(svr_intent);
            Intent intent = new Intent(mContext, UpdateService.class);
            intent.putExtra("update", 4100);
            intent.putExtra("syncType", 4);
            mContext.startService(intent);
        } else {
            Constant.UPDATE_MUSIC_DB_SUCCESS = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.update_music_db_failure));
        }
        // Cleared last, after either branch, so the updating flag stays set through the toast, the
        // broadcast and the service start.
        Constant.UPDATE_DB_STATUS_IS_UPDATING = false;
    }

    /**
     * The stage code travels in the downProcess extra of a fixed action that the receivers filter
     * on.
     */
    private void sendBroadCast(int downLoadSQLProcess) {
        Intent intent = new Intent("com.ycsoft.kone.update_music_db_pull_down_refresh");
        intent.putExtra("downProcess", downLoadSQLProcess);
        mContext.sendBroadcast(intent);
    }

}
