package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens OtherChatActivity with a store intent built by the fragment.
 */
class OpenChatClickListener implements View.OnClickListener {
    final NewInformationActivity m_this;

    OpenChatClickListener(NewInformationActivity activity) {
        m_this = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = m_this.createStoreIntentFor(m_this.context, OtherChatActivity.class);
        m_this.startActivity(intent);
    }
}
