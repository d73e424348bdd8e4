// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server and no
// user logs in, so the listeners would never be called and are dropped.
package com.tencent.imsdk;

public class TIMUserConfig {
    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        return this;
    }
}
