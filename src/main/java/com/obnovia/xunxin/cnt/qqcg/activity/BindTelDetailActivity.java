/*
 * Shows the phone number bound to the current session and offers a button that opens
 * BindTelActivity to change it. The number is read from UserSession in initViews and read again in
 * onResume, so a number saved by BindTelActivity shows up on return. A session value equal to the
 * string "null" is shown as an empty field.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

public class BindTelDetailActivity extends BaseSearchActivity implements View.OnClickListener{
	private TextView telTextView;
	private ProgressDialog progressDialog;
	private static final String TAG = "BindTelDetailActivity";
	private Button changeButton;
	private SecondTitleBar titleBar=null;
	
	private void initViews(){
		telTextView=(TextView) findViewById(R.id.bindtel_tv);
		changeButton=(Button) findViewById(R.id.changetel_btn);
		changeButton.setOnClickListener(this);
		// Calls equals on the result, so getTel must not return null here.
		if (UserSession.getInstance().getTel().equals("null")) {
			telTextView.setText("");
		}else{
			telTextView.setText(UserSession.getInstance().getTel());	
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changetel_btn:
			// The intent carries no "cometype" extra, so BindTelActivity opens in its default
			// settings mode (0).
			Intent intent = newStoreIntent();
			intent.setClass(BindTelDetailActivity.this, BindTelActivity.class);
			startActivity(intent);
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				case 2:

			}
		}

	};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bindteldetail_activity);
		titleBar=getTitleBar();
		titleBar.setTitle(getString(R.string.sjhmbd), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindTelDetailActivity.this.finish();

			}
		});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a number bound on the next screen appears without
		// reopening this one.
		if (UserSession.getInstance().getTel().equals("null")) {
			telTextView.setText("");
		}else{
			telTextView.setText(UserSession.getInstance().getTel());
		}
	}
	
	int requestState = 0;
	

}
