/*
 * Downloads one URL to a local path on a background thread and reports progress, completion or
 * failure to a listener through a Handler. start() spawns a thread that checks external storage
 * and opens an HttpURLConnection, adding a token header when one is stored. The thread streams the
 * body into a sibling file ending in .tmp and renames it to the target once the stream ends. Every
 * outcome is posted as a Message whose what code and Bundle keys are the static constants below.
 * DownloadHandler decodes those messages back into DownloadListener calls on the thread that owns
 * the handler's Looper, so the constructor needs a thread with a Looper.
 */
package com.zensanex.common.filedownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zensanex.MainApplication;
import com.zensanex.common.utility.StringUtils;
import com.zensanex.module.StorageModule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 一个使用HttpURLConnection下载文件，并更新进度的实现
 */
public class FileDownloader {

    /**
     * Message what codes posted by the download thread and matched in
     * DownloadHandler.handleMessage; they only need to be distinct from one another.
     */
    private static int DOWNLOAD_ONGOING = 1;
    private static int DOWNLOAD_FINISH = 2;
    private static int DOWNLOAD_FAILED = 3;
    /**
     * Bundle keys shared by the sender in start() and the reader in handleMessage; both sides must
     * use the same constant.
     */
    private static String TOTAL_SIZE = "totalSize";
    private static String DOWNLOAD_SIZE = "downloadSize";

    /**
     * Connect timeout in milliseconds (30 seconds), passed to setConnectTimeout.
     */
    private static int TIME_OUT = 30000;
    /**
     * Bytes requested per read; each loop pass posts one progress message, so a 1,048,576-byte
     * file yields at least 256 progress messages.
     */
    private static int BUFFER_SIZE = 4096;                  // 4K

    private String url;
    private String toFilePath;
    private DownloadHandler handler;

    /**
     * Only stores the arguments, and nothing is fetched until start(). The no-argument Handler
     * created here binds to the constructing thread's Looper, so callbacks run on that thread, and
     * constructing on a thread without a Looper throws.
     */
    public FileDownloader(String url, String toFilePath, DownloadListener listener) {
        this.url = url;
        this.toFilePath = toFilePath;
        this.handler = new DownloadHandler(listener);
    }

    /**
     * Returns at once; all network and file work runs on a new thread, since Android forbids
     * network calls on the main thread.
     */
    public void start() {
        new Thread() {
            public void run() {
                try {
                    // 判断SD Card是否存在
                    if (Environment.getExternalStorageState().
                            equals(Environment.MEDIA_MOUNTED)) {
                        // 网络中获取文件
                        String fullUrl = StringUtils.fullUrl(url);
                        // From here the local URL hides the url field; the field was already read
                        // into fullUrl above.
                        URL url = new URL(fullUrl);
                        Log.e("tuotian", "download url: " + fullUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(TIME_OUT);
                        Context context = MainApplication.getAppContext();
                        // The token comes from the stored loginUser JSON; if the JSON does not
                        // parse or has no token, the exception is swallowed and the request goes
                        // out without the header.
                        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
                        String userInfo = sharedpreferences.getString("loginUser", null);
                        if (!TextUtils.isEmpty(userInfo)) {

                            JSONObject jsonObj;

                            try {
                                jsonObj = new JSONObject(userInfo);
                                String token = jsonObj.getString("token");
                                conn.setRequestProperty("token", token);

                            } catch (Exception e1) {
                            }
                        }
                        // getContentLength connects, so the token header must already be set
                        // above. It returns -1 when the length is unknown, and that case, like an
                        // empty body, goes to the failure branch.
                        long totalSize = conn.getContentLength();                   // 获取文件大小
                        if (totalSize > 0) {
                            InputStream is = conn.getInputStream();
                            // 创建文件
                            int index = toFilePath.lastIndexOf("/");
                            String dir = toFilePath.substring(0, index);
                            String fileName = toFilePath.substring(index + 1);
                            File directory = new File(dir);
                            directory.mkdirs();
                            // Bytes go to a temp file so the target name only appears after the
                            // whole body has been read; a leftover temp file from an earlier
                            // attempt is deleted first.
                            File tmpFile = new File(directory, fileName + ".tmp");
                            tmpFile.delete();
                            FileOutputStream fos = new FileOutputStream(tmpFile);
                            BufferedInputStream bis = new BufferedInputStream(is);
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len;
                            long downloadSize = 0;
                            // 开始执行下载操作
                            while ((len = bis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                downloadSize += len;
                                // 更新进度
                                Bundle bundle = new Bundle();
                                bundle.putLong(TOTAL_SIZE, totalSize);
                                bundle.putLong(DOWNLOAD_SIZE, downloadSize);
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = DOWNLOAD_ONGOING;
                                handler.sendMessage(msg);
                            }
                            // The output is closed before the rename so every written byte is in
                            // the temp file when it becomes the target.
                            fos.close();
                            bis.close();
                            is.close();

                            // An existing target is removed first; if the rename still fails, the
                            // listener gets downloadFailed instead of downloadFinish.
                            File targetFile = new File(directory, fileName);
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                            if (tmpFile.renameTo(targetFile)) {                 // 重命名文件
                                Log.d("tuotian", "download finish");
                                Message msg = new Message();
                                msg.what = DOWNLOAD_FINISH;
                                handler.sendMessage(msg);
                            } else {
                                Log.d("tuotian", "download failed");
                                Message msg = new Message();
                                msg.what = DOWNLOAD_FAILED;
                                handler.sendMessage(msg);
                            }

                        } else {
                            Log.e("tuotian", "download failed");
                            Message msg = new Message();
                            msg.what = DOWNLOAD_FAILED;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // Without mounted storage nothing can be written: reported as failed.
                        Message msg = new Message();
                        msg.what = DOWNLOAD_FAILED;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception from the URL, connection, path split or streams lands here and
                    // becomes a single downloadFailed.
                    Log.e("tuotian", "download failed");
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = DOWNLOAD_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * Callbacks run on the handler's thread. downloadProgress gets the Content-Length and the
     * running byte count, and each run of start() ends with exactly one of downloadFinish or
     * downloadFailed.
     */
    public interface DownloadListener {
        void downloadProgress(long totalSize, long downloadSize);

        void downloadFailed();

        void downloadFinish();
    }

    /**
     * Turns the download thread's messages back into listener calls; being static, it keeps no
     * reference to the FileDownloader, and a null listener makes every message a no-op.
     */
    public static class DownloadHandler extends Handler {

        private DownloadListener listener;

        public DownloadHandler(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOWNLOAD_ONGOING) {
                long totalSize = msg.getData().getLong(TOTAL_SIZE);
                long downloadSize = msg.getData().getLong(DOWNLOAD_SIZE);
                if (listener != null) {
                    listener.downloadProgress(totalSize, downloadSize);
                }
            } else if (msg.what == DOWNLOAD_FINISH) {
                if (listener != null) {
                    listener.downloadFinish();
                }
            } else if (msg.what == DOWNLOAD_FAILED) {
                if (listener != null) {
                    listener.downloadFailed();
                }
            }
        }
    }

}
