/*
 * Receives the store picked in StoreSelectPopup and calls StoreMemberApi.addSelfAsScannedMember
 * for that store id. The reply goes to MainActivity.messageHandler as MSG_STORE_RESULT, which
 * passes it to handleStoreResponse.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import app.order.http.StoreMemberApi;

import com.obnovia.xunxin.cnt.qqcg.view.StoreInfo;
import com.obnovia.xunxin.cnt.qqcg.view.StoreSelectPopup;

class StoreChoiceCallback implements StoreSelectPopup.OnStoreSelectListener {
    final MainActivity activity;

    StoreChoiceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStoreSelected(StoreInfo store) {
        StoreMemberApi storeMemberApi = new StoreMemberApi(activity, activity.messageHandler, MainActivity.MSG_STORE_RESULT, store.storeId);
        storeMemberApi.addSelfAsScannedMember();
    }
}
