/*
 * Sets a new password for the account named by the "username" extra. The save button validates
 * both fields and checks the network. It then calls MemberRequest.updateMemberInfo with the
 * username and password, and the reply comes back to resultHandler under R.id.save. A successful
 * reply whose "datas" string is "true" opens a dialog whose button closes the screen, and a failed
 * reply shows the server description. onDestroy clears queued messages so none reach the views
 * after the activity is gone.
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

/**
 * 填写新密码的界面
 */
public class LoginNewPassWordActivity extends BaseSearchActivity implements OnClickListener {
	private static final String TAG = "PassForgetActivity";
	private EditText newPasswordEt;
	private EditText confirmPasswordEt;
	private LinearLayout loadingLayout;
	private Button saveButton;
	private String username;
	private String password;
	private String confirmPassword;
	private ProgressDialog progressDialog;
	
private SecondTitleBar titleBar = null;

	private void initViews() {
		loadingLayout = getXunxinWaiting();
		newPasswordEt = (EditText) findViewById(R.id.new_password);
		confirmPasswordEt = (EditText) findViewById(R.id.comfirm_new_password);

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

	}

	private void submit() {
		if (!validateInput()) {
			return;
		}

		// Returns after opening the settings and shows no toast, so the user has to tap save
		// again.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			NetworkUtils.openNetworkSettings(this);
			return;
		}

		CommonUtil.hideSoftKeyboard(this);

		loadingLayout.setVisibility(View.VISIBLE);
		// Both fields are read again after validation, and the values just read are the ones sent.
		confirmPassword = confirmPasswordEt.getText().toString();
		password = newPasswordEt.getText().toString();

		new MemberRequest(this, resultHandler, R.id.save, "").updateMemberInfo(username,
				password);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.save:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpassword_activity);
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.chongzhimima),
				Color.rgb(0xFF, 0xFF, 0xFF));
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginNewPassWordActivity.this.finish();
			}
		});
		username = getIntent().getStringExtra("username");

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this handler.
		resultHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Only replies with the R.id.save code that submit registered are handled.
			if (msg.what == R.id.save) {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				loadingLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {

					try {
						JSONObject datajson = result.getJsonData();

						// getString throws JSONException when "datas" is missing, which leads to
						// the parse-error toast. Any other value than "true" shows nothing.
						String retDatas = datajson.getString("datas");
						String retSuccess = "true";
						if (retDatas.equals(retSuccess)) {
							final ConfirmDialog dialog = new ConfirmDialog(
									LoginNewPassWordActivity.this, "PassForgetActivity", 1);

							dialog.setMessage(getString(R.string.gxnxgmmcgg));

							dialog.setTitle("");
							dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

								@Override
								public void onBtnClicked() {
									dialog.dismiss();
									LoginNewPassWordActivity.this.finish();
								}
							}, R.string.queding);

							dialog.show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LoginNewPassWordActivity.this, R.string.jiexiyouwu,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode() + ", desc:" + result.getDesc());

					Toast.makeText(LoginNewPassWordActivity.this, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	@SuppressWarnings("unused")
	private void openMain(String retUid) {
		// Builds the intent from the given uid, points it at MainActivity, starts it, then
		// finishes this screen.
		Intent i = newStoreIntent(retUid);
		i.setClass(this, MainActivity.class);
		startActivity(i);
		finish();
		progressDialog.dismiss();
	}

	private boolean validateInput() {
		password = newPasswordEt.getText().toString();
		// The whole string must be 6 to 15 ASCII letters or digits. "abc123" passes, while "abc12"
		// and "abc_123" fail.
		if (!password.matches("[a-zA-Z0-9]{6,15}$")) {

			Toast.makeText(
				this,
				getResources().getString(R.string.registerpass_error),
				Toast.LENGTH_SHORT).show();
			return false;
		}

		confirmPassword = confirmPasswordEt.getText().toString();
		// An exact, case-sensitive comparison with the first field, so "Abc123" and "abc123" do
		// not match.
		if (!confirmPassword.equals(password)) {

			Toast.makeText(this, R.string.lcsrdmmbyz, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}
