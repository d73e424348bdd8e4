// Stand-in for the Tencent QAL SDK helper shipped with older IM SDKs (the only IM SDK served,
// com.tencent.imsdk:imsdk:5.1.62, has no qalsdk): tells whether the caller runs in the app's main process
// (whose name is the package name).
package com.tencent.qalsdk.sdk;

import android.app.Application;
import android.content.Context;

public class MsfSdkUtils {
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
