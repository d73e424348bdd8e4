// Stand-in for the Tencent IM SDK (TIM), which no registry serves: with no IM server no push is
// ever sent, so the setting is dropped.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    public void setEnabled(boolean enabled) {
    }
}
