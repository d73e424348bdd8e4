// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): a vendor push token with its
// business id; with no IM server it is never sent anywhere.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    public TIMOfflinePushToken(long bussid, String token) {
    }
}
