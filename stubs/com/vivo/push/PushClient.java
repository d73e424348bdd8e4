// Stand-in for the vivo push SDK, which no registry serves: there is no push service, so turning
// push on reports a failed state and asking for the registration id fails: no token.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushClient {
    /** The state and error code reported when no push service is there. */
    private static final int NO_SERVICE = 101;

    private static final PushClient instance = new PushClient();

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(NO_SERVICE);
    }

    public void getRegId(IPushQueryActionListener listener) {
        listener.onFail(NO_SERVICE);
    }
}
