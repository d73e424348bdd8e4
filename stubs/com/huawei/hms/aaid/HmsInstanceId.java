// Stand-in for the Huawei HMS push SDK, which no registry serves: there is no push service, so
// the token is empty.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static final HmsInstanceId instance = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return instance;
    }

    public String getToken(String appId, String scope) {
        return "";
    }
}
