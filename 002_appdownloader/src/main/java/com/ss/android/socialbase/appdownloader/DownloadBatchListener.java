/*
 * Callback for batches of newly added download tasks and for single-task state updates.
 */
package com.ss.android.socialbase.appdownloader;

import java.util.List;

public interface DownloadBatchListener {
    // 批量增加
    void onTasksAdded(List<sdk.download.core.engine.api.model.DownloadTask> tasks);

    // 更新状态
    void onTaskUpdated(sdk.download.core.engine.api.model.DownloadTask task, boolean force);
}
