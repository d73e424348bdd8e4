/*
 * Submits a quick registration with a phone number and a referrer field, then confirms success in
 * a dialog that closes the page. Tapping next checks the network, hides the keyboard, shows the
 * waiting view and sends the request through MemberRequest with R.id.next as the reply code. The
 * handler accepts only that code, hides the waiting view, and shows the dialog when the reply's
 * "datas" is exactly "true".
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.NetworkUtils;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickRegisterActivity extends BaseSearchActivity implements View.OnClickListener {
	private static final String TAG = "QuickRegisterActivity";
	private EditText telEditText, recommendEditText;
	private Button nextButton;
	private LinearLayout waitingLayout;
	private ProgressDialog progressDialog;
	private SecondTitleBar titleBar = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The view id doubles as the message code passed to MemberRequest in submitRegister.
			if (msg.what == R.id.next) {
				waitingLayout.setVisibility(View.GONE);
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					JSONObject jsonObjectData;
					try {
						jsonObjectData = result.getJsonData();
						// Read as a string. Only the exact value "true" shows the dialog; any
						// other value just hides the waiting view.
						String orderDetailStr = jsonObjectData.getString("datas");
						
						if(orderDetailStr.equals("true")){
							showSuccessDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply without a "datas" string shows a parse-error message instead.
						Toast.makeText(QuickRegisterActivity.this, R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// The server's error code and message are logged, and the message is shown to
					// the user.
					FileLogger.errorWithTag(TAG, "login error:" + result.getErrorCode() + ", desc:" + result.getMessage());
					Toast.makeText(QuickRegisterActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

		}
	};
	int flag = 0;
	
	private void showSuccessDialog() {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(QuickRegisterActivity.this, "", 1);
        mConfirmDialog.setMessageRes(R.string.kszccgdmmyfs);
        mConfirmDialog.setTitle("");
        final ConfirmDialog finalMConfirmDialog1 = mConfirmDialog;
        mConfirmDialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
            	finalMConfirmDialog1.dismiss();
            	
            	QuickRegisterActivity.this.finish();
			}
		}, R.string.queding);
        // Cannot be dismissed by back or by touching outside; the only button closes the dialog
        // and finishes the activity.
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.show();
    }

	private void initViews() {
		waitingLayout = getXunxinWaiting();
		telEditText = (EditText) findViewById(R.id.tel_et);
		recommendEditText = (EditText) findViewById(R.id.register_recommend);
		waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			submitRegister();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickregister_activity);
		
		titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.kszc), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	QuickRegisterActivity.this.finish();
            }
        });
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 注册请求
	 */
	private void submitRegister() {
		// Offline, a toast is shown and no request is sent.
		if (!NetworkUtils.isNetworkConnected(QuickRegisterActivity.this)) {
			NetworkUtils.isNetworkAvailable(QuickRegisterActivity.this);
			Toast.makeText(QuickRegisterActivity.this, R.string.qjcwldljsb, Toast.LENGTH_SHORT).show();
			return;
		}
		CommonUtil.hideSoftKeyboard(this);
		
		// Both values are sent as typed, after trimming, with no local format check.
		String tel_str = telEditText.getText().toString().trim().toString();
		String register_recommend_str = recommendEditText.getText().toString().trim().toString();
		
		// Stays visible until the handler receives the reply.
		waitingLayout.setVisibility(View.VISIBLE);
		Log.d(TAG, "tel_str:"+tel_str+", register_recommend_str:"+register_recommend_str);

		MemberRequest registerRequest = new MemberRequest(this, handler, R.id.next, "");
		registerRequest.registerByTelWeb(tel_str, register_recommend_str);
	}

}
