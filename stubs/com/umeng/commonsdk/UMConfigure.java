// Stand-in for the Umeng common SDK (the served com.umeng.umsdk:common:9.8.9's classes carry no
// stack map frames, so the host JVM refuses to load them): nothing is recorded or sent, so
// setting it up does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
