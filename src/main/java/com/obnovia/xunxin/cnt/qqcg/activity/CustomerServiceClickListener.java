package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class CustomerServiceClickListener implements View.OnClickListener {
    final InformationActivity activity;

    CustomerServiceClickListener(InformationActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View view) {
        Utils.startQYServicePage(activity.getActivity().getString(R.string.cfxyfqdfw), activity.context);
    }
}
