// Stand-in for Qiniu's com.qiniu.android.storage.UploadManager. The served SDK (qiniu-android-sdk 7.3.15) has these
// members, but `new UploadManager()` finds its upload host by asking https://uc.qbox.me, so it cannot be pointed at a
// local server. This one does a multipart form POST (fields token, key, params, file) of the data or file to the URL in
// the system property "kone.qiniu.upload" (default http://upload.qiniu.example/) on a background thread, and reports
// progress and the answer (status, JSON body) on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public final class UploadManager {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public UploadManager() {
	}

	public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
		upload(data, null, key, token, completionHandler, options);
	}

	public void put(String filePath, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
		upload(null, new File(filePath), key, token, completionHandler, options);
	}

	/**
	 * Unlike the Qiniu SDK, which reports an invalid argument to the handler without sending
	 * anything when the token or the data is missing, this stub posts whatever it is given.
	 */
	private void upload(final byte[] data, final File file, final String key, final String token,
			final UpCompletionHandler completionHandler, final UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject json = null;
				try {
					String[] answer = post(data, file, key, token, options);
					int status = Integer.parseInt(answer[0]);
					String body = answer[1];
					try {
						json = body.length() > 0 ? new JSONObject(body) : null;
					} catch (Exception e) {
						json = null;
					}
					String error = null;
					if (status != 200) {
						error = json != null && json.has("error") ? json.optString("error") : body;
					}
					info = new ResponseInfo(status, error);
				} catch (CancelledException e) {
					info = new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
				} catch (IOException e) {
					info = new ResponseInfo(ResponseInfo.NetworkError, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject response = json;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						completionHandler.complete(key, result, response);
					}
				});
			}
		}).start();
	}

	/** returns {status, body} */
	private static String[] post(byte[] data, File file, final String key, String token, UploadOptions options) throws IOException {
		String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
		StringBuilder head = new StringBuilder();
		appendField(head, boundary, "token", token);
		if (key != null) {
			appendField(head, boundary, "key", key);
		}
		// options.checkCrc is ignored here. The Qiniu SDK instead adds a crc32 field computed from
		// the data when checkCrc is set.
		if (options != null && options.params != null) {
			for (Map.Entry<String, String> e : options.params.entrySet()) {
				appendField(head, boundary, e.getKey(), e.getValue());
			}
		}
		String fileName = file != null ? file.getName() : (key != null ? key : "?");
		String mime = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
		head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n")
				.append("Content-Type: ").append(mime).append("\r\n\r\n");
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		long size = data != null ? data.length : file.length();
		InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(file);
		final UpProgressHandler progress = options != null ? options.progressHandler : null;
		UpCancellationSignal cancel = options != null ? options.cancellationSignal : null;

		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("kone.qiniu.upload", "http://upload.qiniu.example/")).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode((int) (headBytes.length + size + tailBytes.length));
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (cancel != null && cancel.isCancelled()) {
					throw new CancelledException();
				}
				out.write(buffer, 0, n);
				sent += n;
				if (progress != null) {
					final double percent = size > 0 ? (double) sent / size : 1.0;
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							progress.progress(key, percent);
						}
					});
				}
			}
			out.write(tailBytes);
			out.close();
			int status = conn.getResponseCode();
			InputStream answer = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (answer != null) {
				while ((n = answer.read(buffer)) > 0) {
					body.write(buffer, 0, n);
				}
				answer.close();
			}
			return new String[]{String.valueOf(status), body.toString("UTF-8")};
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	private static void appendField(StringBuilder sb, String boundary, String name, String value) {
		sb.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
				.append(value).append("\r\n");
	}

	private static class CancelledException extends IOException {
	}
}
