/*
 * Defines the callback that a file download reports to. It has abstract hooks for failure, the
 * saved file and progress, and saveFile streams the response into destFileDir/destFileName.
 * saveFile runs on the caller's thread and reaches onProgress only by posting to the given
 * handler, so progress arrives there in write order.
 */
package com.plugin.gamecloud.urlconnection;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CallBackUtil {

    /**
     * 下载文件的回调，回调都在主线程
     */
    public abstract static class CallBackFile {

        private final String destFileDir;
        private final String destFileName;

        public CallBackFile(String destFileDir, String destFileName) {
            this.destFileDir = destFileDir;
            this.destFileName = destFileName;
        }

        public abstract void onFailure(int code, String errorMessage);

        public abstract void onResponse(File response);

        public abstract void onProgress(float progress, long total);

        /**
         * 把响应内容保存到 destFileDir/destFileName，边写边回调进度
         */
        File saveFile(InputStream in, final long total, Handler mainHandler) throws IOException {
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                // The mkdirs result is ignored; if it fails, opening the file below throws and the
                // error branch runs.
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long sum = 0;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sum += len;
                    // This is a percentage of total: for example, 8192 of 20000 bytes gives 40.96.
                    // It is captured per chunk because the Runnable runs later.
                    final float progress = sum * 100f / total;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(progress, total);
                        }
                    });
                }
            } catch (IOException e) {
                // The partial file is removed before the exception reaches the caller.
                file.delete();
                throw e;
            }
            return file;
        }
    }
}
