// Stand-in for the Tencent IM SDK (TIM) message extension, which no registry serves: no read
// receipt ever arrives.
package com.tencent.imsdk.ext.message;

import java.util.List;

public interface TIMMessageReceiptListener {
    void onRecvReceipt(List<TIMMessageReceipt> receipts);
}
