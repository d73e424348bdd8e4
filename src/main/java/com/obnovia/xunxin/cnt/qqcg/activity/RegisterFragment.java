package com.obnovia.xunxin.cnt.qqcg.activity;

import androidx.fragment.app.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.Md5Util;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "LoginRegisterActivity";
	private EditText usernameEdit, passwordEdit, confirmPasswordEdit,
			recommendEdit;
	private Button saveButton;
	private String username, password, confirmPassword;
	private LinearLayout loadingLayout, recommendLayout;
	private View rootView;
	private SecondTitleBar dialog = null;
	private TextView agreementText;
	private ImageView agreeIcon;
	
	private boolean validateInput() {
		username = usernameEdit.getText().toString();
		if (StringUtils2.isEmptyOrNull(username)) {
			Toast.makeText(getActivity(), R.string.qsrzh, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		password = passwordEdit.getText().toString();
		if (StringUtils2.isEmptyOrNull(password)) {
			Toast.makeText(getActivity(), R.string.qsrmm, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!(username.matches("[a-zA-Z0-9@\\.]{6,18}$"))||TextUtils.isDigitsOnly(username)) {
			Toast.makeText(getActivity(),getResources().getString(R.string.registername_error),Toast.LENGTH_SHORT).show();
			return false;
		}else{
			confirmPassword = confirmPasswordEdit.getText().toString();
			if (!confirmPassword.equals(password)) {
				Toast.makeText(getActivity(), R.string.lcmmsrbyz,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!(password.matches("[a-zA-Z0-9]{6,15}$"))) {
				Toast.makeText(getActivity(),getResources().getString(R.string.registerpass_error), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.save) {
				loadingLayout.setVisibility(View.GONE);
				Bundle b = msg.getData();
				ApiResult result = (ApiResult) b.getSerializable("result");
				if (result.isSuccess()) {
					try {
						JSONObject datas = result.getJsonData().getJSONObject(
								"datas");
						UserSession userInfo = UserSession.getInstance();
						userInfo.setUsername(username);
						userInfo.setPasswordMd5(Md5Util.md5(password));
						String channelIdStr = datas.getString("channel_id");
						channelIdStr = StringUtils2.isEmptyOrNull(channelIdStr) ? "0"
								: channelIdStr;
						userInfo.setChannelId(Integer.valueOf(channelIdStr));
						userInfo.setMemberId(Integer.valueOf(datas
								.getInt("member_id")));
						userInfo.setKey(datas.getString("key"));
						userInfo.save();
						XunXinApplication.getInstance().loginIm();
						if (getActivity() == null) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(getActivity(), BindTelActivity.class);
						intent.putExtra("cometype", 1);
						startActivity(intent);
						getActivity().finish();

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.jiexiyouwu,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode()
							+ ", desc:" + result.getDesc());
					Toast.makeText(getActivity(), result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void initViews() {
		usernameEdit = (EditText) rootView.findViewById(R.id.register_username);
		passwordEdit = (EditText) rootView.findViewById(R.id.register_password);
		confirmPasswordEdit = (EditText) rootView
				.findViewById(R.id.register_comfirmpassword);
		loadingLayout = LoginRegisterActivity.getInstance().waitingView;
		recommendEdit = (EditText) rootView.findViewById(R.id.register_recommend);
		recommendLayout = (LinearLayout) rootView.findViewById(R.id.recommend_ll);
		recommendLayout.setVisibility(View.GONE);
		saveButton = (Button) rootView.findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		agreementText = (TextView) rootView.findViewById(R.id.xieyi_tv);
		SpannableString span = new SpannableString(getActivity().getString(R.string.yhfwxy));
		span.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(0, 145, 36)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(span);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("title", getString(R.string.yhfwxy));
				String url1=AppConfig.getWebsiteAppUrl()+"/user-agreement";
				intent.putExtra("weburl",url1+"/?cl=0&pt=2");
				startActivity(intent);
			}
		});
		TextView yinsiText = (TextView) rootView.findViewById(R.id.yinsixieyi_tv);
		SpannableString span2 = new SpannableString(getActivity().getString(R.string.yinsixieyi));
		span2.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span2.setSpan(new ForegroundColorSpan(Color.rgb(0, 145, 36)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		yinsiText.setText(span2);
		yinsiText.setMovementMethod(LinkMovementMethod.getInstance());
		yinsiText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("title", getString(R.string.yinsixieyi));
				String url1=AppConfig.getWebsiteAppUrl()+"/user-agreement/privacy";
				intent.putExtra("weburl",url1+"/?cl=0&pt=2" );
				startActivity(intent);
			}
		});
		LinearLayout selectLayout = (LinearLayout) rootView.findViewById(R.id.select_ll);
		agreeIcon = (ImageView) rootView.findViewById(R.id.select_iv);
		selectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				agreeIcon.setSelected(!agreeIcon.isSelected());
			}
		});
	}

	private void submit() {
		if(agreeIcon != null && !agreeIcon.isSelected()) {
			Toast.makeText(getActivity(), "请点击我已阅读并同意协议", Toast.LENGTH_LONG).show();
			return ;
		}
		// 验证输入的有效性
		if (validateInput()) {
			// 检查网络
			if (!NetworkUtils.isNetworkConnected(getActivity())) {
				NetworkUtils.isNetworkAvailable(getActivity());
				Toast.makeText(getActivity(), R.string.qjcwlljsb,
						Toast.LENGTH_SHORT).show();
				return;
			}
			CommonUtil.hideSoftKeyboard(getActivity());
			loadingLayout.setVisibility(View.VISIBLE);
			new MemberRequest(getActivity(), resultHandler,
					R.id.save, "").registerByUsername(username, password,recommendEdit.getText().toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			submit();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.commonregister, null);
			initViews();
		}
		return rootView;
	}
}
