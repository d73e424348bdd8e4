/*
 * Lets the signed-in user bind a phone number to their account with an SMS code, in one of two
 * modes read from the "cometype" extra: settings (0) or first login (1). Each request goes through
 * MemberRequest and is answered on requestHandler, where message.what picks the branch: R.id.next
 * for a settings bind, REQUEST_BIND for a first-login bind or skip, and 2 for an SMS code request.
 * A successful code request starts a Timer that ticks once a second into countdownHandler, which
 * shows a 180-second countdown on codeButton. codeState keeps a second code request from being
 * sent while one is still pending.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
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

public class BindTelActivity extends BaseSearchActivity implements View.OnClickListener{
	private static final String TAG = "BindTelActivity";
	private Button nextButton;
	private EditText telEdit;
	private EditText passwordEdit,codeEdit;
	private String telNumber;
	private SecondTitleBar titleBar=null;
	private int cometype=0;//0:个人设置绑定手机号 1：第一次登录绑定
	private LinearLayout waitingLayout,passwordLayout;
	private TextView codeButton;
	/**
	 * Created by startCountdown and cancelled and nulled by stopCountdown and onDestroy, so it is
	 * null whenever no countdown is running.
	 */
	private Timer countdownTimer;
	/**
	 * Reply code for first-login binds and skips; it differs from R.id.next and 2 so
	 * requestHandler can tell the three kinds of reply apart.
	 */
	private final static int REQUEST_BIND = 100;

	/**
	 * 校验手机号码是否输入
	 *
	 * @return 是否合法
	 */
	private boolean checkTel() {
		// Used only before an SMS code request, so it checks the number alone, unlike
		// validateInput, which also checks the code and password.
		telNumber = telEdit.getText().toString();
		if (StringUtils2.isEmptyOrNull(telNumber)) {
			Toast.makeText(this, R.string.qsrsjhm, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	@SuppressLint("HandlerLeak")
	private Handler requestHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			ApiResult result=(ApiResult)data.getSerializable("result");
			switch (msg.what) {
				// Settings-mode reply: the server's "bindtel" value replaces the session phone and
				// is saved before the dialog, so BindTelDetailActivity shows the new number in
				// onResume once this screen closes.
				case R.id.next://绑定手机号接口
					waitingLayout.setVisibility(View.GONE);
					if(result.isSuccess()){
						try {
							JSONObject json=result.getJsonObject();
							JSONObject response = json.getJSONObject("datas");
							String bindtel = response.getString("bindtel");
							UserSession.getInstance().setTel(bindtel);
							UserSession.getInstance().save();
							showBindSuccess();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BindTelActivity.this, R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
						}
					}else{
						FileLogger.errorWithTag(TAG,"login error:" + result.getCode() + ", desc:" + result.getMessage());
						Toast.makeText(BindTelActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				// First-login reply, shared by a real bind and by a skip; the string
				// "datas.success" must equal "true", and "isone" must be an integer string for
				// Integer.valueOf.
				case REQUEST_BIND:
					waitingLayout.setVisibility(View.GONE);
					if(result.isSuccess()){
						try {
							JSONObject json=result.getJsonObject();
							// With a null "datas" nothing happens beyond hiding the waiting
							// layout.
							if(!json.isNull("datas")){
								JSONObject response = json.getJSONObject("datas");
								String success = response.getString("success");
								if(success.equals("true")){
									XunXinApplication.activeCount = Integer.valueOf(response.getString("isone"));
									Intent intent = new Intent(BindTelActivity.this,SplashActivity.class);
									startActivity(intent);
									// Leaves SplashActivity on top by closing any held login
									// screen and then this one.
									if(LoginRegisterActivity.getInstance().instance != null){
										LoginRegisterActivity.getInstance().instance.finish();
									}
									BindTelActivity.this.finish();
								}else {
									Toast.makeText(BindTelActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BindTelActivity.this, R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
						}
					}else{
						FileLogger.errorWithTag(TAG,"login error:" + result.getCode() + ", desc:" + result.getMessage());
						Toast.makeText(BindTelActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				// Code-request reply. Success starts the countdown with what 1, the only case
				// countdownHandler handles. codeState returns to FALSE either way, so during the
				// countdown the button's clickability is what blocks repeat taps.
				case 2://请求验证码
					waitingLayout.setVisibility(View.GONE);
					if(result.isSuccess()){
						startCountdown(1);
						codeState = FALSE;
					}else{
						codeState = FALSE;
						codeButton.setText(getString(R.string.huoquyanzhengma));
						FileLogger.errorWithTag(TAG,"login error:" + result.getCode() + ", desc:" + result.getMessage());
						Toast.makeText(BindTelActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
		
	};
	
	/**
	 * The dialog cannot be cancelled, so this screen closes only when the user taps confirm.
	 */
	private void showBindSuccess(){
		final ConfirmDialog dialog = new ConfirmDialog(this, "", 1);
		dialog.setTitle(R.string.bdsjhmcg);
		dialog.setMessage("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				BindTelActivity.this.finish();
			}
		}, R.string.queding);
		dialog.setCancelable(false);
		dialog.show();
	}
	private void initViews(){
		waitingLayout=getXunxinWaiting();
		telEdit=(EditText) findViewById(R.id.bindtel);
		codeButton=(TextView) findViewById(R.id.yanzhenma);
		codeButton.setOnClickListener(this);
		codeEdit=(EditText) findViewById(R.id.register_code);
		nextButton=(Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		passwordEdit=(EditText) findViewById(R.id.register_password);
		passwordLayout=(LinearLayout) findViewById(R.id.ps_ll);
		// Only cometype 1 always hides the password row; 0 and every other value take the default
		// branch.
		switch (cometype) {
			default:
				// In settings mode, the password row appears only for user names that contain "-".
				// validateInput requires a password only while this row is visible.
				if(UserSession.getInstance().getUsername().contains("-")){
					passwordLayout.setVisibility(View.VISIBLE);
				}else{
					passwordLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				passwordLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 绑定手机号码
	 */
	private void bindTel() {

		// Steps: validate the fields; if offline, open network settings and stop; otherwise hide
		// the keyboard, show the waiting layout and send the request that matches the mode.
		if (validateInput()) {
			// 检查网络
			if (!NetworkUtils.isNetworkAvailable(BindTelActivity.this)) {
				NetworkUtils.openNetworkSettings(BindTelActivity.this);
				Toast.makeText(BindTelActivity.this, R.string.qjcwlljsb, Toast.LENGTH_SHORT).show();
				return;
			}
			CommonUtil.hideSoftKeyboard(BindTelActivity.this);
			waitingLayout.setVisibility(View.VISIBLE);
			telNumber = telEdit.getText().toString();
			// The settings bind sends the trimmed password, which is empty when the row is hidden.
			// The first-login bind passes "1", while both skip paths send the same call with "0".
			if (cometype != 1) {
				MemberRequest request = new MemberRequest(BindTelActivity.this, requestHandler, R.id.next, "");
				request.bindTelephoneWithCode(UserSession.getInstance().getUsername(), telNumber,
						codeEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
			} else {
				MemberRequest request = new MemberRequest(BindTelActivity.this, requestHandler, REQUEST_BIND, "");
				request.bindTelephone(UserSession.getInstance().getUsername(),
						telEdit.getText().toString(),
						codeEdit.getText().toString().trim(),"1");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			bindTel();
			break;
		case R.id.yanzhenma:
			if(checkTel()){
				// codeState is TRUE only while a code request is in flight, so further taps are
				// ignored until its reply is handled.
				if(codeState != TRUE){
					codeState = TRUE;
					codeButton.setText(getString(R.string.qingshaohouddd));
					MemberRequest request = new MemberRequest(BindTelActivity.this, requestHandler, 2, "");
					request.approveSmsCode(telEdit.getText().toString().trim(), "0");
				}
			}
			break;
		}
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bindtel_activity);
		cometype=getIntent().getIntExtra("cometype", 0);//0:个人设置绑定手机号 1：第一次登录绑定
		titleBar=getTitleBar();
		titleBar.setTitle(getString(R.string.sjhmbd), Color.rgb(255, 255, 255));
		// In mode 0 back just closes the screen. Any other mode asks before skipping, while the
		// right-hand skip text sends the "0" request at once, without a dialog.
		switch (cometype) {
		case 0:
			titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BindTelActivity.this.finish();
				}
			});
			break;
		default:
			// Built once and reused by the skip listener on every tap; its reply arrives under
			// REQUEST_BIND.
			MemberRequest request = new MemberRequest(BindTelActivity.this, requestHandler, REQUEST_BIND, "");
			titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSkipDialog();
				}
			});
			titleBar.setRightText(getString(R.string.ktiaoguok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waitingLayout.setVisibility(View.VISIBLE);
					request.bindTelephone(UserSession.getInstance().getUsername(),
							telEdit.getText().toString(),
							codeEdit.getText().toString().trim(),"0");
				}
			});
			break;
		}
		// initViews reads cometype, so it must run after the extra is read above.
		initViews();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In first-login mode back only shows the skip dialog; other keys use the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&& cometype==1){
			showSkipDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the TimerTask from posting ticks to countdownHandler after the
		// screen is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Checks phone, then code, then password (the last only while its row is visible); the first
	 * failure shows its toast and returns false. Only the code and password are trimmed.
	 */
	private boolean validateInput() {
		telNumber = telEdit.getText().toString();
		if (StringUtils2.isEmptyOrNull(telNumber)) {
			Toast.makeText(this, R.string.qsrsjhm, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(StringUtils2.isEmptyOrNull(codeEdit.getText().toString().trim())){
			Toast.makeText(this, R.string.yzmbnwkg, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (passwordLayout.getVisibility() == View.VISIBLE && StringUtils2.isEmptyOrNull(passwordEdit.getText().toString().trim()))
		{
			Toast.makeText(this, R.string.login_tv_pass_hint, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Confirming sends the current field values, which may be empty, with "0" and shows the
	 * waiting layout; the reply comes under REQUEST_BIND. Cancel only dismisses.
	 */
	public void showSkipDialog() {
		final MemberRequest request = new MemberRequest(BindTelActivity.this, requestHandler, REQUEST_BIND, "");
		final ConfirmDialog dialog = new ConfirmDialog(this, "MainActivity", 1);
		dialog.setTitle(R.string.sftcsjbd);
		dialog.setMessage("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				waitingLayout.setVisibility(View.VISIBLE);
				dialog.dismiss();
				request.bindTelephone(UserSession.getInstance().getUsername(),
						telEdit.getText().toString(),
						codeEdit.getText().toString().trim(),"0");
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

	/**
	 * Int flags for codeState.
	 */
	protected final static int FALSE = 0;
	protected final static int TRUE = 1;
	int codeState = FALSE;

	/**
	 * Resets the tick count and stops any earlier timer, which also restores the button, then
	 * disables and greys the button and starts a new timer. The task runs at once and then every
	 * 1000 ms on the Timer thread, posting the running count with the given what.
	 */
	public void startCountdown(final int what) {
		countdownSeconds = 0;
		stopCountdown();
		if (countdownTimer == null) {
			countdownTimer = new Timer();
		}
		codeButton.setClickable(false);
		codeButton.setTextColor(Color.parseColor("#6f6f6f"));
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				countdownSeconds++;
				Message message = new Message();
				message.what = what;
				message.obj = countdownSeconds;
				countdownHandler.sendMessage(message);
			}
		}, 0, 1000);
	}

	/**
	 * Re-enables the button with its normal colour and label and cancels the timer. It runs before
	 * each new countdown and when the count reaches 180.
	 */
	public void stopCountdown() {

		codeButton.setClickable(true);
		codeButton.setTextColor(Color.parseColor("#4f4f4f"));
		codeButton.setText(getString(R.string.huoquyanzhengma));

		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 1:
					int leftSeconds = 180 - (Integer) msg.obj;
					if(leftSeconds<1){
						stopCountdown();
					}else {
						codeButton.setText(leftSeconds + getString(R.string.miao));
					}
					break;
			}
		}
	};
	/**
	 * Incremented on the Timer thread each tick and reset to 0 at each startCountdown.
	 */
	private int countdownSeconds = 0;
}
