// Stand-in for the Tencent IM SDK (TIM), which no registry serves.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
