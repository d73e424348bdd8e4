// Stand-in for the Tencent IM SDK (TIM) message extension (the served com.tencent.imsdk:imsdk:5.1.62
// has another API, without TIMSdkConfig.setAccoutType, and a native library built for Android only): a read
// receipt for one conversation; with no IM server none ever arrives.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;

public class TIMMessageReceipt {
    private final TIMConversation conversation;

    TIMMessageReceipt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
