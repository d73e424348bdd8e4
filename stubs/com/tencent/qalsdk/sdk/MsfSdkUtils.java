// Stand-in for the Tencent QAL SDK helper shipped with the IM SDK, which no registry serves:
// tells whether the caller runs in the app's main process (whose name is the package name).
package com.tencent.qalsdk.sdk;

import android.app.Application;
import android.content.Context;

public class MsfSdkUtils {
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
