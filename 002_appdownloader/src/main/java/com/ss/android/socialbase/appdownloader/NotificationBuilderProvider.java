/*
 * Supplies a NotificationCompat.Builder for a given Context and notification channel id.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

public interface NotificationBuilderProvider {
    // 创建通知构建器
    NotificationCompat.Builder createBuilder(Context context, String channelId);
}
