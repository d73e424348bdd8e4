// Stand-in for the Tencent IM SDK (TIM) message extension, which no registry serves: with no IM
// server no receipt arrives, so the settings are dropped.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    public TIMUserConfigMsgExt(TIMUserConfig config) {
    }

    public TIMUserConfigMsgExt enableReadReceipt(boolean enable) {
        return this;
    }

    public TIMUserConfigMsgExt setMessageReceiptListener(TIMMessageReceiptListener listener) {
        return this;
    }
}
