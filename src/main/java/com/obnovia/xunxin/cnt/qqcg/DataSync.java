package com.obnovia.xunxin.cnt.qqcg;

import app.session.NoticeSync;
import app.session.OrderSync;

/**
 * Tells the order and notice screens to reload their data after a pull-to-refresh.
 */
public class DataSync {

    public static void refresh() {
        OrderSync orders = OrderSync.getInstance();
        orders.setContext(XunXinApplication.getInstance());
        orders.sendDownOrderBroadcast();
        NoticeSync notices = NoticeSync.getInstance();
        notices.setContext(XunXinApplication.getInstance());
        notices.sendDownNoticeBroadcast();
    }
}
