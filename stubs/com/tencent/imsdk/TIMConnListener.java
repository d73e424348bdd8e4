// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// no connection is ever made.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
