// Stand-in for Umeng analytics, which no registry serves: nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void reportError(Context context, Throwable error) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
