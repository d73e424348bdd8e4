// Stand-in for the AndPermission library (com.yanzhenjie.permission; the served
// com.yanzhenjie:permission:2.0.0-rc4 is built on the support library's Fragment, which this AndroidX build
// lacks, so the code's calls don't compile against it): asks for
// permissions. No system prompt is shown: when the system grants them all they go to onGranted,
// otherwise the rationale (if set) is shown first and the denied ones go to onDenied.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Context context;
    private String[] permissions = new String[0];
    private Rationale rationale;
    private Action granted;
    private Action denied;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        final List<String> deniedList = deniedPermissions();
        if (deniedList.isEmpty() || rationale == null) {
            finish();
            return;
        }
        rationale.showRationale(context, deniedList, new RequestExecutor() {
            @Override
            public void execute() {
                finish();
            }

            @Override
            public void cancel() {
                if (denied != null) {
                    denied.onAction(deniedList);
                }
            }
        });
    }

    /** Reports what the system grants now: all of them to onGranted, else the denied ones to onDenied. */
    private void finish() {
        List<String> deniedList = deniedPermissions();
        if (deniedList.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(deniedList);
        }
    }

    private List<String> deniedPermissions() {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
