/*
 * Asks the user to type their password again before opening PersonNewMibaoActivity. A tap on the
 * next button first checks that the field is not empty and that a network is available, then
 * hashes the typed text with MD5 and compares it with the password hash kept in UserSession. A
 * match opens the next screen and finishes this one; a mismatch hides the waiting view and shows a
 * toast.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.srv.cntim.preference.UserSession;
import app.net.ApiResult;
import app.util.StringUtils2;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.CommonUtil;
import app.util.Md5Util;

import org.json.JSONException;

public class PersonComfirmMibaoActivity extends BaseSearchActivity implements
		OnClickListener {
	private static final String TAG = PersonComfirmMibaoActivity.class
			.getSimpleName();

	private LinearLayout waitingLayout;
	private SecondTitleBar titleBar=null;  
	
	
	/**
	 * password holds the field text, read again by validateInput and checkPassword.
	 */
	private String password,phone;
	private EditText passwordEditText;
	private Button nextButton;

	private ProgressDialog progressDialog;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.personcomfirmmibao_activity);
		titleBar=this.getTitleBar();
		titleBar.setTitle(getString(R.string.xiugaimibao), Color.rgb(255, 255, 255));//标题与颜色

		titleBar.setLeftButton(R.drawable.back_btn,
				new OnClickListener() {
					public void onClick(View arg0) {
						PersonComfirmMibaoActivity.this.finish();
					}
				});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		waitingLayout = this.getXunxinWaiting();
		passwordEditText = (EditText) findViewById(R.id.passforget_tel);
		nextButton = (Button) findViewById(R.id.next);
		// The activity itself handles clicks; only R.id.next leads to checkPassword.
		nextButton.setOnClickListener(this);
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			checkPassword();
			break;
		default:
			break;
		}

	}

	/**
	 * check
	 */
	private void checkPassword() {
		// Steps run in order: the non-empty check, the network check, hiding the keyboard, showing
		// the waiting view, then the comparison.
		if (validateInput()) {
			// check network
			if (!NetworkUtils.isNetworkAvailable(this)) {
				NetworkUtils.openNetworkSettings(this);
				Toast.makeText(this, R.string.jcwldljsb, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// hide keyboard
			CommonUtil.hideSoftKeyboard(this);

			// show waiting view
			waitingLayout.setVisibility(View.VISIBLE);

			password = passwordEditText.getText().toString();

			// UserSession keeps the MD5 of the password rather than the text, so the typed value
			// is hashed the same way before equals. Finishing after startActivity keeps this
			// screen off the back stack.
			if (Md5Util.md5(password).equals(UserSession.getInstance().getPassword())) {
				Intent intent2 = newStoreIntent();
				intent2.setClass(PersonComfirmMibaoActivity.this, PersonNewMibaoActivity.class);
				startActivity(intent2);
				PersonComfirmMibaoActivity.this.finish();
			}else{
				// The waiting view is hidden on a mismatch so the user can retry.
				waitingLayout.setVisibility(View.GONE);
				Toast.makeText(PersonComfirmMibaoActivity.this, getString(R.string.mimacuowu)+"!",
						Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case R.id.next:
				// stop waiting
				waitingLayout.setVisibility(View.GONE);

				ApiResult resultData = (ApiResult) msg.getData()
						.getSerializable("result");
				if (resultData.isSuccess()) {
					try {
						String datas =resultData.getData().getString("datas");
						if(datas.equals("true")){
							Intent intent = newStoreIntent();
							intent.setClass(PersonComfirmMibaoActivity.this,
									PersonNewMibaoActivity.class);
							startActivity(intent);
							PersonComfirmMibaoActivity.this.finish();
						}else{
							Toast.makeText(PersonComfirmMibaoActivity.this, R.string.mbxxywdqcxsr,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PersonComfirmMibaoActivity.this, R.string.jiexiyouwu,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					FileLogger.errorWithTag("PersonComfirmMibaoActivity",
							"login error:" + resultData.getCode() + ", desc:"
									+ resultData.getDesc());

					Toast.makeText(PersonComfirmMibaoActivity.this,
							resultData.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	private boolean validateInput() {
		// Empty or null input shows a toast and returns false, so checkPassword stops there.
		password = passwordEditText.getText().toString();

		if (StringUtils2.isEmptyOrNull(password)) {
			Toast.makeText(this, getString(R.string.mmbnwk)+"!",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

}
