// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): a message holds its elements
// in memory; push settings are dropped, since no message is ever sent.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();

    /** Returns 0 when the element was added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
    }
}
