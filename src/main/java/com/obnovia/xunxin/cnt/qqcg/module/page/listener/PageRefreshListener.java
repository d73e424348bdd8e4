package com.obnovia.xunxin.cnt.qqcg.module.page.listener;

/**
 * Told when the user pulls the page down to reload it.
 */
public interface PageRefreshListener {
    void onRefresh();
}
