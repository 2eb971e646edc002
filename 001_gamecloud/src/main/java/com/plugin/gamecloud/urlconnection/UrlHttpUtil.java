/*
 * Downloads a URL on a new thread and posts every outcome to the main looper. A non-200 reply
 * reaches onFailure with its status, and an I/O error reaches it with -1. Otherwise saveFile's
 * progress posts are followed by onResponse with the saved file, and the connection is always
 * closed.
 */
package com.plugin.gamecloud.urlconnection;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlHttpUtil {

    /**
     * 在子线程下载文件，结果回调到主线程
     */
    public static void downloadFile(final String url, final CallBackUtil.CallBackFile callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    final int code = connection.getResponseCode();
                    // Only 200 counts as success; a 404, for example, is reported with its code
                    // and message and nothing is written.
                    if (code != HttpURLConnection.HTTP_OK) {
                        postFailure(mainHandler, callBack, code, connection.getResponseMessage());
                        return;
                    }
                    // Content length is -1 when the server sends none, and is passed to saveFile
                    // as is.
                    final File file = callBack.saveFile(connection.getInputStream(), connection.getContentLengthLong(), mainHandler);
                    // The main looper runs posts in order, so this arrives after every progress
                    // post from saveFile.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(file);
                        }
                    });
                } catch (IOException e) {
                    postFailure(mainHandler, callBack, -1, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void postFailure(Handler mainHandler, final CallBackUtil.CallBackFile callBack, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, message);
            }
        });
    }
}
