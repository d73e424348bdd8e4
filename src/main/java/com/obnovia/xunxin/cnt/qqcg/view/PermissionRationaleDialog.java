/*
 * Implements the permission library's Rationale callback with a non-cancelable alert that lists
 * the denied permissions as readable text. The user can then continue or abort the pending
 * request. When the user aborts, the optional DialogInterface given to the constructor is
 * cancelled too.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import base.module.alert.CompatAlertDialog;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class PermissionRationaleDialog implements Rationale {

    /**
     * May be null, as with the no-arg constructor; it is only used by the negative button.
     */
    private final DialogInterface dialog;

    public PermissionRationaleDialog() {
        this(null);
    }

    public PermissionRationaleDialog(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public void showRationale(Context context, List<String> deniedPermissions, final RequestExecutor request) {
        StringBuilder sb = new StringBuilder();
        sb.append("请允许我们获取下列权限:");
        sb.append("\n");
        sb.append(TextUtils.join("\n", Permission.transformText(context, deniedPermissions)));

        CompatAlertDialog.newBuilder(context).setCancelable(false)
                .setTitle("提示")
                .setMessage(sb.toString())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resumes the pending permission request.
                        request.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Aborts the request first, then cancels the caller's dialog if one was
                        // supplied.
                        request.cancel();

                        if (PermissionRationaleDialog.this.dialog != null) {
                            PermissionRationaleDialog.this.dialog.cancel();
                        }
                    }
                })
                .show();
    }
}
