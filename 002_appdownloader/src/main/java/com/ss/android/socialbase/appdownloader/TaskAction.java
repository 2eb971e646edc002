package com.ss.android.socialbase.appdownloader;

/**
 * Actions applied to a download task.
 */
public enum TaskAction {
    START,
    PAUSE,
    RESUME,
    CANCEL
}
