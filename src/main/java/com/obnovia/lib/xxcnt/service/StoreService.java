package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.StoreBean;
import app.order.http.StoreRequestHandler;

/**
 * Each call builds a new StoreRequestHandler from this instance's context, and from this
 * instance's handler and request code unless the call supplies its own.
 */
public class StoreService {
    public static final String serviceName = "StoreCenterService";
    private Handler handler = null;
    private int requestCode = 0;
    public Context context = null;

    public StoreService(Context context, Handler handler, int requestCode) {
        super();
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
    }

    public StoreService(Context context) {
        super();
        this.context = context;
    }

    /**
     * The handler and requestCode parameters are passed on in place of the instance's own
     * values.
     */
    public void setStoreInfo(String session, StoreBean storeBean, Handler handler, int requestCode) {
        new StoreRequestHandler(context, handler, requestCode, session).updateStore(storeBean);
    }

    public void checkForUpdate(String session, int checkFlag) {
        newStoreTask(session).fetchUpdateInfo(checkFlag);
    }

    public void loadStoreTypes(String session) {
        newStoreTask(session).getStoreTypeMall();
    }

    public StoreRequestHandler newStoreTask(String session) {
        return new StoreRequestHandler(context, handler, requestCode, session);
    }

    public void loadAllStores() {
        // The task is created with an empty session.
        newStoreTask("").getAllStoreChains();
    }

    public void loadAllStoreMall(String session, String version) {
        newStoreTask(session).getAllStoreMall(version);
    }

    /**
     * The session goes to the request as an argument, while the task itself is created with "" as
     * its session.
     */
    public void loadStoresByLocation(String session, double longitude, double latitude) {
        newStoreTask("").getMyStoresByLocation(session, longitude, latitude);
    }

    public void loadStoresByDistance(String session, double longitude, double latitude, int distance) {
        // Same as loadStoresByLocation, with the distance passed through unchanged.
        newStoreTask("").getMyStoresByDistance(session, longitude, latitude, distance);
    }

    public void loadMyStores(String session) {
        newStoreTask("").getMyStores(session);
    }

    public void openStore(String session) {
        newStoreTask(session).getStore();
    }

    public void loadStoreGrade(String session) {
        newStoreTask(session).getStoreGrade();
    }
}
