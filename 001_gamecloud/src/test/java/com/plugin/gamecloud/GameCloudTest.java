/*
 * Tests the module under Robolectric against a local HTTP server that serves a fixed-size body at
 * one path and 404 everywhere else. Each test builds a real activity, so dialogs inflate the
 * module's layout and cache paths resolve to that activity. Downloads finish on their own threads
 * while results arrive as main-looper posts, so tests poll with waitFor. Started activities are
 * read back from the shadow application.
 */
package com.plugin.gamecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.plugin.commonlibrary.CloudBean;
import com.plugin.gamecloud.urlconnection.CallBackUtil;
import com.plugin.gamecloud.urlconnection.UrlHttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameCloudTest {

    /**
     * These are 20000 zero bytes, and the tests compare only lengths. The size exceeds saveFile's
     * 8192-byte buffer, so a download spans several chunks.
     */
    private static final byte[] APK = new byte[20000];

    private HttpServer server;
    private String apkUrl;
    private Activity activity;
    private Application app;
    private File cachedApk;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and apkUrl uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bamen20.apk", exchange -> {
            // Sending the length first gives the client a known content length, so progress can
            // reach 100.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/bamen20.apk";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        // This is the file name the module caches downloads under; tests write, check or delete it
        // directly.
        cachedApk = new File(activity.getCacheDir(), "bamen20.apk");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void deviceIdIsMadeOnceKeptAndReadFromTheFileFirst() throws Exception {
        String id = AppUtils.getDeviceID(app);
        // A fresh ID is 16 decimal digits.
        assertTrue(id, id.matches("\\d{16}"));
        assertEquals(id, SharePreUtils.getString(app, SharePreUtils.IDKEY));
        assertEquals(id, AppUtils.getDeviceID(app));
        // The ID is also copied to a hidden file under public Downloads.
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "bm/.jokeID");
        assertEquals(id, SharePreUtils.read(file.getPath()));
        // Overwriting that file changes the returned ID, so getDeviceID is expected to read the
        // file before the preference.
        SharePreUtils.write("1234567890123456", file.getPath());
        assertEquals("1234567890123456", AppUtils.getDeviceID(app));
    }

    @Test
    public void beanDialogShowsItsTextsAndHidesEmptyOnes() {
        // An empty cancel text should hide the cancel button, and state 1 should make the dialog
        // non-cancelable.
        CloudBean bean = bean("", apkUrl);
        bean.setCanceledOnTouchOutsideState(1);
        CommonDialog dialog = dialog(bean);
        dialog.show();
        assertEquals("Title", dialog.getTitle().getText().toString());
        assertEquals("Content", dialog.getContent().getText().toString());
        assertEquals("Get", dialog.getConfirm().getText().toString());
        assertEquals(View.GONE, dialog.getCancel().getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void cancelAndConfirmWithoutLinkDismiss() throws Exception {
        CommonDialog dialog = dialog(bean("Later", null));
        dialog.show();
        // With no confirm link both buttons only dismiss, and no activity starts.
        dialog.getCancel().performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.show();
        dialog.getConfirm().performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        CloudBean bean = bean("Later", null);
        // A cancel link alone starts a download even on a dialog never shown; the install label
        // marks its end.
        bean.setDialogCancelClickLink(apkUrl);
        CommonDialog cancelled = dialog(bean);
        cancelled.getCancel().performClick();
        waitFor(() -> "安装".contentEquals(cancelled.getConfirm().getText()));
        assertInstaller(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void confirmDownloadsTheApkAndStartsTheInstaller() throws Exception {
        CommonDialog dialog = dialog(bean("Later", apkUrl));
        dialog.show();
        dialog.getConfirm().performClick();
        // Right after the click, the button shows the downloading label and refuses clicks, and
        // the tagged progress bar appears.
        assertEquals("下载中...", dialog.getConfirm().getText().toString());
        assertFalse(dialog.getConfirm().isClickable());
        View progress = dialog.getView().findViewWithTag("joke_dialog_progress");
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Once the install label shows, the bar is at 100, the cache holds the served length and a
        // save time is stored.
        waitFor(() -> "安装".contentEquals(dialog.getConfirm().getText()));
        assertEquals(100, ((android.widget.ProgressBar) progress).getProgress());
        assertEquals(APK.length, cachedApk.length());
        assertFalse(SharePreUtils.getString(app, "apk_save_time").isEmpty());
        assertInstaller(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsAnErrorAndCanBeTriedAgain() throws Exception {
        // The server lacks this path, so it answers 404; the button should show the error label
        // and take clicks again, leaving no file.
        CommonDialog dialog = dialog(bean("Later", apkUrl.replace("bamen20", "missing")));
        dialog.show();
        dialog.getConfirm().performClick();
        waitFor(() -> "下载出错".contentEquals(dialog.getConfirm().getText()));
        assertTrue(dialog.getConfirm().isClickable());
        assertFalse(cachedApk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cachedApkIsInstalledWhenFreshAndDeletedWhenOld() throws Exception {
        // A cached file with a current save time is reused: the button offers install before any
        // click.
        Files.write(cachedApk.toPath(), APK);
        SharePreUtils.putString(app, "apk_save_time", String.valueOf(System.currentTimeMillis()));
        CommonDialog dialog = dialog(bean("Later", apkUrl));
        assertEquals("安装", dialog.getConfirm().getText().toString());
        dialog.getConfirm().performClick();
        assertInstaller(shadowOf(app).getNextStartedActivity());

        // A save time 21 minutes back should make the constructor delete the cached file.
        SharePreUtils.putString(app, "apk_save_time", String.valueOf(System.currentTimeMillis() - 21 * 60 * 1000));
        dialog(bean("Later", apkUrl));
        assertFalse(cachedApk.exists());
    }

    @Test
    public void defaultDialogUpgradesFromItsOwnAddress() throws Exception {
        // A null bean should fall back to built-in texts and a non-cancelable dialog, and its own
        // address ends in the error label here.
        CommonDialog dialog = dialog(null);
        dialog.show();
        assertEquals("温馨提示", dialog.getTitle().getText().toString());
        assertEquals("取消", dialog.getCancel().getText().toString());
        assertEquals("升级", dialog.getConfirm().getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getConfirm().performClick();
        assertEquals("下载中...", dialog.getConfirm().getText().toString());
        waitFor(() -> "下载出错".contentEquals(dialog.getConfirm().getText()));
    }

    @Test
    public void insideDialogOpensTheFirstInstalledPackageOrDismisses() {
        // In installed mode with the target package absent, the button only dismisses.
        InsideDialog dialog = insideDialog(true);
        button(dialog).performClick();
        assertFalse(dialog.isShowing());

        // Once the shadow package manager knows this package, the button should launch a fixed
        // activity in it.
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.mc.sq";
        shadowOf(app.getPackageManager()).installPackage(info);
        dialog = insideDialog(true);
        button(dialog).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("cn.mc.sq", "com.joke.bamenshenqi.mvp.ui.activity.LoadingActivity"),
                intent.getComponent());
    }

    @Test
    public void insideDialogInstallsTheCachedApkOrDownloadsIt() throws Exception {
        // In not-installed mode a cached APK is installed directly.
        InsideDialog dialog = insideDialog(false);
        Files.write(cachedApk.toPath(), APK);
        button(dialog).performClick();
        assertInstaller(shadowOf(app).getNextStartedActivity());
        assertFalse(dialog.isShowing());

        // Without the cache, the dialog stays up while downloading and closes itself when done.
        cachedApk.delete();
        dialog = insideDialog(false);
        button(dialog).performClick();
        assertTrue(dialog.isShowing());
        InsideDialog downloading = dialog;
        waitFor(() -> !downloading.isShowing());
    }

    @Test
    public void timeShowsInsideDialogAfterTheDelay() throws Exception {
        // A real archive is needed so that getPackageArchiveInfo parses it and its package counts
        // as installed, as the mInstalls assertion expects.
        Files.copy(Paths.get("target/gamecloud.ap_"), cachedApk.toPath());
        IntentTimeUtils.time(activity, null, bitmap(), null, "Game");
        // Nothing shows before the delay; idling the looper by DELAY_MILLIS runs the posted task.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(IntentTimeUtils.DELAY_MILLIS));
        InsideDialog dialog = (InsideDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.mInstalls);
    }

    @Test
    public void downloadFileReportsProgressThenTheFileOrTheFailure() throws Exception {
        // One-element arrays let the anonymous callback store results that the test reads back.
        float[] progress = new float[1];
        long[] total = new long[1];
        File[] saved = new File[1];
        int[] code = new int[1];
        CallBackUtil.CallBackFile callBack = new CallBackUtil.CallBackFile(app.getCacheDir() + "/d", "f.apk") {
            @Override
            public void onFailure(int failureCode, String errorMessage) {
                code[0] = failureCode;
            }

            @Override
            public void onResponse(File response) {
                // This must run on the main looper, although saveFile ran on the download thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                saved[0] = response;
            }

            @Override
            public void onProgress(float percent, long length) {
                progress[0] = percent;
                total[0] = length;
            }
        };
        UrlHttpUtil.downloadFile(apkUrl, callBack);
        waitFor(() -> saved[0] != null);
        // The last progress is 100 because sum reaches the served content length.
        assertEquals(100f, progress[0], 0f);
        assertEquals(APK.length, total[0]);
        assertEquals(new File(app.getCacheDir(), "d/f.apk"), saved[0]);
        assertEquals(APK.length, saved[0].length());

        // The same callback is reused; the missing path delivers 404 to onFailure.
        UrlHttpUtil.downloadFile(apkUrl.replace("bamen20", "missing"), callBack);
        waitFor(() -> code[0] == 404);
    }

    @Test
    public void installNormalStartsThePlatformInstaller() {
        AppUpdateUtils.installNormal(app, cachedApk.getPath(), app.getPackageName());
        assertInstaller(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Matches what installNormal builds for the cached file: view action, file URI, archive type
     * and the new-task flag.
     */
    private void assertInstaller(Intent intent) {
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(cachedApk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private CloudBean bean(String cancel, String link) {
        CloudBean bean = new CloudBean();
        bean.setDialogTitle("Title");
        bean.setDialogContent("Content");
        bean.setDialogCancelStr(cancel);
        bean.setDialogConfirmStr("Get");
        bean.setDialogConfirmClickLink(link);
        return bean;
    }

    /**
     * Inflates the module's layout against the activity, passing three null drawables and one
     * plain colour.
     */
    private CommonDialog dialog(CloudBean bean) {
        View view = LayoutInflater.from(activity).inflate(R.layout.joke_dialog, null);
        return new CommonDialog(activity, android.R.style.Theme_Material_Dialog_NoActionBar, view, bean,
                null, null, null, new ColorDrawable(), "Game", "1.0");
    }

    /**
     * The dialog is shown at once so tests can click its button.
     */
    private InsideDialog insideDialog(boolean isInstall) {
        InsideDialog dialog = new InsideDialog(activity, null, bitmap(), null, "Game", isInstall);
        dialog.show();
        return dialog;
    }

    private BitmapDrawable bitmap() {
        return new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
    }

    /**
     * Takes the root layout's last child, so this relies on the button staying last.
     */
    private static Button button(InsideDialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        return (Button) layout.getChildAt(layout.getChildCount() - 1);
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
     * posted callbacks run. The final assert fails if the condition is still false.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
