/*
 * Lets a user who forgot their password request an SMS verification code for a phone number, then
 * submit that number with the code. A confirmed reply opens the new-password screen. Both network
 * calls go through MemberRequest and report back to handler, keyed by message what: 2 for the code
 * request and R.id.next for the check. codeState blocks duplicate code requests while one is
 * pending. After a successful send, a Timer posts one tick per second to timerHandler, which shows
 * a 180-second countdown on the code label before re-enabling it, and onDestroy stops the timer
 * and drops queued ticks.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码忘记，找回密码 后进入密码设置界面
 */
public class LoginPassForgetActivity extends BaseSearchActivity implements OnClickListener {
	private static final String TAG = "PassForgetActivity";
	private Button nextButton;
	private TextView codeText;
	private EditText accountEdit;
	private EditText telEdit;
	private EditText codeEdit;
	private LinearLayout waitingView;
	private String email;
	private String tel;
	/**
	 * Phone number captured when a code is requested; it is passed as the username extra to the
	 * new-password screen.
	 */
	private String username;

	private SecondTitleBar titleBar = null; // 标题栏

	private ProgressDialog progressDialog;

	// 定义Handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.next:
				waitingView.setVisibility(View.GONE);
				Bundle data = msg.getData();
				ApiResult result = (ApiResult) data.getSerializable("result");
				if (result.isSuccess()) {
					try {
						JSONObject json = result.getJsonObject();
						// The server reports the code check as the string "true" in datas, and any
						// other value means the code did not match. A missing datas key throws and
						// shows the parse-error toast instead.
						String verified = json.getString("datas");
						if (verified.equals("true")) {
							Intent intent = new Intent();
							intent.setClass(LoginPassForgetActivity.this, LoginNewPassWordActivity.class);
							intent.putExtra("username", username);
							startActivity(intent);
							// Finishing removes this screen, so going back from the new-password
							// screen does not return here.
							LoginPassForgetActivity.this.finish();
						} else {
							Toast.makeText(LoginPassForgetActivity.this, R.string.mbxxywqcxsr, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LoginPassForgetActivity.this, R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
					}
				} else {
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode() + ", desc:" + result.getDesc());
					Toast.makeText(LoginPassForgetActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				waitingView.setVisibility(View.GONE);
				Bundle codeData = msg.getData();
				ApiResult codeResult = (ApiResult) codeData.getSerializable("result");
				if (codeResult.isSuccess()) {
					// The countdown uses what 1, the only value timerHandler reacts to. codeState
					// can return to 0 because the disabled label now blocks further taps.
					startCountdown(1);
					codeState = 0;
				} else {
					// Reset so the user can tap again right after a failed send.
					codeState = 0;
					codeText.setText(getString(R.string.huoquyanzhengma));
					FileLogger.errorWithTag(TAG, "login error:" + codeResult.getCode() + ", desc:" + codeResult.getDesc());
					Toast.makeText(LoginPassForgetActivity.this, codeResult.getDesc(), Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

	private void initViews() {

		waitingView = getXunxinWaiting();
		accountEdit = (EditText) findViewById(R.id.passforget_account);
		telEdit = (EditText) findViewById(R.id.passforget_tel);
		codeText = (TextView) findViewById(R.id.yanzhenma);
		codeText.setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.register_code);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
	}

	private void submit() {
		if (checkInput()) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				NetworkUtils.openNetworkSettings(this);
				Toast.makeText(this, R.string.qjcwlljsb, Toast.LENGTH_SHORT).show();
			} else {
				CommonUtil.hideSoftKeyboard(LoginPassForgetActivity.this);
				waitingView.setVisibility(View.VISIBLE);
				tel = telEdit.getText().toString();
				Log.d(TAG, "strforget_email:" + email + ", strforget_tel:" + tel);
				// The reply arrives in handler under R.id.next; the phone number is passed as both
				// of the first two arguments.
				MemberRequest req = new MemberRequest(this, handler, R.id.next, "");
				req.resetPasswordByTel(tel, tel, codeEdit.getText().toString().trim());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			submit();
			break;
		case R.id.yanzhenma:
			if (this.checkPhone()) {
				// codeState 1 means a code request is pending, so repeated taps are ignored until
				// handler sets it back to 0.
				if (codeState != 1) {
					codeState = 1;
					codeText.setText(getString(R.string.qingshaohouddd));
					username = telEdit.getText().toString().trim();
					MemberRequest req = new MemberRequest(this, handler, 2, "");
					req.requestMobileChangeSms(telEdit.getText().toString().trim(), telEdit.getText().toString().trim());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passforget_activity);
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.wangjimima), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginPassForgetActivity.this.finish();
			}
		});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and clearing timerHandler's queue keeps ticks from updating views
		// after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Requires a non-empty phone number and a non-empty trimmed code, toasting the first one
	 * missing; it also refreshes tel from the input.
	 */
	private boolean checkInput() {
		tel = telEdit.getText().toString();
		if (StringUtils2.isEmptyOrNull(tel)) {
			Toast.makeText(this, R.string.qsrsjhm, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StringUtils2.isEmptyOrNull(codeEdit.getText().toString().trim())) {
			Toast.makeText(this, R.string.yzmbnwkg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean checkPhone() {
		tel = telEdit.getText().toString();
		if (StringUtils2.isEmptyOrNull(tel)) {
			Toast.makeText(this, R.string.qsrsjhm, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 0 when a code may be requested, 1 while a code request waits for its reply.
	 */
	int codeState = 0;
	private Timer timer;

	/**
	 * Restores the label to its clickable default and stops any running timer; called when a
	 * countdown starts and when it reaches zero.
	 */
	public void resetCodeButton() {
		codeText.setClickable(true);
		codeText.setTextColor(Color.parseColor("#4f4f4f"));
		codeText.setText(getString(R.string.huoquyanzhengma));
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Each tick carries the elapsed seconds, so the label shows 179 on the first tick
				// and 1 on the 179th. At 180 the result is 0 and the button resets, which also
				// cancels the timer.
				int time = 180 - (Integer) msg.obj;
				if (time < 1) {
					resetCodeButton();
				} else {
					codeText.setText(time + getString(R.string.miao));
				}
			};
		}
	};
	private int elapsedSeconds = 0;

	/**
	 * Calling resetCodeButton first cancels any earlier timer, so a new countdown never runs
	 * alongside an old one. The new Timer fires at once and then every 1000 ms on its own thread.
	 * Because of that, the task only sends the count to timerHandler and never touches views.
	 */
	public void startCountdown(final int what) {
		elapsedSeconds = 0;
		resetCodeButton();
		if (timer == null) {
			timer = new Timer();
		}

		codeText.setClickable(false);
		codeText.setTextColor(Color.parseColor("#6f6f6f"));

		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				elapsedSeconds = elapsedSeconds + 1;
				Message msg = new Message();
				msg.what = what;
				msg.obj = elapsedSeconds;
				timerHandler.sendMessage(msg);
			}
		}, 0, 1000);
	}
}
