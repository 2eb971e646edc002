/*
 * Callback that receives a download task with the action taken on it.
 */
package com.ss.android.socialbase.appdownloader;

public interface DownloadActionListener {
    // 处理任务动作
    void onTaskAction(sdk.download.core.engine.api.model.DownloadTask task, TaskAction action);
}
