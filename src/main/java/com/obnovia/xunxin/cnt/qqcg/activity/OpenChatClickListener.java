/*
 * Click handler that opens OtherChatActivity from the given news fragment, using its store intent
 * helper, its context and its startActivity.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.view.View;

class OpenChatClickListener implements View.OnClickListener {
    final NewInformationActivity fragment;

    OpenChatClickListener(NewInformationActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = fragment.createStoreIntentFor(fragment.context, OtherChatActivity.class);
        fragment.startActivity(intent);
    }
}
