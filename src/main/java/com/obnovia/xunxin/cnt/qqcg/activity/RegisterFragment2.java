/*
 * Runs phone-number registration with an SMS code. Tapping the code link validates the form and
 * sends a code request. On success, a background Timer posts one tick per second to a handler that
 * counts the link down from 180 seconds. Tapping save checks the agreement toggle, the form, the
 * network and the code field before sending the registration request. Both requests report back
 * through resultHandler, told apart by the id given to MemberRequest. A successful registration
 * fills UserSession, logs into IM, opens SplashActivity and finishes the login screens.
 * getCodeState blocks repeat code requests while one is pending.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.srv.cntim.preference.UserSession;
import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.session.StoreInfo;
import app.config.AppConfig;
import app.util.FileLogger;
import app.util.StringUtils2;
import app.util.SystemUtil;
import app.util.NetworkUtils;
import app.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment2 extends androidx.fragment.app.Fragment implements View.OnClickListener {

	private static final String TAG = "LoginRegisterActivity";

	/**
	 * The view is created once and handed back on every onCreateView, so the fields found in
	 * initViews stay valid across view recreation.
	 */
	private View rootView; // 缓存Fragment view
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText codeEdit;
    private Button saveButton;
    private ImageView agreeCheckBox;
    private LinearLayout loadingLayout;

    private TextView getCodeText;//获取验证码按钮
    private EditText recommendEdit;//推荐人

    private String username;
	private String password;
	private String inviteCode;

	private SecondTitleBar progressDialog = null;

	private LinearLayout recommendLayout;
    @SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.save: // 注册
				// The shared loading overlay is hidden before anything else, so it is cleared
				// whichever branch follows.
				loadingLayout.setVisibility(View.GONE);
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");

				if (result.isSuccess()) {// 注册成功
					// 保存用户登陆信息
					try {
						JSONObject json = result.getJson();
						// If the response succeeds but datas is null, nothing more happens: no
						// toast and no navigation.
						if (!(json.isNull("datas"))) {
							JSONObject json1 = json.getJSONObject("datas");
							// success is compared as text, so a JSON boolean true also matches,
							// because org.json getString turns it into "true".
							if (json1.getString("success").equals("true")) {
								UserSession session = UserSession.getInstance();
								session.setUsername(json1.getString("username"));
								session.setPassword(json1.getString("password"));
								session.setToken(json1.getString("token"));
								session.setMemberId(Integer.valueOf(json1.getInt("member_id")));
								// 是否是第一次登陆
								XunXinApplication.activeCount = Integer.valueOf(json1.getString("isone"));

								XunXinApplication.getInstance().loginIm();
								session.save();
								// If the fragment detached while the request ran, the session has
								// already been saved but no screen change happens.
								if (getActivity() == null) {
									return;
								}
								Intent intent = new Intent(getActivity(), SplashActivity.class);
								startActivity(intent);
								// Finishes the activity held in LoginRegisterActivity's instance
								// field and then this fragment's own activity, after
								// SplashActivity has been started.
								if (LoginRegisterActivity.getInstance().instance != null) {
									LoginRegisterActivity.getInstance().instance.finish();
								}
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(), result.getDesc(), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response shows a fixed string resource instead of the
						// server's text.
						Toast.makeText(getActivity(), R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
					}

				} else {
					FileLogger.errorWithTag(TAG, "login error:" + result.getErrCode() + ", desc:" + result.getDesc());
					Toast.makeText(getActivity(), result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				break;

			// The state flag is cleared on both outcomes. While the countdown runs, the link is
			// blocked by setClickable(false) in startCountdown instead.
			case 2: // 获取验证码
				loadingLayout.setVisibility(View.GONE);
				ApiResult codeResult = (ApiResult) msg.getData().getSerializable("result");
				if (codeResult.isSuccess()) {
					// The argument becomes msg.what for every timer tick, and countdownHandler
					// only acts on 1.
					startCountdown(1);
					getCodeState = 0;
				} else {
					getCodeState = 0;
					getCodeText.setText(getActivity().getString(R.string.huoquyanzhengma));
					FileLogger.errorWithTag(TAG, "login error:" + codeResult.getErrCode() + ", desc:" + codeResult.getDesc());
					Toast.makeText(getActivity(), codeResult.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 验证输入
	 */
	private boolean validateInput() {
		// The trimmed username and password are kept in fields that submitRegister later passes to
		// registerByTel. The phone number is only checked for being non-empty.
		username = usernameEdit.getText().toString().trim();
		if (StringUtils2.isEmptyOrNull(username)) {
			Toast.makeText(getActivity(), R.string.qsrsjhm, Toast.LENGTH_SHORT)
			.show();
			return false;
		}

		password = passwordEdit.getText().toString().trim();
		if (StringUtils2.isEmptyOrNull(password)) {
			Toast.makeText(getActivity(), R.string.mmbnwk, Toast.LENGTH_SHORT).show();
			return false;
		}
		// matches() tests the whole string, so the password must be 6 to 15 ASCII letters or
		// digits. For example, "abc123" passes, while "abc12" (5 characters) and "abc_123" fail.
		if (!password.matches("[a-zA-Z0-9]{6,15}$")) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.registerpass_error),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void initViews() {
		usernameEdit = (EditText) rootView.findViewById(R.id.register_username);
		passwordEdit = (EditText) rootView.findViewById(R.id.register_password);
		codeEdit = (EditText) rootView.findViewById(R.id.register_code);
		getCodeText=(TextView)rootView.findViewById(R.id.yanzhenma);
		getCodeText.setOnClickListener(this);

        // The overlay belongs to the host activity through its static instance. This fragment only
        // toggles its visibility.
        loadingLayout = LoginRegisterActivity.getInstance().waitingView;

		recommendEdit = (EditText) rootView.findViewById(R.id.register_recommend);
		recommendLayout = (LinearLayout)rootView.findViewById(R.id.recommend_ll);
		// The recommender row shows only when the store setting equals "1", ignoring case. Its
		// field is still read and sent when hidden, usually as empty text.
		if(StoreInfo.getInstance("").getCntappRecommendShowCtrl().equalsIgnoreCase("1")){//1-显示
			recommendLayout.setVisibility(View.VISIBLE);
		}else{
			recommendLayout.setVisibility(View.GONE);
		}

		saveButton=(Button)rootView.findViewById(R.id.save);

		saveButton.setOnClickListener(this);

		xieyiText=(TextView)rootView.findViewById(R.id.xieyi_tv);
		// Spans cover characters 0 to 4 of the resource string, underlining and colouring its
		// first four characters. A string shorter than four characters would make setSpan throw.
		SpannableString agreementText=new SpannableString(getActivity().getString(R.string.yhfwxy));
		 // 下划线
		 agreementText.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 // 前景色
		 agreementText.setSpan(new ForegroundColorSpan(Color.rgb(0,145,36)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 xieyiText.setText(agreementText);
		 //超链接
		 xieyiText.setMovementMethod(LinkMovementMethod.getInstance());

         // Opens the user agreement in WebViewActivity at the app website URL plus
         // "/user-agreement/?cl=0&pt=2", titled with the same string.
         xieyiText.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent2 = new Intent();
                 intent2.setClass(getActivity(), WebViewActivity.class);
                 intent2.putExtra("title", getString(R.string.yhfwxy));
                 String weburl = AppConfig.getWebsiteAppUrl()  + "/user-agreement";
                 intent2.putExtra("weburl",weburl+"/?cl=0&pt=2");
                 startActivity(intent2);
             }
         });


		 TextView yinsixieyiTv=(TextView)rootView.findViewById(R.id.yinsixieyi_tv);
         SpannableString bb=new SpannableString(getActivity().getString(R.string.yinsixieyi));
		 // 下划线
         bb.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 // 前景色
         bb.setSpan(new ForegroundColorSpan(Color.rgb(0,145,36)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 yinsixieyiTv.setText(bb);
		 //超链接
         yinsixieyiTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Same as the agreement link, but for the "/user-agreement/privacy" path.
        yinsixieyiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), WebViewActivity.class);
                intent2.putExtra("title", getString(R.string.yinsixieyi));
                String weburl = AppConfig.getWebsiteAppUrl()  + "/user-agreement/privacy";
                intent2.putExtra("weburl",weburl+"/?cl=0&pt=2");
                startActivity(intent2);
            }
        });

        LinearLayout linearLayout=(LinearLayout)rootView.findViewById(R.id.select_ll);
        agreeCheckBox=(ImageView)rootView.findViewById(R.id.select_iv);
        // The image's selected state serves as the agreement flag. Each tap on the row flips it,
        // and submitRegister reads it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
            }
        });
	}

    private  void  submitRegister(){

		// The agreement check runs before validateInput, so an unticked box stops submission even
		// with a valid form. The soft keyboard is hidden before the toast.
		if (agreeCheckBox!=null && !agreeCheckBox.isSelected()){
			InputMethodManager imm = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			Toast.makeText(getActivity(), "请点击我已阅读并同意协议", Toast.LENGTH_LONG).show();
			return;
		}

		if (validateInput()) {
			// 验证手机是否联网
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				NetworkUtils.openNetworkSettings(getActivity());
				Toast.makeText(getActivity(), R.string.qjcwldljsb,
						Toast.LENGTH_SHORT).show();
			} else {
				CommonUtil.hideSoftKeyboard(getActivity());
				if(StringUtils2.isEmptyOrNull(codeEdit.getText().toString().trim())){
					Toast.makeText(getActivity(), R.string.qsryzm, Toast.LENGTH_SHORT).show();
				}else{
					if (!StringUtils2.isEmptyOrNull(codeEdit.getText().toString().trim())) {
						// The overlay shown here is hidden again in resultHandler's R.id.save
						// case.
						loadingLayout.setVisibility(View.VISIBLE);
						// Passing R.id.save as the request id routes the reply to the first case
						// of resultHandler.
						new MemberRequest(getActivity(), resultHandler, R.id.save, "")
								.registerByTel(username, password,
										codeEdit.getText().toString().trim(), recommendEdit.getText().toString().trim());
					} else {
						Toast.makeText(getActivity(), R.string.sryzmywg,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		}
    }
    /**
     * 恢复获取验证码按钮
     */
    public void  resetGetCodeButton(){

    	// Any exception is swallowed, so a call before initViews has found getCodeText does
    	// nothing.
    	try {
			getCodeText.setClickable(true);// 激活点击事件

			getCodeText.setTextColor(Color.parseColor("#4f4f4f"));
			// The application context supplies the label, so this still works when the fragment is
			// detached and getActivity() is null.
			getCodeText.setText(XunXinApplication.getInstance().getString(R.string.huoquyanzhengma));// 激活按钮文字
			// A cancelled java.util.Timer cannot schedule again. Nulling it makes startCountdown
			// create a new one.
			if (countdownTimer!=null){
				countdownTimer.cancel();
				countdownTimer=null;
			}


		}catch (Exception e){

		}
    }

    /**
     * Set to 1 while an SMS code request is in flight and reset to 0 when its reply arrives.
     * onClick ignores code taps while it is 1.
     */
    int getCodeState=0;
	@SuppressLint("HandlerLeak")
	private Handler countdownHandler=new Handler(){
		// Ticks come from the Timer thread and are handled here on the handler's thread, so views
		// are only touched here. Example: elapsed 1 shows 179, and elapsed 180 gives 0, which
		// resets the button and stops the timer.
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				Integer elapsed = (Integer)msg.obj;
				int remainingSeconds = 180 - elapsed;
				if(remainingSeconds < 1){
					resetGetCodeButton();
				}else {
					// isAdded guards getActivity(), which is null once the fragment is detached.
					// The reset branch needs no activity.
					if(isAdded()){
					   getCodeText.setText(remainingSeconds+getActivity().getResources().getString(R.string.miao));
					}
				}
			}
		}


	};
	/**
	 * Incremented on the Timer thread. Each tick sends its current value boxed in msg.obj.
	 */
	private int elapsedSeconds = 0;
	/**
	 * 显示倒计时
	 */
	public void startCountdown(final int what) {
		// resetGetCodeButton cancels any running countdown and nulls the timer, so two countdowns
		// never overlap and a fresh Timer is built below.
		elapsedSeconds = 0; // 重置已经经过的时间
		resetGetCodeButton();//清除之前倒计时

		// 倒计时
		if (countdownTimer == null) {
			countdownTimer = new Timer();
		}

			getCodeText.setClickable(false);// 不可激活点击事件
			getCodeText.setTextColor(Color.parseColor("#6f6f6f"));

			// The delay is 0 at a fixed one-second rate, so the first tick fires at once with
			// elapsed 1 and shows 179.
			countdownTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					elapsedSeconds++;
					Message msg =new Message();
					msg.what=what;
					msg.obj=elapsedSeconds;
					countdownHandler.sendMessage(msg);
				}
			}, 0, 1000);

	}

	@Override
	public void onDestroy() {
		// Pending replies and ticks are dropped and the timer is stopped, so no callback touches
		// views after the fragment is destroyed.
		resultHandler.removeMessages(R.id.save);
		resultHandler.removeMessages(2);
		if (countdownTimer!=null){
			countdownTimer.cancel();
			countdownTimer=null;
		}
		countdownHandler.removeMessages(1);
		super.onDestroy();
	}

	private Timer countdownTimer;//倒计时
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle savedInstanceState) {

		if (rootView == null) {
			// 视图：
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.telregister, null);
			initViews();
		}
		return rootView;
	}

	public Intent buildStoreIntent(String storeId) {
		return CntUtils.newStoreIntent(storeId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save: // 注册
            submitRegister();
			break;
		case R.id.yanzhenma: //请求验证码

			// Requesting a code runs the full validateInput, so a valid password is required
			// before a code can be requested.
			if (validateInput()) {
				if(getCodeState==1){
					return;
				}
				getCodeState=1;
				getCodeText.setText(getActivity().getString(R.string.qingshaohouddd));
				new MemberRequest(getActivity(), resultHandler, 2, "")
						.requestSmsCode(usernameEdit.getText().toString(), SystemUtil.getMetaData(getActivity(),"channel_id"),recommendEdit.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private TextView xieyiText;
}
