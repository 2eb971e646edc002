/*
 * Builds a non-cancellable dialog entirely in code. It shows an icon and app name at the top, a
 * notice title, an "already installed" message and a single "Open" button. The background is
 * scaled to 300x200 dp. When isInstall is true, the button launches a fixed activity in the first
 * installed package from a list of seven names. Otherwise it installs the cached APK, downloading
 * it first if it is missing. A missing package, a launch error or a failed download closes the
 * dialog.
 */
package com.plugin.gamecloud;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plugin.gamecloud.urlconnection.CallBackUtil;
import com.plugin.gamecloud.urlconnection.UrlHttpUtil;

import java.io.File;

public class InsideDialog extends Dialog {

    /**
     * Set once in the constructor; it decides whether the button launches an installed package or
     * installs the APK.
     */
    boolean mInstalls;
    /**
     * The same cache path CommonDialog uses, so an APK downloaded by either dialog is reused by
     * the other.
     */
    String apkPath;

    public InsideDialog(Context context, Drawable buttonConfirm, Drawable layoutBg, Drawable appicon, String name, boolean isInstall) {
        // Uses a fixed Material dialog theme, unlike CommonDialog, which takes a theme id from its
        // caller.
        super(context, android.R.style.Theme_Material_Dialog_NoActionBar);
        apkPath = context.getCacheDir().getAbsolutePath() + "/bamen20.apk";
        mInstalls = isInstall;
        // initView uses getContext(), which the super constructor has already set.
        View view = initView(layoutBg,buttonConfirm,appicon,name);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    private View initView(Drawable mLayoutBg, Drawable mBtnConfirmbg, Drawable appicon,String appname){
        LinearLayout parentlayout = new LinearLayout(getContext());
        parentlayout.setOrientation(LinearLayout.VERTICAL);
        // The outer column has a fixed height of 200 dp, matching the height resize scales the
        // background to.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiConvert.dp2px(getContext(),200));
        parentlayout.setLayoutParams(params);
        // resize casts to BitmapDrawable, so a null or non-bitmap background throws here.
        parentlayout.setBackground(resize(mLayoutBg));

            LinearLayout layout = new LinearLayout(getContext());
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiConvert.dp2px(getContext(),55));
            layout.setLayoutParams(params2);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(DpiConvert.dp2px(getContext(),49), DpiConvert.dp2px(getContext(),49));
                params3.leftMargin = DpiConvert.dp2px(getContext(),30);
                imageView.setLayoutParams(params3);
                imageView.setImageDrawable(appicon);
                layout.addView(imageView);
                LinearLayout layout2 = new LinearLayout(getContext());
                layout2.setOrientation(LinearLayout.VERTICAL);
                // The text column is 49 dp tall, the same height as the icon beside it.
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiConvert.dp2px(getContext(),49));
                params4.leftMargin = DpiConvert.dp2px(getContext(),8);
                layout2.setLayoutParams(params4);
                    TextView appname_tv = new TextView(getContext());
                    appname_tv.setTextColor(Color.parseColor("#323232"));
                    appname_tv.setTextSize(16);
                    appname_tv.setText(appname);
                    LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    appname_tv.setLayoutParams(params5);
                    layout2.addView(appname_tv);

                layout.addView(layout2);

            parentlayout.addView(layout);

            TextView warning = new TextView(getContext());
            warning.setText("温馨提示");
            warning.setGravity(Gravity.CENTER_HORIZONTAL);
            warning.setTextColor(Color.parseColor("#323232"));
            warning.setTextSize(16);
            LinearLayout.LayoutParams params6= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params6.topMargin = DpiConvert.dp2px(getContext(),15);
            warning.setLayoutParams(params6);
            parentlayout.addView(warning);

            // The message is the same in both modes; only the button's action depends on
            // mInstalls.
            TextView installed = new TextView(getContext());
            installed.setTextSize(18);
            installed.setTextColor(Color.parseColor("#323232"));
            installed.setGravity(Gravity.CENTER_HORIZONTAL);
            installed.setText("最新版本已安装");
            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params7.topMargin = DpiConvert.dp2px(getContext(),15);
            params7.leftMargin = DpiConvert.dp2px(getContext(),15);
            params7.rightMargin = DpiConvert.dp2px(getContext(),16);
            installed.setLayoutParams(params7);
            parentlayout.addView(installed);

