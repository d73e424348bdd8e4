// Stand-in for the Meizu push SDK, which no registry serves: there is no push service, so
// registration gives no token.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
