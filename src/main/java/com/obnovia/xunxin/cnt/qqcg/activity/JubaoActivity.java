/*
 * Report form. The title is a fixed string followed by the "jubaoshui" intent extra, and the first
 * field is prefilled from the session user id, the store id and that extra. onCreate must run
 * loadViews before bindSubmitListener, because the listener is attached to the button that
 * loadViews looks up. On submit the content field must not be empty; FeedbackApi then sends the
 * three field values and a store argument. resultHandler hides the loading view and then either
 * shows a dialog that closes the screen or shows the server message.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.logupload.LogUploader2;
import app.net.ApiResult;
import app.order.http.FeedbackApi;
import app.session.AccountManager2;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.text.MessageFormat;

public class JubaoActivity extends BaseSearchActivity {
	private String tag = "JubaoActivity";
	public AlertDialog progressDialog = null;
	private EditText phoneEt;
	private EditText contentEt;
	private EditText emailEt;
	private Button submitButton;
	private LinearLayout loadingLayout;
	
	private SecondTitleBar titleBar = null;
	
	// 举报类型
	private int reportType = 1;
	
	/**
	 * 加载界面控件
	 */
	private void loadViews() {

		String jubaoshui = getIntent().getStringExtra("jubaoshui");
		
		// If the extra is missing, Java string concatenation appends the text "null" to the title.
		titleBar.setTitle(getString(R.string.jubao) + jubaoshui,
				Color.rgb(0xFF, 0xFF, 0xFF));

		submitButton = (Button) findViewById(R.id.yijian_denglu_bt);
		phoneEt = (EditText) findViewById(R.id.yijian_tel_et);
		// {0} gets the user id, {1} the store id string and {2} the extra, so "u1", "s9" and "x"
		// give "u1举报店铺ids9x". If a numeric value is passed, MessageFormat applies locale number
		// formatting to it.
		phoneEt.setText(MessageFormat.format("{0}举报店铺id{1}{2}",
				UserSession.getInstance().getUserId(), AccountManager2
						.getInstance().getStoreIdString(), jubaoshui));
		emailEt = (EditText) findViewById(R.id.yijian_email_et);
		contentEt = (EditText) findViewById(R.id.yijian_content_et);

		loadingLayout = getXunxinWaiting();
	}

	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.store_jubao_activity);

			titleBar = getTitleBar();
			titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {

				@Override
				public void onClick(View v) {
					JubaoActivity.this.finish();
				}
			});

			// The callback is empty and no reference to the uploader is kept, so nothing in this
			// screen waits on the upload or reacts to it.
			new LogUploader2(new LogUploader2.Callback() {
				@Override
				public void onFinished() {}
			}, "xunxincnt_qqcg_android", UserSession.getInstance().getUserId(), SystemUtil.getDeviceId2(this));

			loadViews();

			bindSubmitListener();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showSuccessDialog() {
		// Its only button dismisses the dialog and finishes the activity, so a successful report
		// always leaves this screen through the user's tap.
		final ConfirmDialog dialog = new ConfirmDialog(JubaoActivity.this, tag, 1);
		dialog.setMessage(getString(R.string.gxntjcgg));
		dialog.setTitle("");

		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				JubaoActivity.this.finish();
			}
		}, R.string.queding);

		dialog.showDialog();
	}

	/**
	 * 显示加载动画对话框
	 */
	private void showProgressDialog() {
		// Wraps the activity in AppBaseTheme so the built dialog uses that theme. The layout is
		// inflated with a null parent because the dialog supplies its own container.
		Context context = new ContextThemeWrapper(JubaoActivity.this,
				R.style.AppBaseTheme);
		AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(JubaoActivity.this);

		View layout = inflater.inflate(R.layout.dialogvprogressbar, null);

		progressBuilder.setView(layout);

		progressDialog = progressBuilder.create();
		// Tapping outside does not close it. Only a dismiss call or a back press can close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	private void bindSubmitListener() {
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// email holds the prefilled first field, strforget_email the email field and
				// strforget_tel the content field. Only the content field is required.
				String email = phoneEt.getText().toString();

				String strforget_email = emailEt.getText().toString();

				String strforget_tel = contentEt.getText().toString();

				if (StringUtils2.isEmptyOrNull(strforget_tel)) {

					Toast.makeText(JubaoActivity.this, R.string.nrbnwk, Toast.LENGTH_LONG)
							.show();
				} else {

					loadingLayout.setVisibility(View.VISIBLE);

					// Type 1 passes the current store id as the last argument, and any other type
					// passes "0". Both branches register message code 0, which resultHandler does
					// not check.
					if (reportType == 1) {

						FeedbackApi api = new FeedbackApi(JubaoActivity.this,
								resultHandler, 0, getStoreId());
						api.submitFeedback(email, strforget_email, strforget_tel,
								getStoreId());

					} else {
						FeedbackApi api = new FeedbackApi(JubaoActivity.this,
								resultHandler, 0, getStoreId());
						api.submitFeedback(email, strforget_email, strforget_tel, String.valueOf(0));

					}

				}

			}
		});

	}
	
	/**
	 * 举报提交结果处理
	 */
	private Handler resultHandler = new Handler() {
		// Handles every message without looking at what. Both branches hide the loading view
		// before showing the dialog or the toast.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ApiResult result = (ApiResult) msg.getData().getSerializable(
					"result");
			if (result.isSuccess()) {
				loadingLayout.setVisibility(View.GONE);
				showSuccessDialog();

			} else {
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(JubaoActivity.this, result.getDesc(), Toast.LENGTH_SHORT)
						.show();

			}
		}

	};
	
}
