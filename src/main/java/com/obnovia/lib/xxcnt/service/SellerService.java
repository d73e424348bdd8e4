package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.MemberChange;
import app.order.http.SellerSyncHandler;

/**
 * Tasks get the handler and request code given to the constructor, or a null handler and request
 * code 0 when the context-only constructor was used.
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
        return new SellerSyncHandler(context, handler, requestCode, session);
    }
}
