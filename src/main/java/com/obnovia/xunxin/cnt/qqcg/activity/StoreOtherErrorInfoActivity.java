/*
 * Lets the user send a free-text error report for the current store. The title-bar submit button
 * calls submitError, which rejects blank text, shows the waiting view and hands the content to
 * StoreErrorHttpInterface with this activity's handler and submitCode. The reply comes back as a
 * message with that code, and its bundle holds the ApiResult under "result". The handler hides the
 * waiting view, shows a toast with the outcome and closes the screen only on success.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.net.ApiResult;
import app.order.http.StoreErrorHttpInterface;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

/**
 * 
 * 报错 （其它类型：非异常）
 *
 */
public class StoreOtherErrorInfoActivity extends BaseSearchActivity {

	private EditText contentEdit;
	private Context context;
	private LinearLayout waitingView;
	/**
	 * Message code that ties the HTTP reply to the handler case below and to the removal in
	 * onDestroy.
	 */
	private final int submitCode = 1;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Hidden for every message, so the waiting view clears even for codes the switch
			// ignores.
			waitingView.setVisibility(View.GONE);
			switch (msg.what) {
			case submitCode:
				ApiResult result = (ApiResult) data.getSerializable("result");
				if (result.isSuccess()) {
					Toast.makeText(context, R.string.baocuochenggong, Toast.LENGTH_LONG).show();
					StoreOtherErrorInfoActivity.this.finish();
				} else {
					Toast.makeText(context, R.string.baocuoshibaig, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.store_othererrorinfo_activity);
		final SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(StoreOtherErrorInfoActivity.this.getString(R.string.sdqtcwxx), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			public void onClick(View v) {
				StoreOtherErrorInfoActivity.this.finish();
			}
		});
		titleBar.setRightText(StoreOtherErrorInfoActivity.this.getString(R.string.tijao), new View.OnClickListener() {
			public void onClick(View v) {
				submitError();
			}
		});

		waitingView = getXunxinWaiting();
		contentEdit = (EditText) findViewById(R.id.content_tv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a reply still queued for this code, so the handler does not show a toast or finish
		// an activity that is already destroyed.
		handler.removeMessages(submitCode);
	}

	private void submitError() {
		// Trimming first means input made only of spaces counts as empty and is rejected.
		String content = contentEdit.getText().toString().trim();
		if (StringUtils2.isEmptyOrNull(content)) {
			Toast.makeText(context, R.string.nrbnwkg, Toast.LENGTH_LONG).show();
			return;
		}
		waitingView.setVisibility(View.VISIBLE);
		StoreErrorHttpInterface si = new StoreErrorHttpInterface(context, handler, submitCode, getStoreId());
		si.addStoreErrorWithContent(5, content);
	}

}
