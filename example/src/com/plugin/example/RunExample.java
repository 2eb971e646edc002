/*
 * After setup, the activity's dialog field is read directly. After the confirm click, the main
 * looper is idled in a loop until the button leaves its downloading label. The next started
 * activity then decides which outcome is printed.
 */
package com.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.plugin.gamecloud.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts GameActivity under Robolectric, prints what its dialog shows, presses confirm and prints the
 * result. Run by `mvn -q -Pexample test`; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        CommonDialog dialog = activity.dialog;
        System.out.println("title:   " + dialog.getTitle().getText());
        System.out.println("content: " + dialog.getContent().getText());
        System.out.println("cancel:  " + dialog.getCancel().getText());
        System.out.println("confirm: " + dialog.getConfirm().getText());
        dialog.getConfirm().performClick();
        System.out.println("pressed confirm: " + dialog.getConfirm().getText());
        // The loop runs up to 3000 rounds of 10 ms, about thirty seconds, and stops early once the
        // label changes to install or to the error text.
        for (int i = 0; i < 3000 && "下载中...".contentEquals(dialog.getConfirm().getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File apk = new File(activity.getCacheDir(), "bamen20.apk");
        // A started installer means the download finished. Null means it failed, or was still
        // running when the loop gave up.
        Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (installer != null) {
            System.out.println("downloaded: " + apk + " (" + apk.length() + " bytes)");
            System.out.println("installer:  " + installer.getAction() + " " + installer.getData() + " " + installer.getType());
        } else {
            System.out.println("download error: " + dialog.getConfirm().getText());
        }
    }
}
