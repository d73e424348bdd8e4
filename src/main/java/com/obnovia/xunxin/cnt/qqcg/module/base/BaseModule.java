package com.obnovia.xunxin.cnt.qqcg.module.base;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.module.page.DiyItem;

/**
 * Base of the home page modules: each one is built from its part of the store's home layout and
 * names its layout (getLayoutId) and fills it (bindView).
 */
public abstract class BaseModule implements DiyItem {

    /**
     * Runs stop when the module's list leaves the window (page left, row scrolled away) or another
     * module is bound to it (page refreshed: the module bound before stops here), and restart when
     * the list is shown again.
     */
    protected static void stopWhileHidden(View list, final Runnable stop, final Runnable restart) {
        View.OnAttachStateChangeListener previous = (View.OnAttachStateChangeListener) list.getTag(R.id.group_rv);
        if (previous != null) {
            previous.onViewDetachedFromWindow(list);
            list.removeOnAttachStateChangeListener(previous);
        }
        View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                restart.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop.run();
            }
        };
        list.setTag(R.id.group_rv, listener);
        list.addOnAttachStateChangeListener(listener);
    }
}
