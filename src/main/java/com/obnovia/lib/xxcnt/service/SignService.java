/*
 * Sends sign-in requests. Each method builds a new SignSync from the instance's context, handler
 * and request code plus the given session, then issues one request on it. The context-only
 * constructor leaves the handler null and the request code 0.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.SignInBean;
import app.order.http.SignSync;

public class SignService {
    public static final String serviceName = "SignCenterService";
    private Handler handler = null;
    private int requestCode = 0;
    public static SignSync signTask = null;
    public Context context = null;

    public SignService(Context context, Handler handler, int requestCode) {
        super();
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
    }

    public SignService(Context context) {
        super();
        this.context = context;
    }

    public void syncSign(String session, int signId) {
        newSignTask(session).requestSign(signId);
    }

    /**
     * The handler and request code are fixed per instance, so only the session changes between
     * tasks.
     */
    public SignSync newSignTask(String session) {
        return new SignSync(context, handler, requestCode, session);
    }

    public void deleteSign(String session, int signId) {
        newSignTask(session).deleteSign(signId);
    }

    public void loadSign(String session) {
        newSignTask(session).requestSignList();
    }

    public void addSignRecord(String session, SignInBean record) {
        newSignTask(session).addSign(record);
    }
}
