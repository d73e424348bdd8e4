/*
 * Collects a store's approval application: address, legal person's name, phone, ID number and
 * email, an SMS verification code, an optional referral code and three certificate photos (front,
 * back and hand-held). The code is requested through MemberRequest, and on success a Timer sends a
 * tick each second to countdownHandler, which relabels the code button until 180 seconds have
 * passed. Photos come back from MultiBucketChooserActivity through onActivityResult, which uses
 * the request code to tell them apart. On submit the inputs are validated, the photos are uploaded
 * through FileTransferManager, and their URLs are sent with the form through StoreRequestHandler;
 * both network replies reach resultHandler, which switches on msg.what.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.bean.StoreBean;
import app.order.http.MemberRequest;
import app.order.http.StoreRequestHandler;
import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.http.ListResultCallback;
import app.util.FileLogger;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect.MultiBucketChooserActivity;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveStoreActivity extends BaseSearchActivity {
	private static final String TAG = "ApproveStoreActivity";
	private StoreBean storeBean;
	private EditText storeNameEt;  //店铺名称
	private EditText addressEt;  //地址
	private EditText legalNameEt;  //法人姓名
	private ImageView frontImage;
	private ImageView backImage;  // 图片二
	private ImageView handImage;
	private EditText legalTelEt; //法人电话
	private EditText registerCodeEt;//注册码
	private TextView codeButton; //获取验证码
	private EditText legalEmailEt;
	private EditText referralEt;// 推荐码
	private Button submitButton;
	/**
	 * Created by startCountdown and cancelled and nulled by resetCountdown or onDestroy, so it is
	 * null whenever no countdown runs.
	 */
	private Timer countdownTimer;
	private TextView agreementView;
	private EditText legalIdEt;
	
	public static final int REQUEST_SEND_CODE = 2;
	public static final int REQUEST_PHOTO_FRONT = 3;
	public static final int REQUEST_PHOTO_BACK = 4;
	public static final int REQUEST_PHOTO_HAND = 5;
	public static final int REQUEST_SUBMIT = 6;
	/**
	 * Holds 1 while a code request is outstanding and 0 otherwise; the code button ignores taps
	 * while it is 1.
	 */
	int sendState = 0;
	/**
	 * Set when a submission starts and cleared only when the upload or the server reply fails, so
	 * a successful submission cannot be sent again before the activity finishes.
	 */
	private boolean submitting = false;
	/**
	 * Each path stays empty until the picker returns a non-empty entry, and validateInputs
	 * requires all three.
	 */
	private String photoPath1 = ""; //图片一
	private String photoPath2 = "";
	private String photoPath3 = "";
	
	private Handler resultHandler = new Handler() //验证码与提交请求的回调
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			Bundle data = msg.getData();
			// The reply is read from the bundle key "result", and both cases below dereference it.
			ApiResult rs = (ApiResult) data.getSerializable("result");

			switch (msg.what)
			{
			case REQUEST_SEND_CODE:  // 2为点击获取验证码跳转过来的请求
			{
				if (rs.isSuccess())
				{
					// Passing 1 makes the timer's messages carry what 1, the only value
					// countdownHandler acts on.
					startCountdown(1);
					// Cleared on both outcomes; during the countdown, startCountdown blocks taps
					// by making the button unclickable instead.
					sendState = 0;
				}
				else
				{
					sendState = 0;
					codeButton.setText(getString(R.string.huoquyanzhengma));

					FileLogger.debugWithTag(TAG, "login error:" + rs.getCode() + ", desc:" + rs.getDesc());
					Toast.makeText(ApproveStoreActivity.this, rs.getDesc(), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case REQUEST_SUBMIT:  //6为 点击提交按钮 过来的请求
			{
				if (rs.isSuccess()) {
					
					// submitting stays true on this path, and the dialog's button closes the
					// activity.
					ConfirmDialog dialog = new ConfirmDialog(ApproveStoreActivity.this, TAG, 1);

					dialog.setMessageRes(R.string.ndsqycgtjwmjzsggzrnwcsh);  //你的申请已成功提交，我们将尽快
					dialog.setTitle("");
					dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
						@Override
						public void onBtnClicked() {
							dialog.dismissDialog();
							finish();
						}
					},R.string.queding);
					dialog.showDialog();
					
				} else {
					
					submitting = false;
					Toast.makeText(ApproveStoreActivity.this, rs.getDesc(), Toast.LENGTH_SHORT).show();  //提交失败 ，出现 toast提示
					
				}

			}
				break;
			}

		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) 
		{
            new PlaceholderTask().execute();
		}
	};
	
	 public class PlaceholderTask extends AsyncTask<Void, Void, Void>
	    {
	        
	        @Override
	        protected void onPostExecute(Void result)
	        {
	            super.onPostExecute(result);
	        }

	        @Override
	        protected Void doInBackground(Void... params)
	        {

	        	return null;
	        }
	    }

	/**
	 * Counts the ticks of the current countdown; the Timer thread writes it and sends it to the
	 * handler as msg.obj.
	 */
	private int seconds=0;
	@SuppressLint("HandlerLeak")
	private Handler countdownHandler=new Handler() 
    {
		// Overriding dispatchMessage means handleMessage is never reached. The handler is built in
		// a field initializer on the activity's main thread, so it runs there and may touch
		// codeButton.
		public void dispatchMessage(android.os.Message msg) 
		{
			if(msg.what ==1)
			{
				// Gives the seconds left: tick 1 shows 179, tick 179 shows 1, and tick 180 gives
				// 0, which is below 1 and resets the button.
				int t = 180-(Integer)msg.obj;
				if(t<1)
				{
					resetCountdown();
				}
				else
				{
					codeButton.setText(t+getString(R.string.miao));
				}
			}
		}
	};
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) //图标选择跳转回来的
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the paths and images as they were.
		if(resultCode==RESULT_OK)
		{
			ArrayList<String> resultUrls;
			switch(requestCode)
			{
			case REQUEST_PHOTO_FRONT:  // 图片一 
				resultUrls = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
				if(resultUrls!=null){
					// Keeps the last non-empty entry, and the picker is limited to one picture by
					// MaxPic 1. If no entry is non-empty, the old path is kept and displayed
					// again.
					for(String u : resultUrls)
					{
						if(!StringUtils2.isEmptyOrNull(u))
							photoPath1 = u;
					}
					// Local paths are wrapped as file URIs for ImageLoader.
					final String imageUri3 = ImageDownloader.Scheme.FILE.wrap(photoPath1);
					ImageLoader.getInstance().displayImage(imageUri3, frontImage,XunXinApplication.getDelayedGoodsOptions());
				}
				break;
			case REQUEST_PHOTO_BACK:   //图片二 ，背面图
				resultUrls = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
				if(resultUrls!=null){
					for(String u : resultUrls)
					{
						if(!StringUtils2.isEmptyOrNull(u))
							photoPath2 = u;
					}
					final String imageUri3 = ImageDownloader.Scheme.FILE.wrap(photoPath2);
					ImageLoader.getInstance().displayImage(imageUri3, backImage,XunXinApplication.getDelayedGoodsOptions());
				}
				break;
			case REQUEST_PHOTO_HAND:  // 图片三  手持图
				resultUrls = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
				if(resultUrls!=null){
					for(String u : resultUrls)
					{
						if(!StringUtils2.isEmptyOrNull(u))
							photoPath3 = u;
					}
					final String imageUri3 = ImageDownloader.Scheme.FILE.wrap(photoPath3);
					ImageLoader.getInstance().displayImage(imageUri3, handImage,XunXinApplication.getDelayedGoodsOptions());
				}
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approvestore_activity);
		
		// Required: initViews reads storeName from this bean and the submit handler reads storeId.
		storeBean=(StoreBean) getIntent().getSerializableExtra("storebean"); //获取上一页面的所需信息
		
		initTitleBar();
		initViews();
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Stops the timer thread so it no longer posts ticks once the activity is gone.
		if(countdownTimer!=null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();	
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one, showing a single toast
	 * for it; store name and referral code are not checked.
	 */
	private boolean validateInputs() {
		if(StringUtils2.isEmptyOrNull(addressEt.getText().toString())) {
			Toast.makeText(this, R.string.qsrmddz, Toast.LENGTH_SHORT).show();
			return false;
		}  
		if(StringUtils2.isEmptyOrNull(legalNameEt.getText().toString())) {
			Toast.makeText(this, R.string.qsrfrxm, Toast.LENGTH_SHORT).show();
			return false;
		} 
		if(StringUtils2.isEmptyOrNull(legalTelEt.getText().toString())) {
			Toast.makeText(this, R.string.qsrlxdh, Toast.LENGTH_SHORT).show();
			return false;
		} 

		if(StringUtils2.isEmptyOrNull(registerCodeEt.getText().toString())) {
			Toast.makeText(this, R.string.qsryzm, Toast.LENGTH_SHORT).show();
			return false;
		} 
		if(StringUtils2.isEmptyOrNull(legalEmailEt.getText().toString())) {
			Toast.makeText(this, R.string.qsrndyx, Toast.LENGTH_SHORT).show();
			return false;
		}  
		
		
		if(StringUtils2.isEmptyOrNull(photoPath1) || StringUtils2.isEmptyOrNull(photoPath2) || StringUtils2.isEmptyOrNull(photoPath3)) {
			Toast.makeText(this, R.string.qsczjzp, Toast.LENGTH_SHORT).show();
			return false;
		}  
		
		if(StringUtils2.isEmptyOrNull(legalIdEt.getText().toString())) {
			Toast.makeText(this, R.string.qtxfrsfzxx, Toast.LENGTH_SHORT).show();
			return false;
		} 

		return true;
	}
	private void initTitleBar()
	{
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.wozailingdian), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews() {
		storeNameEt = (EditText) findViewById(R.id.store_name);
		addressEt = (EditText) findViewById(R.id.mapaddress_tv);
		legalNameEt = (EditText) findViewById(R.id.legal_name);
		frontImage = (ImageView) findViewById(R.id.chuan_one);
		backImage = (ImageView) findViewById(R.id.chuan_two);
		handImage = (ImageView) findViewById(R.id.chuan_three);
		legalTelEt = (EditText) findViewById(R.id.legal_tel);
		registerCodeEt = (EditText) findViewById(R.id.register_code);
		codeButton = (TextView) findViewById(R.id.yanzhenma);
		legalEmailEt = (EditText) findViewById(R.id.legal_email);
		referralEt = (EditText) findViewById(R.id.tuijian_ma);
		submitButton = (Button) findViewById(R.id.tijiao);
		storeNameEt.setText(storeBean.storeName);
		agreementView = (TextView) findViewById(R.id.xieyi_tv);
		legalIdEt = (EditText) findViewById(R.id.legal_id);
		agreementView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  //点击查看 协议
				Intent intent = new Intent();
				intent.setClass(ApproveStoreActivity.this, WebViewActivity.class);
				intent.putExtra("title", getString(R.string.xxsjrjxkfwxya));
				// The final address is the website app URL plus /store-agreement/?cl=0&pt=2.
				String url = AppConfig.getWebsiteAppUrl()+"/store-agreement";
				intent.putExtra("weburl", url+"/?cl=0&pt=2");
				startActivity(intent);
				
			}
		});
		
		// The three photo pickers differ only in request code, which onActivityResult uses to pick
		// the path and image to update.
		frontImage.setOnClickListener(new OnClickListener() {  //图标选择
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApproveStoreActivity.this,MultiBucketChooserActivity.class);
				intent.putExtra("key_bucket_type", 1);
				intent.putExtra("key_activity_type", "activity_start_for_result");
				intent.putExtra("MaxPic", 1);
				intent.putExtra("title", getString(R.string.zhengjiantupian));
				intent.putExtra("PhotoZoom", false);
				startActivityForResult(intent, REQUEST_PHOTO_FRONT);
			}
		});
		
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApproveStoreActivity.this,MultiBucketChooserActivity.class);
				intent.putExtra("key_bucket_type", 1);
				intent.putExtra("key_activity_type", "activity_start_for_result");
				intent.putExtra("MaxPic", 1);
				intent.putExtra("title", getString(R.string.zhengjiantupian));
				intent.putExtra("PhotoZoom", false);
				startActivityForResult(intent, REQUEST_PHOTO_BACK);
			}
		});
		
		handImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApproveStoreActivity.this,MultiBucketChooserActivity.class);
				intent.putExtra("key_bucket_type", 1);
				intent.putExtra("key_activity_type", "activity_start_for_result");
				intent.putExtra("MaxPic", 1);
				intent.putExtra("title", getString(R.string.zhengjiantupian));
				intent.putExtra("PhotoZoom", false);
				startActivityForResult(intent, REQUEST_PHOTO_HAND);
			}
		});
		

		codeButton.setOnClickListener(new OnClickListener() {   //用来获取验证码
			
			@Override
			public void onClick(View v) {
				// Ignores repeat taps until resultHandler answers the pending request.
				if(sendState==1) return;
				
				sendState = 1;
				codeButton.setText(getString(R.string.qingshaohouddd));
				// The phone number is sent as typed, with no check here, together with the
				// meta-data value read under channel_id.
				new MemberRequest(ApproveStoreActivity.this, resultHandler, REQUEST_SEND_CODE, "").approveSmsCode(legalTelEt.getText().toString(), SystemUtil.getMetaData(ApproveStoreActivity.this, "channel_id"));  //  用来获取验证码的接口
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener() {  //提交数据接口
			
			@Override
			public void onClick(View v) {
				// validateInputs runs only when no submission is in flight, so its toasts do not
				// appear during one.
				if(submitting || !validateInputs()) {
					return;
				}
				submitting = true;
				
				// The field values are read now, before the asynchronous upload, so edits made
				// during the upload do not reach the request.
				final String address = addressEt.getText().toString();
				final String legalName = legalNameEt.getText().toString();
				final String legalTel = legalTelEt.getText().toString();
				final String registerCode = registerCodeEt.getText().toString();
				final String legalEmail = legalEmailEt.getText().toString();
				final String referral = referralEt.getText().toString();
				final String legalId = legalIdEt.getText().toString();
				
				final List<String> urls = new ArrayList<String>();
				// The list order is front, back, then hand-held.
				urls.add(photoPath1);
				urls.add(photoPath2);
				urls.add(photoPath3);
				
				FileTransferManager.getInstance().uploadUrlsIfNotHttp(urls, new ListResultCallback() {   //多张图片上传的接口

					@Override
					public void onSuccess(List<String> results) {

						// Each uploaded URL becomes an object with a "url" key, in the order of
						// results; for three photos the string is [{"url":a},{"url":b},{"url":c}].
						JSONArray certicate = new JSONArray();
						for(int i=0; i<results.size(); i++) {
							JSONObject object = new JSONObject();
							try {
								object.put("url", results.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							certicate.put(object);
						}
						
						// The store id is sent as a decimal string, and the reply comes back to
						// resultHandler as REQUEST_SUBMIT.
						new StoreRequestHandler(ApproveStoreActivity.this, resultHandler, REQUEST_SUBMIT, "").applyStoreApproval(String.valueOf(storeBean.storeId), address, 
								legalName, legalTel, registerCode, legalEmail, referral, certicate.toString(), legalId);
					}

					@Override
					public void onFailure(List<String> failedList, String errDesc) {
						// Clears the flag so the user can retry after a failed upload.
						submitting = false;
						Toast.makeText(ApproveStoreActivity.this, R.string.sctpsbdtpbczhfwqccm, Toast.LENGTH_SHORT).show();
					}
				});

			}
			
		});
	}


	
	
	/**
	 * Re-enables the code button, restores its label and colour, and stops the timer. It runs both
	 * when a countdown expires and before a new one starts.
	 */
	public void resetCountdown()
	{
		codeButton.setClickable(true);
		codeButton.setTextColor(Color.parseColor("#4f4f4f"));
		
		codeButton.setText(getString(R.string.huoquyanzhengma));
		if(countdownTimer!=null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}
	/**
	 * The what parameter becomes msg.what and must be 1 for countdownHandler to act on it.
	 */
	public void startCountdown(final int what)
	{
		// Starts a fresh run: seconds goes back to 0, and resetCountdown cancels any earlier timer
		// so only one task ticks at a time.
		seconds = 0;
		resetCountdown();
		if(countdownTimer==null)
		{
			countdownTimer = new Timer();
		}
		// Disabled again after resetCountdown enabled it, so the button stays unclickable for the
		// whole countdown.
		codeButton.setClickable(false);
		codeButton.setTextColor(Color.parseColor("#6f6f6f"));
		TimerTask task = new TimerTask() {
			public void run() 
			{
				seconds++;
				Message msg=new Message();
				msg.what=what;
				msg.obj = seconds;
				countdownHandler.sendMessage(msg);
			}
		};
		// A delay of 0 means the first tick, with seconds at 1, is posted at once, then one every
		// 1000 ms.
		countdownTimer.scheduleAtFixedRate(task, 0, 1000);
	}
	
	
}
