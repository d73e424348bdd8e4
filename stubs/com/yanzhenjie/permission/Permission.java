// Stand-in for the AndPermission library (com.yanzhenjie.permission; the served
// com.yanzhenjie:permission:2.0.0-rc4 is built on the support library's Fragment, which this AndroidX build
// lacks, so the code's calls don't compile against it): permission names and their readable labels.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class Permission {
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Permission() {
    }

    /** The system's label of each permission, each label once; the name where there is none. */
    public static List<String> transformText(Context context, List<String> permissions) {
        PackageManager pm = context.getPackageManager();
        List<String> texts = new ArrayList<>();
        for (String permission : permissions) {
            String text;
            try {
                text = pm.getPermissionInfo(permission, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                text = permission;
            }
            if (!texts.contains(text)) {
                texts.add(text);
            }
        }
        return texts;
    }
}
