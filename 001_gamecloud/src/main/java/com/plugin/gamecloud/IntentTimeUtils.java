/*
 * Schedules a follow-up dialog on the main thread ten seconds after the call. Whether the cached
 * APK's package is already installed is checked when the delay ends, not at call time.
 */
package com.plugin.gamecloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class IntentTimeUtils {

    public static final long DELAY_MILLIS = 10 * 1000;

    /**
     * 一段时间后弹出后续对话框：已安装则提示打开，否则提示安装
     */
    public static void time(final Context context, final Drawable appIcon, final Drawable layoutBg,
                            final Drawable confirmBg, final String appName) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // InsideDialog takes the drawables in a different order than time receives them:
                // confirm background first and icon third.
                new InsideDialog(context, confirmBg, layoutBg, appIcon, appName, isInstalled(context)).show();
            }
        }, DELAY_MILLIS);
    }

    private static boolean isInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // A missing or unparseable cache file yields null here, so the result is false without
        // asking for the installed package.
        PackageInfo apk = pm.getPackageArchiveInfo(context.getCacheDir().getAbsolutePath() + "/bamen20.apk", 0);
        if (apk == null) {
            return false;
        }
        try {
            pm.getPackageInfo(apk.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
