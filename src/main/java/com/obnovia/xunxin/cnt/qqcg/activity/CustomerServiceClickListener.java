package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

class CustomerServiceClickListener implements View.OnClickListener {
    final StoreFragment activity;
    final int title;

    CustomerServiceClickListener(InformationActivity parent) {
        this.activity = parent;
        this.title = R.string.cfxyfqdfw;
    }

    CustomerServiceClickListener(MainStoreFragment fragment) {
        this.activity = fragment;
        this.title = R.string.csyfqzx;
    }

    @Override
    public void onClick(View view) {
        Utils.startQYServicePage(activity.getActivity().getString(title), activity.getActivity());
    }
}
