// Stand-in for the Tencent IM SDK (TIM) message extension (the served com.tencent.imsdk:imsdk:5.1.62
// has another API, without TIMSdkConfig.setAccoutType, and a native library built for Android only): with no IM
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
