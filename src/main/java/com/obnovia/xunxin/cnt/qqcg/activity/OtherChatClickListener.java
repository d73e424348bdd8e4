/*
 * Opens OtherChatActivity from the given InformationActivity, building the intent with that
 * fragment's context.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.view.View;

class OtherChatClickListener implements View.OnClickListener {
    final InformationActivity activity;

    OtherChatClickListener(InformationActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View view) {
        Intent intent = activity.createStoreIntentFor(activity.context, OtherChatActivity.class);
        activity.startActivity(intent);
    }
}
