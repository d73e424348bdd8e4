// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): with no IM server no push is
// ever sent, so the setting is dropped.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    public void setEnabled(boolean enabled) {
    }
}
