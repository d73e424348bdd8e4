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
        MainActivity mainActivity = activity;
        StoreMemberApi storeMemberApi = new StoreMemberApi(mainActivity, mainActivity.messageHandler, 2, store.storeId);
        storeMemberApi.addSelfAsScannedMember();
    }
}
