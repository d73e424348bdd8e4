/*
 * Handles Huawei push callbacks. A new push token is paired with the configured business id and
 * handed to the Tencent IM SDK as its offline push token. The error, sent and delivered callbacks
 * only log, and incoming push messages are ignored.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

public class HUAWEIHmsMessageService extends HmsMessageService {

    private static final String TAG = HUAWEIHmsMessageService.class.getSimpleName();
    /**
     * Read from AppConfig when the service object is created and sent with every token registered
     * below.
     */
    private final long mBussId = AppConfig.huaweiPushBusinessId;

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken token=" + token);
        // Null or empty tokens are skipped and nothing is registered for them; passing a null
        // callback means the outcome of setOfflinePushToken is not observed.
        if (!TextUtils.isEmpty(token)) {
            TIMOfflinePushToken hw = new TIMOfflinePushToken(mBussId, token);
            TIMManager.getInstance().setOfflinePushToken(hw, null);
        }
    }

    @Override
    public void onTokenError(Exception e) {
        Log.i(TAG, "onTokenError exception="+e);
    }

    @Override
    public void onSendError(String s, Exception e) {
        Log.i(TAG, "onSendError msgId=" +s);
    }

    @Override
    public void onMessageSent(String s) {
        Log.i(TAG, "onMessageSent msgId=" +s);
    }

    @Override
    public void onMessageDelivered(String s, Exception e) {
        Log.i(TAG, "onMessageDelivered msgId=" +s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

    }
}
