// Stand-in for the Huawei HMS push SDK, which no registry serves: there is no push service, so
// turning push on fails.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final HmsMessaging instance = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    public Task<Void> turnOnPush() {
        return new Task<Void>(new Exception("no HMS push service"));
    }
}
