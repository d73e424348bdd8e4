package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class ServiceClickListener implements View.OnClickListener {

    final WebViewFragment fragment;

    ServiceClickListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String title = fragment.getActivity().getString(R.string.cflfqzx);
        Utils.startQYServicePage(title, fragment.context);
    }

}
