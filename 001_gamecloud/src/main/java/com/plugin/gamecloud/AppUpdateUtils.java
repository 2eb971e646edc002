/*
 * Hands an APK on disk to the platform installer through a view intent typed as a package archive.
 */
package com.plugin.gamecloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUpdateUtils {

    /**
     * 调起系统安装器安装apk
     */
    public static void installNormal(Context context, String apkPath, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Starting an activity from a non-Activity context, such as the Application the tests
        // pass, needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
