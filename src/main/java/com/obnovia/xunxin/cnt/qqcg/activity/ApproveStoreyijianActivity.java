/*
 * Lets the user send a report about a store: the content is required, while phone and email are
 * optional. The submit button shows the waiting layout and calls FeedbackApi with the store id
 * from the StoreBean passed in the intent. resultHandler hides the waiting layout on every reply.
 * On failure it shows a toast with the server's description, and on success it shows a dialog
 * whose button closes the activity.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.bean.StoreBean;
import app.order.http.FeedbackApi;
import app.net.ApiResult;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

public class ApproveStoreyijianActivity extends BaseSearchActivity {
	private StoreBean storeBean ;
	private Button submitButton;
	private EditText telEt;
	private EditText emailEt;
	private EditText contentEt;
	private LinearLayout waitingLayout;
	private String logTag = "StoreyijianActivity";
	public AlertDialog progressDialog = null;
	private SecondTitleBar titleBar = null;
	private int reportType = 1; 
	
	/**
	 * Reads the ApiResult from the bundle key "result"; msg.what is not checked, since this screen
	 * sends only one kind of request.
	 */
	private Handler resultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			Bundle data = msg.getData();
			ApiResult rs = (ApiResult) data.getSerializable("result");
			if (rs.isSuccess()) 
			{
				waitingLayout.setVisibility(View.GONE);
				showSuccessDialog();
			}
			else
			{
				waitingLayout.setVisibility(View.GONE);
				Toast.makeText(ApproveStoreyijianActivity.this, rs.getDesc(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_yijian_activity);

		titleBar = getTitleBar();
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must be present, because the submit handler reads storeBean.storeId.
		storeBean=(StoreBean) getIntent().getSerializableExtra("storebean");
		initViews();
		setupListeners();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
	}
	
	private void initViews() 
	{
		// Set to 0 when the intent has no "xunxin" extra, replacing the field's initial value of
		// 1.
		reportType = getIntent().getIntExtra("xunxin", 0);

		titleBar.setTitle(getString(R.string.jubao), Color.rgb(255, 255, 255));

		submitButton = (Button) findViewById(R.id.yijian_denglu_bt);
		telEt  = (EditText) findViewById(R.id.yijian_tel_et);
		emailEt = (EditText) findViewById(R.id.yijian_email_et);
		contentEt = (EditText) findViewById(R.id.yijian_content_et);
		// Taken from the base activity; resultHandler hides it again on either outcome.
		waitingLayout = getXunxinWaiting();

		contentEt.setHint(R.string.srnrtsqtxjbnr);
	
	}
	
	private void showSuccessDialog()
	{

		ConfirmDialog dialog = new ConfirmDialog(ApproveStoreyijianActivity.this, logTag, 1);

		dialog.setMessage(getString(R.string.gxntjcgg));
		dialog.setTitle("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked()
			{
				dialog.dismissDialog();
			    finish();

			}
		},R.string.queding);
		dialog.showDialog();

	}
	private void  showProgressDialog() 
	{
		 ContextThemeWrapper dialogContext = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogContext);

		 LayoutInflater inflater = LayoutInflater.from(this);
		 View layout = inflater.inflate(R.layout.dialogvprogressbar, null);
		 dialogBuilder.setView(layout);

		 progressDialog = dialogBuilder.create();
		 progressDialog.setCanceledOnTouchOutside(false);
		 progressDialog.show();
	}
	
	private void setupListeners() 
	{
        submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String tel = telEt.getText().toString();
				String email = emailEt.getText().toString();
				String content = contentEt.getText().toString();

				// Only the content is checked, so phone and email are sent even when empty.
				if(StringUtils2.isEmptyOrNull(content))
				{
					Toast.makeText(ApproveStoreyijianActivity.this, R.string.nrbnwk, Toast.LENGTH_SHORT).show();
					return;
				}
				waitingLayout.setVisibility(View.VISIBLE); 
				// storeBean's id goes to the constructor as a string, and the base activity's
				// getStoreId() goes to submitFeedback; these are separate values.
				new FeedbackApi(ApproveStoreyijianActivity.this, resultHandler, 0, String.valueOf(storeBean.storeId)).submitFeedback(tel, email, content,getStoreId());

			}
		});
	}
}
