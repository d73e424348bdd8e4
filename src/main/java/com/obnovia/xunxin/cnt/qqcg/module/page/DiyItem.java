package com.obnovia.xunxin.cnt.qqcg.module.page;

import android.content.Context;

import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;

/**
 * One row of the home page. The adapter asks for the layout first, then binds the inflated layout.
 */
public interface DiyItem {
    int getLayoutId();

    void bindView(ViewHolder holder, Context context);
}
