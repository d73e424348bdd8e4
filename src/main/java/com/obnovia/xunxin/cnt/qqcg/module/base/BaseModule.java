package com.obnovia.xunxin.cnt.qqcg.module.base;

import com.obnovia.xunxin.cnt.qqcg.module.page.DiyItem;

/**
 * Base of the home page modules: each one is built from its part of the store's home layout and
 * names its layout (getLayoutId) and fills it (bindView).
 */
public abstract class BaseModule implements DiyItem {
}
