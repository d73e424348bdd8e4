/*
 * Sets a new security phone number for the member: the number is checked against an eleven-digit
 * mobile pattern, then sent through MemberRequest.updateMemberTel with the member id and account.
 * The handler matches replies by the R.id.next code, hides the waiting view and reads the "datas"
 * string. Only a value of "true" shows success and closes the screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: PersonNewMibaoActivity
 * @Description: 设置新密保界面
 * 
 */
public class PersonNewMibaoActivity extends BaseSearchActivity implements
		OnClickListener {
	private static final String TAG = "PersonNewMibaoActivity";

	private SecondTitleBar titleBar = null;

	private EditText phoneEdit;
	private Button nextButton;
	private LinearLayout waitingView;
	/**
	 * Written both in validateInput and again in submit; both read the same field text.
	 */
	private String phoneNumber;
                                
    private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personnewmibao_activity);

		titleBar = this.getTitleBar();
		titleBar.setTitle(getString(R.string.szxmb),
				Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn,
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		waitingView = getXunxinWaiting();
		phoneEdit = (EditText) findViewById(R.id.passforget_tel);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Validation and the network check both come before the waiting view is shown, so an early
	 * return never leaves it visible.
	 */
	private void submit() {
	    if (validateInput()) {
	        
            if (!NetworkUtils.isNetworkAvailable(this)) {
                NetworkUtils.openNetworkSettings(this);
                Toast.makeText(this, R.string.jcwldljsb, Toast.LENGTH_SHORT).show();
                return;
            }

            CommonUtil.hideSoftKeyboard(this);
            
            waitingView.setVisibility(View.VISIBLE);
            phoneNumber = phoneEdit.getText().toString();
	        MemberRequest memberRequest = new MemberRequest(this, handler, R.id.next, getStoreId());
	        // The numeric member id is sent as a string, along with the account name.
	        memberRequest.updateMemberTel(String.valueOf(imManager.getMemberId()), phoneNumber, imManager.getAccount());
	    }
	}
	
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
            
            if (msg.what == R.id.next) {
                // 隐藏进度
                waitingView.setVisibility(View.GONE);
                Bundle bundle = msg.getData();
                // The request puts its ApiResult in the message bundle under the key "result".
                ApiResult result = (ApiResult) bundle.getSerializable("result");
                if (result.isSuccess()) {
                    try {
                        JSONObject respJson = result.getJson();
						// "datas" is compared as text: "true" means success, any other value such
						// as "false" shows the retry message, and a missing key throws
						// JSONException, which shows the parse-error message.
						if (respJson.getString("datas").equals("true")){
							Toast.makeText(PersonNewMibaoActivity.this, R.string.gxnxgmbcg, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(PersonNewMibaoActivity.this, R.string.mbxxywdqcxsr, Toast.LENGTH_SHORT).show();
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PersonNewMibaoActivity.this, R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A failed request logs its error code and description to the file log before
                    // the description is shown.
                    FileLogger.debugWithTag(TAG, "login error:" + result.getErrorCode() + ", desc:" + result.getDesc());
                    Toast.makeText(PersonNewMibaoActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                }
            }
        }
	    
	};

    /**
     * 控件校验
     * 
     */
    private boolean validateInput() {
        phoneNumber = phoneEdit.getText().toString();
        // 手机号没填写
        if (StringUtils2.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.xmbdhbnwkk, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 手机号格式要正确
        if (!StringUtils2.isEmpty(phoneNumber) && !phoneNumber.matches("[1][3-9]\\d{9}")) {
            Toast.makeText(this, R.string.sjgsbd, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
