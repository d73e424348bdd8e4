/*
 * Edits an invoice that arrives in the intent. The user picks one of two types and enters a title,
 * plus a code when the type is "0", and the record is then sent as a create or an update request.
 * onCreate reads the bean, chooses the title text from whether its invoiceId is empty, builds the
 * views and then the request object. The save button validates the fields, copies them into that
 * same bean and sends it. InvoiceHandler receives the reply, closes the screen on success or shows
 * the server's description otherwise, and hides the loading view in both cases.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.InvoiceBean;
import app.order.http.OrderHttpInterface4;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.ref.WeakReference;

public class InvoiceCOEActivity extends BaseSearchActivity {
     
	/**
	 * Bean read from the intent. The type buttons and the save button write into it in place, and
	 * an empty invoiceId is what selects create over update.
	 */
	private InvoiceBean invoice;
	private Context context;
	private TextView toastTv;
	
	private static final String TAG = "InvoiceActivity";
	private static final int MSG_RESULT= 1;
	
	private EditText titleEt;   //输入的名称
	private TextView personalCheckTv;    //个人选择
	private TextView companyCheckTv;		//公司选择
	private EditText codeEt;
	private LinearLayout codeLayout;
	
	private RelativeLayout saveLayout;       //提交按钮
	
	private OrderHttpInterface4 invoicePresenter;
	
	private LinearLayout loadingView;
	
	private SecondTitleBar titleBar = null;
	
	// 发票提交结果handler
	private InvoiceHandler handler = new InvoiceHandler(this);
	/**
	 * Holds the activity only through a weak reference, so a reply that arrives after the activity
	 * has been collected is dropped instead of touching its views.
	 */
	static class InvoiceHandler extends Handler {
		WeakReference<InvoiceCOEActivity> activityRef;
		InvoiceHandler(InvoiceCOEActivity act) {activityRef = new WeakReference<InvoiceCOEActivity>(act);}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			InvoiceCOEActivity act = activityRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case MSG_RESULT:
				// The request object is expected to put an ApiResult in the message bundle under
				// the key "result".
				ApiResult result = (ApiResult)msg.getData().getSerializable("result");
				if(result.isSuccess()){
					
					act.finish();
					
				}else{
					Toast.makeText(act.context, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				// Runs after both outcomes, so the overlay that the save click made visible is
				// hidden once a MSG_RESULT reply is handled.
				act.loadingView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_coe_activity);
		
		// The extra key is spelled "InvoicBean". invoiceId and invoiceType must not be null,
		// because both are compared below without a null check.
		invoice = (InvoiceBean) this.getIntent().getSerializableExtra("InvoicBean");
		context = this;
		
		titleBar = getTitleBar();
		// An empty id means a new invoice and gets the first title string. Any other id gets the
		// second one.
		if (invoice.invoiceId.equalsIgnoreCase("")) {
			titleBar.setTitle(getString(R.string.xzfpxx),
					Color.rgb(0xFF, 0xFF, 0xFF));
		} else {
			titleBar.setTitle(getString(R.string.xgfpxx),
					Color.rgb(0xFF, 0xFF, 0xFF));
		}

		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		// The handler only acts on what == MSG_RESULT, the value passed here.
		invoicePresenter = new OrderHttpInterface4(context, handler, MSG_RESULT, getStoreId());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews(){
		loadingView = getXunxinWaiting();
		companyCheckTv = (TextView)findViewById(R.id.danwei_check_tv);
		companyCheckTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Company choice shows the code row and the hint, and sets type "0", which makes
				// the code field required on save.
				codeLayout.setVisibility(View.VISIBLE);
				toastTv.setVisibility(View.VISIBLE);
				companyCheckTv.setBackgroundResource(R.drawable.invoice_item_red_bg);
				companyCheckTv.setTextColor(Color.rgb(255, 41, 41));
				personalCheckTv.setBackgroundResource(R.drawable.invoice_item_hui_bg);
				personalCheckTv.setTextColor(Color.rgb(176, 176, 176));
				invoice.invoiceType = "0";
			}
		});
		personalCheckTv = (TextView)findViewById(R.id.geren_check_tv);
		personalCheckTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				codeLayout.setVisibility(View.GONE);
				toastTv.setVisibility(View.GONE);
				companyCheckTv.setBackgroundResource(R.drawable.invoice_item_hui_bg);
				companyCheckTv.setTextColor(Color.rgb(176, 176, 176));
				personalCheckTv.setBackgroundResource(R.drawable.invoice_item_red_bg);
				personalCheckTv.setTextColor(Color.rgb(255, 41, 41));
				// Personal choice hides the code row. Type "1" skips the code check, but codeEt's
				// text is still copied into the bean on save.
				invoice.invoiceType = "1";
			}
		});
		titleEt = (EditText)findViewById(R.id.title_et);
		if (!StringUtils2.isEmptyOrNull(invoice.invoiceTitle)) {
			titleEt.setText(invoice.invoiceTitle);
		}
		codeLayout = (LinearLayout)findViewById(R.id.code_ll);
		codeEt = (EditText)findViewById(R.id.code_et);
		if (!StringUtils2.isEmptyOrNull(invoice.invoiceCode)) {
			codeEt.setText(invoice.invoiceCode);
		}
		toastTv = (TextView) findViewById(R.id.toast_tv);
		// Only type "1" changes the starting look, and only the backgrounds are switched here. Any
		// other value leaves the views as the layout defines them.
		if (invoice.invoiceType.equalsIgnoreCase("1")) {
			codeLayout.setVisibility(View.GONE);
			toastTv.setVisibility(View.GONE);
			companyCheckTv.setBackgroundResource(R.drawable.invoice_item_hui_bg);
			personalCheckTv.setBackgroundResource(R.drawable.invoice_item_red_bg);
		}
		saveLayout = (RelativeLayout)findViewById(R.id.save_rl);
		saveLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title is checked first and the code second, and the code only when the type
				// is "0". For example, type "1" with an empty code passes and is submitted.
				if (StringUtils2.isEmptyOrNull(titleEt.getText().toString())) {
					Toast.makeText(context, R.string.qtxzqdttmc, Toast.LENGTH_SHORT).show();
					
				} else if ((invoice.invoiceType.equalsIgnoreCase("0")) && (StringUtils2.isEmptyOrNull(codeEt.getText().toString()))) {
					Toast.makeText(context, R.string.qtxshhshxydm, Toast.LENGTH_SHORT).show();
					
				} else {
					invoice.invoiceTitle = titleEt.getText().toString();
					invoice.invoiceCode = codeEt.getText().toString();
					// Shown before the request is sent. Only InvoiceHandler hides it again.
					loadingView.setVisibility(View.VISIBLE);
					
					if (invoice.invoiceId.equalsIgnoreCase("")) {
						invoicePresenter.requestCreateInvoice(invoice);
					} else {
						invoicePresenter.requestUpdateInvoice(invoice);
					}
				}
			}
		});
	}
	
}
