// Stand-in for the Tencent IM SDK (TIM), which no registry serves: one element of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
