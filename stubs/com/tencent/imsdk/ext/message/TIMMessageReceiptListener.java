// Stand-in for the Tencent IM SDK (TIM) message extension (the served com.tencent.imsdk:imsdk:5.1.62
// has another API, without TIMSdkConfig.setAccoutType, and a native library built for Android only): no read
// receipt ever arrives.
package com.tencent.imsdk.ext.message;

import java.util.List;

public interface TIMMessageReceiptListener {
    void onRecvReceipt(List<TIMMessageReceipt> receipts);
}
