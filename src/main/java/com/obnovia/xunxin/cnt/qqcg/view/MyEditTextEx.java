package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box.
 */
public class MyEditTextEx extends EditText {

    public MyEditTextEx(Context context) {
        super(context);
    }

    public MyEditTextEx(Context context, Handler handler) {
        super(context);
    }

    public MyEditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
