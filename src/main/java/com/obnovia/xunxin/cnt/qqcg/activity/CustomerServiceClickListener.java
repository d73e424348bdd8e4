/*
 * Click handler that calls Utils.startQYServicePage with a string resource and context taken from
 * either an InformationActivity or a MainStoreFragment.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class CustomerServiceClickListener implements View.OnClickListener {
    /**
     * Each constructor sets this; the string and context are looked up only when a click runs it,
     * not at construction.
     */
    final Runnable open;

    CustomerServiceClickListener(InformationActivity activity) {
        open = () -> Utils.startQYServicePage(activity.getActivity().getString(R.string.cfxyfqdfw), activity.context);
    }

    CustomerServiceClickListener(MainStoreFragment fragment) {
        open = () -> Utils.startQYServicePage(fragment.context.getResources().getString(R.string.csyfqzx), fragment.context);
    }

    @Override
    public void onClick(View view) {
        open.run();
    }
}
