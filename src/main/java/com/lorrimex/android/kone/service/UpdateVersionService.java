/*
 * Downloads an APK from the URL in the start intent, shows its progress in a notification, then
 * opens the system package installer on the saved file. onCreate posts the notification with a
 * custom layout, and onStart checks external storage and the "apkUrl" extra before running a
 * DownloadUpdateFilesTask on a thread pool. The task streams the response to a fixed path and
 * publishes whole-percent progress, which onProgressUpdate writes into the notification's
 * RemoteViews. isWorking is shared by the service and the task: onDestroy clears it, which ends
 * the copy loop and makes onPostExecute skip both the installer and the error toast.
 */
package com.lorrimex.android.kone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.ThreadPoolFactory;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自限下载升级程序
 * 
 */
public class UpdateVersionService extends Service {

	// 通知栏
	public static final int INIT_UPDATE_NOTIFY = 10011;
	private NotificationManager updateNotifMg;
	private Notification updateNotify;
	public Resources res;
	/**
	 * Cleared only in onDestroy. The download loop and onPostExecute read it to stop early.
	 */
	private boolean isWorking = true;
	private DownloadUpdateFilesTask dufTask;

	@Override
	public void onCreate() {
		// 状态提示条
		updateNotifMg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A single Notification is built through its public fields and reused. Each progress step
		// re-posts it under INIT_UPDATE_NOTIFY, which replaces the shown one.
		updateNotify = new Notification();
		updateNotify.contentView = new RemoteViews(getPackageName(),
				R.layout.download_self_apk_notification);
		updateNotify.icon = R.drawable.kone;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		updateNotify.contentIntent = contentIntent;
		updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
		super.onCreate();
		res = getResources();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 判断当前sd卡状态，如果不正常就返回
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			stopSelf();
			return;
		}
		if (null == intent) {
			stopSelf();
			return;
		}
		String apkUrl = intent.getStringExtra("apkUrl");
		// An empty URL stops the service without starting a download.
		if (apkUrl.equals("")) {
			stopSelf();
			return;
		}
		// 如果下载没开启
		if (null != dufTask) {
			// An AsyncTask runs only once, so a PENDING or FINISHED task is dropped and replaced.
			// A RUNNING task is kept, so starting the service again during a download does not
			// begin a second one.
			if (AsyncTask.Status.PENDING.name().equals(
					dufTask.getStatus().name())
					|| AsyncTask.Status.FINISHED.name().equals(
							dufTask.getStatus().name())) {
				dufTask.cancel(true);
				dufTask = null;
			}
		}
		if (null == dufTask) {
			dufTask = new DownloadUpdateFilesTask();
		}

		// At this point dufTask is either a fresh PENDING task or the RUNNING one that was kept,
		// so only the fresh one gets executed.
		if (!AsyncTask.Status.RUNNING.name()
				.equals(dufTask.getStatus().name())) {
			dufTask.executeOnExecutor(ThreadPoolFactory.getPriorInstance(),
					apkUrl);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The background loop sees this after its next read and stops writing. onPostExecute then
		// returns before launching anything.
		isWorking = false;
		if (null != updateNotifMg)
			updateNotifMg.cancelAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class DownloadUpdateFilesTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			File resultFile = null;
			HttpURLConnection conn = null;
			InputStream ips = null;
			FileOutputStream ops = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url
						.openConnection();
				// This is -1 when the server gives no length. In that case nothing is written,
				// null is returned and the error toast is shown.
				int fileTotalSize = conn.getContentLength();// 获取文件大小
				ips = conn.getInputStream();

				if (fileTotalSize != -1) {
					FileUtil.MakeDir(AppConfig.DOWNLOAD_APP_PATH);
					ops = new FileOutputStream(
							AppConfig.DOWNLOAD_APP_FILE_PATH);
					byte[] buffer = new byte[10 * 1024];// 缓冲池也弄个大的
					int len;
					int totalLen = 0;
					int temPercent = 0, percent = 0;
					// isWorking is checked after each read, so stopping leaves a partial file at
					// the download path.
					while ((len = ips.read(buffer)) != -1 && isWorking) {
						ops.write(buffer, 0, len);
						totalLen += len;
						// Widening to long keeps totalLen * 100 from overflowing int on files over
						// about 21 MB. For example, 3,000,000 of 12,000,000 bytes gives 25.
						percent = (int) ((long) totalLen * 100 / fileTotalSize);
						// Progress is published only when the integer percent changes, which
						// limits it to about 100 updates. 0 is skipped because onPreExecute
						// already shows 0%.
						if (percent > 0 && percent != temPercent) {// 避免频繁刷新
							publishProgress(percent);
							temPercent = percent;
						}
					}
					ops.flush();
					ops.close();
					File f = new File(AppConfig.DOWNLOAD_APP_FILE_PATH);
					resultFile = f;
				}
				ips.close();
			} catch (Exception e) {
				// Any failure leaves resultFile null, which onPostExecute reports as an update
				// error.
				e.printStackTrace();
			} finally {
				// Streams and the connection are released on both the success path and the
				// exception path.
				closeQuietly(ops);
				closeQuietly(ips);
				if (null != conn) {
					conn.disconnect();
				}
			}
			return resultFile;
		}

		private void closeQuietly(Closeable c) {
			if (null == c) {
				return;
			}
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 更新程序下载notify
			updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar,
					100, values[0], false);
			updateNotify.contentView.setTextViewText(R.id.percent_tv,
					values[0] + "%");
			updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
		}

		@Override
		protected void onPreExecute() {
			updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar,
					100, 0, false);
			updateNotify.contentView.setTextViewText(R.id.percent_tv, "0%");
			updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
		}

		@Override
		protected void onPostExecute(File result) {
			// The notification is removed before isWorking is checked, so it goes away whether the
			// download succeeded, failed or was stopped.
			updateNotifMg.cancelAll();
			if (!isWorking) {
				return;
			}
			if (null != result && result.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(result);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent); // 利用隐式lIntent启动安装界面
				// The service stops itself only after launching the installer. On failure it keeps
				// running after the toast.
				stopSelf();
			} else {
				ToastUtil.showToastAndCancel(UpdateVersionService.this,
						res.getString(R.string.app_client_update_error));
			}
		}
	}
}
