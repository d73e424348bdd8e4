package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

    class ServiceClickListener implements View.OnClickListener {
        final CartFragment fragment;

        ServiceClickListener(CartFragment cartFragment) {
            fragment = cartFragment;
        }

        @Override
        public void onClick(View view) {
            // Uses the fragment's context field, which is set only in onCreateView.
            Utils.startQYServicePage(fragment.getActivity().getString(R.string.cgwcfqz), fragment.context);
        }
    }
