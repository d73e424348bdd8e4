package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for text with image spans in it.
 */
public class SpanImgText extends TextView {

    public SpanImgText(Context context) {
        super(context);
    }

    public SpanImgText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
