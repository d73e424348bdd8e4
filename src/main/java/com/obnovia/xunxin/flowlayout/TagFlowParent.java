package com.obnovia.xunxin.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

/**
 * Places its children left to right in rows, starting a new row when the next child does not fit:
 * the flow layout of the library this package copies.
 */
public class TagFlowParent extends FlowLayout {

    public TagFlowParent(Context context) {
        this(context, null);
    }

    public TagFlowParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
