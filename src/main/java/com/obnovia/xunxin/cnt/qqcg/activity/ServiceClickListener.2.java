package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

/**
 * Opens the service page with the cfxyfqdfw string. The fragment must be attached, since
 * getActivity() is used.
 */
class ServiceClickListener implements View.OnClickListener {
    final NewInformationActivity m_this;

    ServiceClickListener(NewInformationActivity activity) {
        m_this = activity;
    }

    @Override
    public void onClick(View view) {
        Utils.startQYServicePage(
                m_this.getActivity().getString(R.string.cfxyfqdfw),
                m_this.context);
    }
}
