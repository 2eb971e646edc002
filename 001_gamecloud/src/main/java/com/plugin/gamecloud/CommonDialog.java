/*
 * Shows an app-promotion dialog over a view supplied by the caller, whose child widgets are found
 * by tag. Their text and visibility come from a CloudBean, or from built-in fallback text when the
 * bean is null. The confirm button, and a cancel button that has a link, go through confirmView.
 * confirmView installs an APK already cached under a fixed name, or else downloads it into the app
 * cache with progress shown and then installs it. A successful download stores its time in
 * preferences, and a later construction deletes the cached APK once that time is more than 20
 * minutes old. Cancel, install and download completion all set NewsManange.isDialog back to false.
 */
package com.plugin.gamecloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.plugin.commonlibrary.CloudBean;
import com.plugin.commonlibrary.NewsManange;
import com.plugin.gamecloud.urlconnection.CallBackUtil;
import com.plugin.gamecloud.urlconnection.UrlHttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CommonDialog extends Dialog {

    private ImageView appIcon;
    private TextView appName;
    private TextView appVirsion;
    private TextView cancel;
    private Button confirm;
    private TextView content;
    private LinearLayout layout;
    private ProgressBar mProgress;
    private TextView title;
    private Activity mActivity;
    private Context context;
    private View view;
    private CloudBean bean;
    private int mStyle;
    private Drawable mLayoutBg;
    private Drawable mAppIcon;
    private Drawable mBtnConfirmbg;
    private String mAppName;
    /**
     * Fixed cache location shared with download() and with InsideDialog, so a file saved by either
     * is found here.
     */
    private String apkPath;

    public CommonDialog(Context context, int themeResId, View view, CloudBean bmCloud,
                        Drawable buttonCancel,  Drawable buttonConfirm,
                        Drawable layoutBg, Drawable appicon, String name, String virsion) {
        super(context, themeResId);
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException during construction.
        mActivity = (Activity) context;
        this.context = context;
        this.view = view;
        this.bean = bmCloud;
        this.mStyle = themeResId;
        mLayoutBg = layoutBg;
        mAppIcon = appicon;
        mBtnConfirmbg = buttonConfirm;
        mAppName = name;
        apkPath = context.getCacheDir().getAbsolutePath() + "/bamen20.apk";
        String time = SharePreUtils.getString(context, "apk_save_time");
        // Null, "" and "0" mean no download time was recorded, so the age check is skipped.
        if (time != null && !"".equals(time) && !"0".equals(time)) {
            // The limit is 20*60*1000 = 1,200,000 ms, so a stamp 1,500,000 ms old deletes the APK.
            // An unparsable stamp is caught and leaves the file in place.
            try {
                long cur = System.currentTimeMillis();
                long old = Long.parseLong(time);
                // 下载的安装包超过20分钟则删除
                if (cur - old > 20 * 60 * 1000) {
                    File file = new File(apkPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {

            }
        }
        setContentView(view);
        // The widgets must be found before initData sets their text and listeners on them.
        findViewBy(buttonCancel, buttonConfirm, layoutBg);
        initData(appicon, name, virsion);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets only the supplied view's own background show. The
        // size is fixed at 340x330 dp, converted to pixels each time the dialog starts.
        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DpiConvert.dp2px(context, 340);
        params.height = DpiConvert.dp2px(context, 330);
        win.setAttributes(params);
    }


    /**
     * 找到控件
     *
     * @param buttonCancel  取消按钮背景
     * @param buttonConfirm 确定按钮背景
     * @param layoutBg      顶部布局背景
     */
    private void findViewBy(Drawable buttonCancel, Drawable buttonConfirm, Drawable layoutBg) {
        // findViewWithTag returns null for a tag the view lacks, and the later setBackground or
        // setText calls then throw.
        layout = view.findViewWithTag("joke_dialog_top_layout");
        cancel = view.findViewWithTag("joke_dialog_cancel");
        confirm = view.findViewWithTag("joke_dialog_confirm");
        appIcon = view.findViewWithTag("joke_dialog_icon");
        appName = view.findViewWithTag("joke_dialog_name");
        appVirsion = view.findViewWithTag("joke_dialog_version");
        title = view.findViewWithTag("joke_dialog_title");
        content = view.findViewWithTag("joke_dialog_content");
        mProgress = view.findViewWithTag("joke_dialog_progress");
        if (layoutBg != null) {
            layout.setBackground(layoutBg);
        }
        if (buttonCancel != null) {
            cancel.setBackground(buttonCancel);
        }
        if (buttonConfirm != null) {
            confirm.setBackground(buttonConfirm);
        }
    }

    /**
     * 初始化赋值
     */
    private void initData(Drawable appicon, String appname, String version) {

        if (bean != null) {
            // Each element is hidden when its bean string is empty, so the bean decides which
            // parts appear.
            if (TextUtils.isEmpty(bean.getDialogCancelStr())) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
                cancel.setText(bean.getDialogCancelStr());
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared first. The dialog then closes, or, with a cancel
                        // link, starts the same install-or-download path as confirm.
                        NewsManange.isDialog = false;
                        if (TextUtils.isEmpty(bean.getDialogCancelClickLink())) {
                            dismiss();
                        } else {
                            confirmView(bean.getDialogCancelClickLink());
                        }
                    }
                });
            }
            if (TextUtils.isEmpty(bean.getDialogConfirmStr())) {
                confirm.setVisibility(View.GONE);
            } else {
                confirm.setVisibility(View.VISIBLE);
                File file = new File(apkPath);
                // An APK already in the cache changes the label to "Install", matching the install
                // branch of confirmView.
                if (file.exists()) {
                    confirm.setText("安装");
                } else {
                    confirm.setText(bean.getDialogConfirmStr());
                }
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(bean.getDialogConfirmClickLink())) {
                            Log.i(Constances.LOG_TAG, "没有跳转外部链接");
                            dismiss();
                        } else {
                            confirmView(bean.getDialogConfirmClickLink());
                        }
                    }
                });
            }
            if (TextUtils.isEmpty(bean.getDialogTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(bean.getDialogTitle());
            }
            if (TextUtils.isEmpty(bean.getDialogContent())) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(bean.getDialogContent());
            }

            // A value of 1 makes the dialog modal, blocking both the back key and outside taps;
            // any other value allows both.
            if (bean.getCanceledOnTouchOutsideState() == 1) {
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            } else {
                setCancelable(true);
                setCanceledOnTouchOutside(true);
            }
            appIcon.setImageDrawable(appicon);
            appName.setText(appname);
            appVirsion.setText(version);
        } else {
            // Without a bean the dialog cannot be dismissed by the back key or an outside tap, and
            // shows fixed title, body and button texts.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            appIcon.setImageDrawable(appicon);
            appName.setText(appname);
            appVirsion.setText(version);
            title.setText("温馨提示");
            content.setText(appname + "最新破解版本已发布，请到八门神器下载体验！\n" +
                    " 八门神器官网:www.appsite.example");
            cancel.setText("取消");
            confirm.setText("升级");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsManange.isDialog = false;
                    cancelView();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm hands a fixed download URL to confirmView, which skips the download
                    // if the APK is already cached.
                    confirmView("https://dl.appsite.example/apptg/bamen20.apk");
                }
            });
        }
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 设置可以点击其他区域消失对话框
     */
    public CommonDialog setCanceledOnTouch(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 设置返回键能否取消对话框
     */
    public CommonDialog setBackCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    /**
     * 获取对话框的跟布局view
     */
    public View getView() {
        return view;
    }

    /**
     * 获取里面的数据bean
     */
    public CloudBean getBean() {
        return bean;
    }

    /**
     * 获取取消按钮
     */
    public TextView getCancel() {
        return cancel;
    }

    /**
     * 获取确定按钮
     */
    public Button getConfirm() {
        return confirm;
    }

    /**
     * 获取标题
     */
    public TextView getTitle() {
        return title;
    }

    /**
     * 获取内容
     */
    public TextView getContent() {
        return content;
    }

    /**
     * 获取应用图标
     */
    public ImageView getAppIcon() {
        return appIcon;
    }

    /**
     * 获取应用名
     */
    public TextView getAppName() {
        return appName;
    }

    /**
     * 获取应用版本号
     */
    public TextView getAppVirsion() {
        return appVirsion;
    }


    /**
     * 获取对话框顶部布局
     */
    public LinearLayout getLayout() {
        return layout;
    }


    /**
     * Returns null on any failure, including OutOfMemoryError, so callers must handle a missing
     * drawable.
     */
    private Drawable loadImageFromAsserts(Context ctx, String fileName) {
        try {
            InputStream is = ctx.getResources().getAssets().open(fileName);
            return Drawable.createFromStream(is,null);
        } catch (IOException e) {
            if (e != null) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e){
            if (e != null) {
                e.printStackTrace();
            }
        }catch (Exception e){
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Falls back to the default for empty or unparsable input; for example, "2.5" gives 2.5 and
     * "abc" gives dDefaultValue.
     */
    private Double getStringToDouble(String value, Double dDefaultValue) {
        if (TextUtils.isEmpty(value)) {
            return dDefaultValue;
        }

        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return dDefaultValue;
        }
    }


    /**
     * With the APK cached it goes straight to the installer. Otherwise it disables confirm, shows
     * progress and hides cancel so the download cannot be started twice, then begins the download.
     * Both branches then call IntentTimeUtils.time with the dialog's drawables and name.
     */
    private void confirmView(String url) {
        File file = new File(apkPath);
        if (file.exists()) {
            AppUpdateUtils.installNormal(context, apkPath, context.getPackageName());
            NewsManange.isDialog = false;
        } else {
            confirm.setClickable(false);
            confirm.setText("下载中...");
            mProgress.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            download(url);

        }
        IntentTimeUtils.time(context,mAppIcon,mLayoutBg,mBtnConfirmbg,mAppName);
    }


    private void download(String url) {
        // The directory and file name are the same as apkPath, so the existence checks elsewhere
        // find the downloaded file.
        UrlHttpUtil.downloadFile(url, new CallBackUtil.CallBackFile(context.getCacheDir().getAbsolutePath(), "bamen20.apk") {
            @Override
            public void onFailure(int code,String errorMessage) {
                // On failure the buttons come back, so tapping confirm again retries through
                // confirmView.
                confirm.setText("下载出错");
                confirm.setClickable(true);
                cancel.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(File response) {
                confirm.setClickable(true);
                cancel.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                confirm.setText("安装");
                if (response != null) {
                    // The time is recorded only for a non-null file, and it is what the
                    // constructor's 20-minute check compares against.
                    long time = System.currentTimeMillis();
                    SharePreUtils.putString(context, "apk_save_time", String.valueOf(time));
                    AppUpdateUtils.installNormal(context, apkPath, context.getPackageName());
                    NewsManange.isDialog = false;
                }

            }

            @Override
            public void onProgress(float progress, long total) {
                // The float progress is truncated to an int for the ProgressBar.
                mProgress.setProgress((int) progress);
            }
        });
    }


    private void cancelView() {
        dismiss();
    }

}
