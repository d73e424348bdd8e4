package com.obnovia.xunxin.cnt.qqcg.activity;

import android.os.Bundle;

import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;

/**
 * Shows MessageFragment, the conversations of every store; with the extra "other" true only those
 * of stores other than this one.
 */
public class OtherChatActivity extends BaseLanguageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MessageFragment()).commit();
		}
	}
}
