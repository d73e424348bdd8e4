// Stand-in for Umeng analytics (served in com.umeng.umsdk:common:9.8.9, whose classes the host JVM
// refuses to load: they carry no stack map frames): nothing is recorded or sent.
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
