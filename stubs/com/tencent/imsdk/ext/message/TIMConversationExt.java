// Stand-in for the Tencent IM SDK (TIM) message extension (the served com.tencent.imsdk:imsdk:5.1.62
// has another API, without TIMSdkConfig.setAccoutType, and a native library built for Android only): with no IM
// server and no logged-in user, marking a conversation read reports an error.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

public class TIMConversationExt {
    public TIMConversationExt(TIMConversation conversation) {
    }

    public void setReadMessage(TIMMessage lastRead, TIMCallBack callback) {
        if (callback != null) {
            callback.onError(6014, "no IM server in this build");
        }
    }
}
