// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): a text element of a message.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
