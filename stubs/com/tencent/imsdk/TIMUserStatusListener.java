// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// no user is ever logged in.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
