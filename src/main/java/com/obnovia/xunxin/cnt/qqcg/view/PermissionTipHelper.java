/*
 * Shows a non-cancelable alert that lists denied permissions by readable name. One button opens
 * the app's permission settings and reports 0 to an optional callback; the other cancels and
 * reports 1. showPermissionTip is the form without a callback.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import base.module.alert.CompatAlertDialog;

import java.util.List;

public class PermissionTipHelper {

    private final Context context;

    public PermissionTipHelper(Context context) {
        this.context = context;
    }

    public void showPermissionTip(List<String> denielist) {
        showPermissionDialog(denielist, null);
    }

    public void showPermissionDialog(List<String> denielist, final PermissionResultCallback callback) {
        // If the denied list contains phone-state or external-storage write, no dialog appears and
        // the callback is never called. A null list throws.
        if (denielist.contains(Manifest.permission.READ_PHONE_STATE) || denielist.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        StringBuilder sb = new StringBuilder("请去设置允许下列权限,否则部分功能无法使用:\n");
        // AndPermission turns the permission names into user-facing labels, one label per line.
        sb.append(TextUtils.join("\n", com.yanzhenjie.permission.Permission.transformText(context, denielist)));

        // Both buttons use this one settings service: execute opens settings and cancel ends the
        // request.
        final com.yanzhenjie.permission.SettingService setting = com.yanzhenjie.permission.AndPermission.permissionSetting(context);

        CompatAlertDialog.newBuilder(context).setCancelable(false).setTitle("警告").setMessage(sb.toString()).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setting.execute();
                if (callback != null) {
                    callback.onResult(0);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setting.cancel();
                if (callback != null) {
                    callback.onResult(1);
                }
            }
        }).show();
    }

    public interface PermissionResultCallback {

        public void onResult(int result);
    }

}
