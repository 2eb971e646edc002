/*
 * Contract for download notifications: progress updates, result notices, opening an installer for
 * a file path, per-task handling, and an allowed switch that returns a boolean.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

public interface DownloadNotifier {
    // 获取标签
    String getTag();

    // 更新进度
    void updateProgress(int taskId, String taskName, int progress, long total);

    // 显示通知
    void showNotification(int taskId, String result, String packageName, String path);

    // 打开安装器
    void openInstaller(Context context, String path);

    // 处理任务
    void handleTask(sdk.download.core.engine.api.model.DownloadTask task);

    // 设置是否允许
    boolean setAllowed(boolean allowed);
}
