// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// a message cannot be sent, and no conversation holds any message.
package com.tencent.imsdk;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        if (callback != null) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, TIMManager.NO_SERVER);
        }
    }
}
