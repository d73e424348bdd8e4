// Stand-in for the Tencent IM SDK (TIM), which no registry serves: there is no IM server, so
// no message ever arrives.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
