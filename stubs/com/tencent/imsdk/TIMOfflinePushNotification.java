// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// no offline push ever arrives, so there is nothing to show.
package com.tencent.imsdk;

import android.content.Context;

public class TIMOfflinePushNotification {
    public void doNotify(Context context, int iconId) {
    }
}
