/*
 * Builds the request body by hand: one part per entry of param, then optionally the file header,
 * the file bytes and a CRLF, then the closing boundary. The exact byte count is computed before
 * anything is written, because the connection runs in fixed-length streaming mode. Progress and
 * outcome go through the instance's listener: code 1 for success, 2 for a missing file and 3 for
 * any HTTP or I/O failure. uploadFile checks the path and starts a thread, while toUploadFile does
 * the work synchronously and is reused by subclasses.
 */
package com.lorrimex.android.kone.util;

import com.lorrimex.android.kone.Listener.OnUploadProcessListener;
import com.lorrimex.android.kone.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data把文件和表单字段POST到包房的HTTP服务（:8080），在新线程里执行，
 * 通过OnUploadProcessListener回报大小、进度和结果（回调在上传线程里）。
 */
public class UploadUtil {
    private static final int UPLOAD_SUCCESS_CODE = 1;
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";
    private static final int TIME_OUT = 10 * 1000;

    /**
     * Instance for the base class only; each subclass keeps its own static instance and so its own
     * listener.
     */
    private static UploadUtil uploadUtil;
    /**
     * Held per instance; set it before starting an upload, since without it progress and results
     * are dropped.
     */
    private OnUploadProcessListener onUploadProcessListener;

    protected UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * @param filePath   本地文件
     * @param fileKey    文件的表单字段名
     * @param requestURL 上传地址
     * @param param      其它表单字段
     */
    public void uploadFile(String filePath, final String fileKey, final String requestURL, final Map<String, ?> param) {
        final File file = filePath == null ? null : new File(filePath);
        // A null or missing path reports code 2 synchronously on the caller's thread and starts no
        // thread.
        if (file == null || !file.exists()) {
            sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(file, fileKey, requestURL, param);
            }
        }).start();
    }

    /**
     * 同步执行上传；file为null时只提交表单字段
     */
    protected void toUploadFile(File file, String fileKey, String requestURL, Map<String, ?> param) {
        // A random UUID as the boundary is practically never found inside the field values or the
        // file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            StringBuilder sb = new StringBuilder();
            if (param != null) {
                for (Map.Entry<String, ?> entry : param.entrySet()) {
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                    sb.append(LINE_END);
                    // Values go through StringBuilder.append(Object), so a null value is sent as
                    // the text "null".
                    sb.append(entry.getValue()).append(LINE_END);
                }
            }
            StringBuilder head = new StringBuilder();
            if (file != null) {
                head.append(PREFIX).append(boundary).append(LINE_END);
                head.append("Content-Disposition: form-data; name=\"").append(fileKey)
                        .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                head.append("Content-Type: application/octet-stream").append(LINE_END);
                head.append(LINE_END);
            }
            byte[] paramBytes = sb.toString().getBytes(CHARSET);
            byte[] headBytes = head.toString().getBytes(CHARSET);
            // Must equal the bytes written below exactly. Example: no params and no file give "--"
            // + a 36-character UUID + "--" + CRLF = 42 bytes; a file adds its header, its length
            // and 2 bytes for the trailing CRLF.
            long total = paramBytes.length + headBytes.length
                    + (PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET).length;
            if (file != null) {
                total += file.length() + LINE_END.getBytes(CHARSET).length;
            }
            // With a fixed length, the body streams out without first being buffered in memory.
            conn.setFixedLengthStreamingMode(total);
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(paramBytes);

            if (file != null) {
                dos.write(headBytes);

                if (onUploadProcessListener != null) {
                    // Sends the total first, then the running count after each chunk of up to 4096
                    // bytes; a 10000-byte file reports 4096, 8192, 10000.
                    onUploadProcessListener.initUpload((int) file.length());
                }
                InputStream is = new FileInputStream(file);
                try {
                    byte[] bytes = new byte[4096];
                    int len;
                    int curLen = 0;
                    while ((len = is.read(bytes)) != -1) {
                        curLen += len;
                        dos.write(bytes, 0, len);
                        if (onUploadProcessListener != null) {
                            onUploadProcessListener.onUploadProcess(curLen);
                        }
                    }
                } finally {
                    is.close();
                }
                // This CRLF ends the file part before the closing boundary, which carries a
                // trailing "--".
                dos.write(LINE_END.getBytes(CHARSET));
            }
            dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            dos.flush();

            // Reading the status code completes the request and waits for the server's reply,
            // bounded by TIME_OUT.
            int res = conn.getResponseCode();
            Logger.e("UploadUtil", "response code:" + res);
            // Only 200 counts as success; the response body is read in full and handed to the
            // listener as UTF-8 text.
            if (res == 200) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = input.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                input.close();
                sendMessage(UPLOAD_SUCCESS_CODE, out.toString(CHARSET));
            } else {
                sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
            }
            dos.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
        } finally {
            // Closing again in finally covers the exception path; any error from this close is
            // swallowed.
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendMessage(int responseCode, String message) {
        if (onUploadProcessListener != null) {
            onUploadProcessListener.onUploadDone(responseCode, message);
        }
    }
}
