/*
 * Checks whether the system downloads provider package is enabled and, if it is not, shows a
 * dialog whose button opens that package's app details settings screen. The status comes from the
 * PackageManager enabled setting, read differently on API levels above 18 than at or below it. If
 * the settings screen cannot be started, a second dialog says so instead. Dialogs do not block, so
 * the returned value reflects the state before the user acts.
 */
package com.peldevia.makilite.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.widget.Button;

import com.freeapp.minifacebooklite.R;

/**
 * 提示是否开启DownloadManager
 */
public final class DownloadManagerHelper {

    /**
     * 判断DownloadManager是否启用，未启用的话提示开启DownloadManager
     *
     * @param context                   上下文
     * @return true，DownloadManager可用；false，不可用
     */
    public static boolean checkDownloadManagerEnabled(final Context context) {
        //检测download/downloadmanager是否启用
        int state;
        try {
            // A missing package makes this call throw IllegalArgumentException, which is treated
            // as unavailable without showing any dialog.
            state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (IllegalArgumentException e) {
            return false;
        }
        boolean enabled;
        //根据版本号判断
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //4.4以上的
            switch (state) {
                // On API 19 and later, DISABLED_UNTIL_USED also counts as disabled, while DEFAULT
                // and ENABLED fall to the default branch and count as enabled.
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                    enabled = false;
                    break;
                default:
                    enabled = true;
                    break;
            }
        } else {
            //4.4以下的
            switch (state) {
                // Below API 19, only these two states count as disabled, so DISABLED_UNTIL_USED is
                // reported as enabled here.
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                    enabled = false;
                    break;
                default:
                    enabled = true;
                    break;
            }
        }
        //判断download/downloadmanager是否启用
        if (!enabled) {
            //没有启用
            AppCompatTextView textView = new AppCompatTextView(context);
            textView.setTextSize(16);
            textView.setText(context.getString(R.string.download_manager_disabled));
            textView.setPadding(50, 50, 50, 0);
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            //提示去启用
            AlertDialog alertDialog = new AlertDialog.Builder(context).setView(textView)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // 跳转到应用设置界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                                // context passed in is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The package URI targets the details page of the downloads
                                // provider rather than this app's own page.
                                Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // Any failure to start the settings screen ends here and shows an
                                // informational dialog whose ok button only dismisses it.
                                e.printStackTrace();
                                AppCompatTextView textView1 = new AppCompatTextView(context);
                                textView1.setTextSize(16);
                                textView1.setText(context.getString(R.string.download_manager_not_found));
                                textView1.setPadding(40, 40, 40, 0);
                                AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(textView1)
                                        .setPositiveButton("ok", null).create();
                                alertDialog1.show();
                                // getButton only returns the button once the dialog has been
                                // shown, so the accent color must be applied after show().
                                Button button = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                                button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            }
                        }
                    }).setCancelable(false).create();
            // The dialog was built with setCancelable(false), so back presses and outside touches
            // do not close it and only ok dismisses it.
            alertDialog.show();
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        // The value is returned without waiting for the user, so a caller must check again after
        // the user returns from settings.
        return enabled;
    }
}
