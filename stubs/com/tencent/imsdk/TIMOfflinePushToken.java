// Stand-in for the Tencent IM SDK (TIM), which no registry serves: a vendor push token with its
// business id; with no IM server it is never sent anywhere.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    public TIMOfflinePushToken(long bussid, String token) {
    }
}
