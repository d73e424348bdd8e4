/*
 * Feedback form with contact, email and content fields. Submitting sends the fields through
 * FeedbackApi, and the reply arrives on resultHandler. A successful reply opens a dialog that
 * closes the screen on confirm; a failed reply shows the server's message in a toast. The "xunxin"
 * intent extra sets feedbackType, which selects the title and hint and decides whether the store
 * id goes with the submission. onCreate also starts a LogUploader2 with a fixed app key, the user
 * id and the device id, and ignores its completion.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.net.ApiResult;
import app.logupload.LogUploader2;
import app.util.StringUtils2;
import app.util.SystemUtil;
import app.order.http.FeedbackApi;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

/**
 * 意见反馈
 *
 */
public class StoreyijianActivity extends BaseSearchActivity {

	private Button submitButton;// 提交按钮
	private String tag = "StoreyijianActivity";
	public AlertDialog progressDialog = null;// 进度条
	private SecondTitleBar titleBar = null;
	private LinearLayout waitingLayout;//等待
	/** 联系方式 */
	private EditText contactEt;
	/** 电子邮箱 */
	private EditText emailEt;
	/** 反馈内容 */
	private EditText contentEt;
	/**
	 * The default of 1 is overwritten in initData by the "xunxin" extra, which itself defaults to
	 * 0.
	 */
	private int feedbackType=1;//反馈类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_yijian_activity);
		titleBar = getTitleBar();
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new LogUploader2(new LogUploader2.Callback() {
			@Override
			public void onFinished() {
			}
		}, "xunxincnt_qqcg_android", UserSession.getInstance().getUserId(),SystemUtil.getDeviceId2(this));

		// initData must bind the views before bindListeners attaches a listener to submitButton.
		initData();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initData() {
		feedbackType=this.getIntent().getIntExtra("xunxin", 0);
		// A value of 0 gives one title and a content hint; any other value gives the other title.
		if(feedbackType==0){
			titleBar.setTitle(getString(R.string.bzyfk), Color.rgb(255, 255, 255));
		}else{
			titleBar.setTitle(getString(R.string.tousufankui), Color.rgb(255, 255, 255));
		}
		// 提交按钮
		submitButton = (Button) findViewById(R.id.yijian_denglu_bt);
		contactEt=(EditText) findViewById(R.id.yijian_tel_et);
		emailEt=(EditText) findViewById(R.id.yijian_email_et);
		contentEt=(EditText) findViewById(R.id.yijian_content_et);
		// The waiting overlay comes from the base class. It is shown on submit and hidden in
		// resultHandler.
		waitingLayout=getXunxinWaiting();
		if(feedbackType==0){
			contentEt.setHint(getResources().getString(R.string.xx_yijian));
		}
	}

	/**
	 * 显示反馈成功对话框
	 */
	private void showSuccessDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this, tag, 1);
		dialog.setMessage(getString(R.string.gxntjcgg));
		dialog.setTitle("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				finish();
			}
		}, R.string.queding);
		dialog.showDialog();
	}

	/** 显示进度对话框 */
	private void showProgressDialog() {
		ContextThemeWrapper dialogContext = new ContextThemeWrapper(this,
				R.style.AppBaseTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialogvprogressbar, null); // 获得自定义布局
		builder.setView(layout);
		progressDialog = builder.create();
		// Touches outside the progress dialog do not close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 为视图绑定事件监听器
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = contactEt.getText().toString();
				String email = emailEt.getText().toString();
				String content = contentEt.getText().toString();
				// Only the content field is required; phone and email may be empty.
				if (StringUtils2.isEmptyOrNull(content)) {
					Toast.makeText(StoreyijianActivity.this, R.string.nrbnwk, Toast.LENGTH_SHORT).show();
				} else {
					waitingLayout.setVisibility(View.VISIBLE);
					// Only feedbackType 1 sends the store id as the last argument; every other
					// type sends "0" there.
					if(feedbackType==1){
						new FeedbackApi(StoreyijianActivity.this, resultHandler, 0,getStoreId()).submitFeedback(tel, email, content,getStoreId());
					}else{
						new FeedbackApi(StoreyijianActivity.this, resultHandler, 0,getStoreId()).submitFeedback(tel, email, content,String.valueOf(0));
					}
				}
			}
		});
	}

	/**
	 * 结果的处理器
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply is read from the Serializable stored under the "result" key in the message
			// bundle.
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			if (result.isSuccess()) {
				// The overlay is hidden on both branches before the dialog or toast is shown.
				waitingLayout.setVisibility(View.GONE);
				showSuccessDialog();
			} else {
				waitingLayout.setVisibility(View.GONE);
				Toast.makeText(StoreyijianActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
