/*
 * Lets the user named by the "username" extra set a security phone, or skip by sending an empty
 * phone through MemberRequest.setSecurityPhone. The finish button first validates the number and
 * the network. The title bar's skip button and the confirm dialog send the empty phone directly;
 * that dialog opens on the title-bar back button and on the hardware back key. Every request
 * reports to resultHandler with what set to R.id.finish. When a successful reply has
 * "datas.success" equal to "true", it stores "isone" in XunXinApplication.activeCount, opens
 * SplashActivity, finishes the login screen if that is set, and closes this screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆密保手机
 */
public class LoginMibaoActivity extends BaseSearchActivity implements OnClickListener {

	private static final String TAG = "LoginMibaoActivity";
	private EditText telEt;
	private String username;
	private String phone;
	private Button finishButton;
	private LinearLayout loadingLayout;
	private ProgressDialog progressDialog;
	
	private SecondTitleBar titleBar = null;

	private void initViews() {
		// Read here but used only inside click handlers, so it is in place before any request is
		// sent.
		username = getIntent().getStringExtra("username");

		loadingLayout = getXunxinWaiting();
		telEt = (EditText) findViewById(R.id.new_tel);

		finishButton = (Button) findViewById(R.id.finish);
		finishButton.setOnClickListener(this);
	}

	private void submit() {
		// Validation comes before the network check and the loading overlay, so no overlay appears
		// for a request that is never sent.
		if (!validatePhone()) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			// Opens the settings, shows a toast and returns without sending. The user has to tap
			// finish again after reconnecting.
			NetworkUtils.openNetworkSettings(this);
			Toast.makeText(this, R.string.qjcwlljsb, Toast.LENGTH_SHORT).show();
			return;
		}

		CommonUtil.hideSoftKeyboard(this);

		loadingLayout.setVisibility(View.VISIBLE);

		phone = telEt.getText().toString();

		// R.id.finish is the what code that resultHandler filters on. Messages with any other code
		// are ignored.
		new MemberRequest(this, resultHandler, R.id.finish, "").setSecurityPhone(username, phone);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.finish:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mibao_activity);
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.shezhimibao),
				Color.rgb(0xFF, 0xFF, 0xFF));
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {

			@Override
			public void onClick(View v) {
				showResetConfirm();
			}
		});
		// Built once and reused for every tap on skip.
		final MemberRequest request = new MemberRequest(this, resultHandler, R.id.finish, "");
		titleBar.setRightButton(getString(R.string.ktiaoguok), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				phone = "";
				// The empty phone is sent without going through validatePhone.
				request.setSecurityPhone(username, phone);
			}
		});
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The dialog is shown, and the back key is consumed here; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showResetConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == R.id.finish) {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				loadingLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {

					try {
						JSONObject datajson = result.getJsonData();

						// If "datas" is absent or JSON null, nothing is shown and the screen stays
						// open with the overlay already hidden.
						if (!datajson.isNull("datas")) {

							JSONObject securityjsons = datajson.getJSONObject("datas");

							String success = securityjsons.getString("success");

							if (success.equals("true")) {
								// "isone" is read as a string and parsed to an int, so "1" stores
								// 1.
								XunXinApplication.activeCount = Integer.valueOf(securityjsons
										.getString("isone"));
								Intent intent = new Intent(LoginMibaoActivity.this,
										SplashActivity.class);
								startActivity(intent);
								// Closes the other activity only when its instance field is set,
								// then closes this one.
								if (LoginRegisterActivity.getInstance().instance != null) {
									LoginRegisterActivity.getInstance().instance.finish();
								}
								LoginMibaoActivity.this.finish();
							} else {

								Toast.makeText(LoginMibaoActivity.this, result.getDesc(),
										Toast.LENGTH_SHORT).show();

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LoginMibaoActivity.this, R.string.jiexiyouwu,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Failures are written to the file log with the code and the description
					// before the toast.
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode() + ", desc:" + result.getDesc());

					Toast.makeText(LoginMibaoActivity.this, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	private boolean validatePhone() {

		phone = telEt.getText().toString();

		// 检查手机是否为空
		if (StringUtils2.isEmptyOrNull(phone)) {

			Toast.makeText(this, R.string.sjhmbnwk, Toast.LENGTH_SHORT).show();

			return false;

		} else {

			if (!StringUtils2.isEmptyOrNull(phone)) {
				// 检查手机输入是否正确
				if (!phone.matches("[1][3-9]\\d{9}")) {
					Toast.makeText(this, R.string.sjgsbd, Toast.LENGTH_SHORT)
							.show();

					return false;

				}
			}
		}

		return true;
	}

	/**
	 * 显示确认对话框
	 */
	public void showResetConfirm() {

		// Confirming hides the dialog and sends an empty phone, the same as the skip button.
		// Cancelling only dismisses the dialog.
		final MemberRequest request = new MemberRequest(this, resultHandler, R.id.finish, "");
		final ConfirmDialog dialog = new ConfirmDialog(this, "MainActivity", 1);
		dialog.setMessageRes(R.string.sftcmbszbszjwfzhmm);
		dialog.setTitle("");

		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				loadingLayout.setVisibility(View.VISIBLE);
				dialog.dismiss();
				phone = "";
				request.setSecurityPhone(username, phone);
			}
		}, R.string.queding);

		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();

			}
		}, R.string.quxiao);

		dialog.show();
	}
}
