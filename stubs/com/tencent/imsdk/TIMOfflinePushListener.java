// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// no offline push ever arrives.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
