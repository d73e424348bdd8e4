// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): there is no IM server, so
// no offline push ever arrives, so there is nothing to show.
package com.tencent.imsdk;

import android.content.Context;

public class TIMOfflinePushNotification {
    public void doNotify(Context context, int iconId) {
    }
}
