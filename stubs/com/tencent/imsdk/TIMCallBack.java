// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// calls that need one report an error through the callback.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
