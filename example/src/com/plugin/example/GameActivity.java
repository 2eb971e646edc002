package com.plugin.example;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.plugin.commonlibrary.CloudBean;
import com.plugin.gamecloud.CommonDialog;
import com.plugin.gamecloud.R;

/**
 * Example host: stands for a game that shows the cloud dialog. It does the host's part only; the APK's
 * address comes from the system property example.apkUrl.
 */
public class GameActivity extends Activity {

    CommonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.joke_dialog, null);
        CloudBean bean = new CloudBean();
        bean.setDialogTitle("New version");
        bean.setDialogContent("Version 2.0 of the game is out.");
        bean.setDialogCancelStr("Later");
        bean.setDialogConfirmStr("Download");
        bean.setDialogConfirmClickLink(System.getProperty("example.apkUrl", "http://127.0.0.1:8000/bamen20.apk"));
        // plain placeholders: grey cancel, green confirm, white top bar, blue icon
        dialog = new CommonDialog(this, android.R.style.Theme_Material_Dialog_NoActionBar, view, bean,
                new ColorDrawable(Color.LTGRAY), new ColorDrawable(Color.rgb(46, 125, 50)),
                new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE), "Example Game", "1.0");
        dialog.show();
    }
}