            Button confirm = new Button(getContext());
            confirm.setTextColor(Color.parseColor("#ffffff"));
            // The label is "Open" in both modes, even when the tap starts an install or download.
            confirm.setText("打开");
            confirm.setTextSize(14);
            LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(DpiConvert.dp2px(getContext(),180), DpiConvert.dp2px(getContext(),40));
            params8.topMargin = DpiConvert.dp2px(getContext(),20);
            params8.gravity = Gravity.CENTER_HORIZONTAL;
            confirm.setLayoutParams(params8);
            confirm.setBackground(mBtnConfirmbg);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, but mInstalls never changes after construction.
                    if (mInstalls){
                        openBm(getContext());
                    }else {
                        confirmView();
                    }
                }
            });
            parentlayout.addView(confirm);
        return parentlayout;
    }



    private Drawable resize(Drawable image) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        // Scales to exactly 300x200 dp in pixels, ignoring the source aspect ratio. With filter
        // false, pixels are sampled without smoothing.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, DpiConvert.dp2px(getContext(),300), DpiConvert.dp2px(getContext(),200), false);
        return new BitmapDrawable(getContext().getResources(),bitmapResized);
    }

    /**
     * Looks up the seven package names one after another and keeps the first one that is
     * installed. NameNotFoundException only leaves info null.
     */
    private void openBm(Context mContext) {

        String bmPackage9 = "com.zhangkongapp.joke.bamenshenqi";
        String bmPackage8 = "cn.mc.sq";
        String bmPackage7 = "cn.maocai.gamekiller";
        String bmPackage6 = "com.joke.bamenshenqi.mgame";
        String bmPackage5 = "com.joke.bamenshenqi.forum";
        String bmPackage4 = "com.joke.bamenshenqi.help";
        String bmPackage3 = "com.joke.bamenshenqi.assistant";

        ApplicationInfo info = null;
        try {
            info = mContext.getPackageManager().getApplicationInfo(bmPackage9, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Each lookup runs only when every earlier one failed, so names earlier in the list take
        // priority.
        if (info == null) {
            try {
                info = mContext.getPackageManager().getApplicationInfo(bmPackage8, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (info == null) {
            try {
                info = mContext.getPackageManager().getApplicationInfo(bmPackage7, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (info == null) {
            try {
                info = mContext.getPackageManager().getApplicationInfo(bmPackage6, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (info == null) {
            try {
                info = mContext.getPackageManager().getApplicationInfo(bmPackage5, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (info == null) {
            try {
                info = mContext.getPackageManager().getApplicationInfo(bmPackage4, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (info == null) {
            try {
                info = mContext.getPackageManager().getApplicationInfo(bmPackage3, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // A successful launch leaves the dialog open; only the failure and not-found paths dismiss
        // it.
        if (info != null) {
            try {
                Intent app = new Intent();
                // The same activity class name is used whichever package matched. If that package
                // lacks it, startActivity throws, and the catch dismisses the dialog.
                ComponentName comp = new ComponentName(info.packageName, "com.joke.bamenshenqi.mvp.ui.activity.LoadingActivity");
                app.setComponent(comp);
                app.setAction(Intent.ACTION_MAIN);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
                // Activity.
                app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(app);
            } catch (Exception e) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * A cached APK is handed to the installer and the dialog closes. Otherwise the download runs
     * with no visible progress, and the dialog stays open until a callback closes it.
     */
    private void confirmView() {
        File file = new File(apkPath);
        if (file.exists()) {
            AppUpdateUtils.installNormal(getContext(), apkPath, getContext().getPackageName());
            dismiss();
        } else {
            download();
        }
    }

    private void download() {
        // Saves to the same directory and name as apkPath, so the install call below finds the
        // file.
        UrlHttpUtil.downloadFile("https://dl.appsite.example/apptg/bamen20.apk", new CallBackUtil.CallBackFile(getContext().getCacheDir().getAbsolutePath(), "bamen20.apk") {
            @Override
            public void onFailure(int code,String errorMessage) {
               // A failure only closes the dialog, with no retry offered.
               dismiss();
            }

            @Override
            public void onResponse(File response) {
                if (response != null) {
                    AppUpdateUtils.installNormal(getContext(), apkPath, getContext().getPackageName());
                }
                // The dialog closes whether or not a file arrived, after the install request when
                // one did.
                dismiss();
            }
            @Override
            public void onProgress(float progress, long total) {
            }
        });
    }
}
