/*
 * Returns a device ID that stays the same across calls and app data resets as long as one of its
 * two stores survives. It first looks for the ID in a dot-named file under the public Downloads
 * directory, which is used only when both storage permissions are granted and the file exists.
 * Otherwise it reads the app preferences under SharePreUtils.IDKEY. If neither store has an ID, it
 * creates one and saves it to preferences and, when permitted, to the file. An ID found only in
 * preferences is copied into a missing file.
 */
package com.plugin.gamecloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class AppUtils {

    /**
     * The directory and file path are computed once at class load, and every later use checks the
     * permissions first.
     */
    private static String pathDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/bm";
    private static String path = pathDir + "/.jokeID";

    public static String getDeviceID(Context mContext){
        Log.i(Constances.LOG_TAG,mContext.getPackageName());
        String deviceId = "";
        boolean permission_readStorage = false;
        boolean permission_writeStorage = false;
        PackageManager pm = mContext.getPackageManager();
        // checkPermission only reports the current grant and requests nothing, so without both
        // grants the method uses preferences alone.
        boolean hasReadExternalStoragepermission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        mContext.getPackageName()));
        if (hasReadExternalStoragepermission) {
            permission_readStorage = true;
        } else {
            permission_readStorage = false;
        }
        boolean hasWriteExternalStoragepermission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        mContext.getPackageName()));
        if (hasWriteExternalStoragepermission) {
            permission_writeStorage = true;
        } else {
            permission_writeStorage = false;
        }
        if (permission_readStorage && permission_writeStorage) {
            File file = new File(path);
            if (file.exists()){
                // A file that exists wins over preferences, even if the two differ; preferences
                // are not updated to match in this case.
                deviceId = SharePreUtils.read(path);
            }else {
                deviceId = SharePreUtils.getString(mContext,SharePreUtils.IDKEY);
            }

        } else {
            deviceId = SharePreUtils.getString(mContext,SharePreUtils.IDKEY);
        }

        // isEmpty covers both null and "", so a missing or blank stored value leads to a new ID.
        if (TextUtils.isEmpty(deviceId)){
            Random random = new Random();
            // nextInt(8)+1 yields 1 to 8, so the ID never starts with 0.
            int first = random.nextInt(8)+1;
            System.out.println(first);
            int hashCode = UUID.randomUUID().toString().hashCode();
            if (hashCode<0){
                hashCode = -hashCode;
            }
            // %015d zero-pads a non-negative int, which has at most 10 digits, to 15, giving a
            // 16-digit ID; for example, first 3 and hashCode 123456789 give "3000000123456789".
            deviceId = first+String.format("%015d", hashCode);
            if (permission_readStorage && permission_writeStorage) {
                File dir = new File(pathDir);
                if (!dir.exists()){
                    // The directory is created before the write, and the result of mkdirs is not
                    // checked.
                    dir.mkdirs();
                }
                SharePreUtils.write(deviceId,path);
            }
            // Preferences receive a new ID whether or not the file could be written.
            SharePreUtils.putString(mContext,SharePreUtils.IDKEY,deviceId);
        }else {
            if (permission_readStorage && permission_writeStorage) {
                File dir = new File(pathDir);
                if (!dir.exists()){
                    dir.mkdirs();
                }
                File file = new File(path);
                // Writing only when the file is missing keeps an existing file's content as it is.
                if (!file.exists()){
                    SharePreUtils.write(deviceId,path);
                }

            }

        }
        Log.i(Constances.LOG_TAG,deviceId);

        return deviceId;
    }

}
