// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): there is no IM server, so
// login reports an error through its callback, no user is ever logged in (getLoginUser answers
// ""), and every call that needs a logged-in user reports the same error.
package com.tencent.imsdk;

import android.content.Context;

public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final String NO_SERVER = "no IM server in this build";

    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    /** Initializing needs no server, so it succeeds. */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setUserConfig(TIMUserConfig config) {
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    public void addMessageListener(TIMMessageListener listener) {
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callback) {
        if (callback != null) {
            callback.onError(ERR_NOT_LOGGED_IN, NO_SERVER);
        }
    }

    public String getLoginUser() {
        return "";
    }

    public void login(String identifier, String userSig, TIMCallBack callback) {
        callback.onError(ERR_NOT_LOGGED_IN, NO_SERVER);
    }

    /** Nobody is logged in, so logging out always succeeds. */
    public void logout(TIMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }
}
