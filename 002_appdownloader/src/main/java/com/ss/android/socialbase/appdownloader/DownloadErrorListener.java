/*
 * Callback reporting a failed download task with its error and an integer exception code.
 */
package com.ss.android.socialbase.appdownloader;

public interface DownloadErrorListener {
    void onTaskError(sdk.download.core.engine.api.model.DownloadTask task, sdk.download.core.engine.api.exception.DownloadError error, int exceptionCode);
}
