package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.MemberChange;
import app.order.http.SellerSyncHandler;

/**
 * Tasks always get a null handler and request code 0, whichever constructor was used. The handler
 * and requestCode fields never reach them.
 */
public class SellerService {
    public static final String serviceName = "SellerCenterService";
    public Handler handler = null;
    public int requestCode = 0;
    public Context context = null;

    public SellerService(Context context, Handler handler, int requestCode) {
        super();
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
    }

    public SellerService(Context context) {
        super();
        this.context = context;
    }

    public void loadSeller(String session) {
        newSellerTask(session).requestSellerSync();
    }

    public void setSellerInfo(String session, MemberChange info) {
        newSellerTask(session).requestUpdateMember(info);
    }

    public SellerSyncHandler newSellerTask(String session) {
        return new SellerSyncHandler(context, null, 0, session);
    }
}
