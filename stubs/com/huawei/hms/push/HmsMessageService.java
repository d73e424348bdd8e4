// Stand-in for the Huawei HMS push SDK, which no registry serves: the service that receives push
// callbacks; with no push service none is ever made, and binding gives no interface.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }

    public void onSendError(String msgId, Exception e) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onMessageDelivered(String msgId, Exception e) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
