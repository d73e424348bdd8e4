/*
 * Sends present requests. Each method builds a new PresentHttpInterface from the instance's
 * context, handler and request code plus the given session, then issues one request. The
 * context-only constructor leaves the handler null and the request code 0.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.order.http.PresentHttpInterface;

public class PresentService {
    public static final String serviceName = "PresentCenterService";
    private Handler handler = null;
    private int requestCode = 0;
    public Context context = null;

    public PresentService(Context context, Handler handler, int requestCode) {
        super();
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
    }


    public PresentService(Context context) {
        super();
        this.context = context;
    }

    public void syncPresents(String session, String version) {
        newPresentTask(session).requestSyncPresent(version);
    }

    public void shake(String session) {
        newPresentTask(session).requestYaoyao();
    }

    public void loadPresent(String session) {
        newPresentTask(session).requestSyncRock();
    }

    /**
     * Every task gets the same context, handler and request code; only the session differs between
     * calls.
     */
    public PresentHttpInterface newPresentTask(String session) {
        return new PresentHttpInterface(context, handler, requestCode, session);
    }

}
