/*
 * Shows the member's daily sign-in for the current store, and signs in at once when the server
 * reports today as not yet signed. onCreate fills the reward description from the stored
 * StoreBean. It then either waits for one location fix to choose the sign type or goes straight to
 * loadSignStatus. The status reply reaches resultHandler as MSG_LOAD_STATUS, and an unsigned state
 * leads to submitSign. The submit reply comes back as MSG_SUBMIT_SIGN and updates the view, the
 * stored credits and broadcast listeners. submitSign reads the counts filled from the status
 * reply, so the status call must come first.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.CreditRecord;
import app.bean.SignInBean;
import app.bean.StoreBean;
import app.store.dao.CreditsDao;
import app.session.AccountManager2;
import app.util.DateUtil;
import app.util.ImageUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obnovia.lib.xxcnt.service.SignService;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseSearchActivity {
	
	private LinearLayout signTagLayout;
	private TextView signDayText, signTagText, signTimeText, signContentText, signStoreText;
	private ImageView signStateImage;
	private RelativeLayout signBgLayout, signMbgLayout;
	
	/**
	 * Server's day flag from the status reply. submitSign treats 1 as continuing a streak and any
	 * other value, including the default 0 when the key is absent, as starting over.
	 */
	private int signDay = 0;
	
	/**
	 * 1 when the status reply reports today as already signed; any other value sends the sign-in
	 * through submitSign.
	 */
	private int signedState = 0;
	
	/**
	 * Consecutive sign-in count shown in signDayText. It is taken from mday, then advanced or
	 * reset by submitSign before the submit request is sent.
	 */
	private int monthDay = 0;
	
	/**
	 * Epoch seconds of the latest sign-in, shown as a date when today is already signed.
	 */
	private int maxTime = 0;
	
	private LocationClient locationClient = null;
	
	private double distance;
	
	/**
	 * 1 for an ordinary sign-in and 2 when the location fix was closer than 10 to the store. It is
	 * sent with the submit request and decides signTagText after a successful submit.
	 */
	private int signType = 1;
	
	/**
	 * Reused request body; submitSign overwrites each field it sends before every request.
	 */
	private SignInBean signRequest = new SignInBean();
	
	private StoreBean storeInfo;
	
	/**
	 * Set by loadSignStatus and never cleared in this class, so at most one status request is
	 * issued per activity instance even if the location listener fires again.
	 */
	private boolean requesting = false;
	
	private static final int MSG_LOAD_STATUS = 1, MSG_SUBMIT_SIGN = 2;

	/**
	 * Receives SignService replies on the thread that created the activity. msg.what tells a
	 * status reply from a submit reply, and the ApiResult is expected under the bundle key result.
	 */
	private Handler resultHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			ApiResult result = (ApiResult) bundle.getSerializable("result");
			JSONObject json = result.getJson();
			switch (msg.what) {
			case MSG_LOAD_STATUS:
				if (result.isSuccess()) {
					try {
						JSONObject data = json.getJSONObject("datas");
						if (!data.isNull("issign"))
							signedState = data.getInt("issign");
						if (!data.isNull("day"))
							signDay = data.getInt("day");
						if (!data.isNull("mday"))
							monthDay = data.getInt("mday");
						if (!data.isNull("maxtime"))
							maxTime = data.getInt("maxtime");
						// Already signed today: show the finished state without submitting.
						// Otherwise the sign-in is submitted with no user action.
						if (signedState == 1) {
							// This local shadows the field, so the tag here follows the server's
							// sign_type (1 when absent), not the location-based type.
							int signType = 1;
							if (!data.isNull("sign_type")) {
								signType = data.getInt("sign_type");
							}
							signTagLayout.setVisibility(View.VISIBLE);
							signStateImage.setImageResource(R.drawable.sign_over);
							signDayText.setText(MessageFormat.format(getString(R.string.ylxappqd), monthDay));
							// maxtime is in seconds and is widened to long before being formatted
							// with the localized date pattern.
							String dateString = DateUtil.formatEpochSeconds((long) maxTime, getApplicationContext().getResources().getString(R.string.yyyy_mm_dd));
							signTimeText.setText(dateString);
							if(signType == 2){
								signTagText.setVisibility(View.VISIBLE);
							}else{
								signTagText.setVisibility(View.GONE);
							}
						} else {
							submitSign();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SignActivity.this, R.string.qiandaoshibaig, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(SignActivity.this, R.string.qiandaoshibaig, Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_SUBMIT_SIGN:
				if (result.isSuccess()) {
					signTagLayout.setVisibility(View.VISIBLE);
					try {
						// The tag area becomes visible on any successful reply, but the image,
						// date and count text change only when sign_time is present.
						JSONObject datasObject = json.getJSONObject("datas");
						if (!datasObject.isNull("sign_time")) {
							String dateString = DateUtil.formatEpochSeconds((long) datasObject.getInt("sign_time"), getApplicationContext().getResources().getString(R.string.yyyy_mm_dd));
							signStateImage.setImageResource(R.drawable.sign_ok);
							signTimeText.setText(dateString);
							signDayText.setText(MessageFormat.format(getString(R.string.ylxappqd), monthDay));
							//积分
							if(!datasObject.isNull("credits")){
								// The score total goes to AccountManager2 first, so screens reacting to
								// the broadcast read the new value.
								JSONObject creditsRecordObj = datasObject.getJSONObject("credits");
								if(!creditsRecordObj.isNull("sum_score")){
									int sum_score=creditsRecordObj.getInt("sum_score");
									AccountManager2.getInstance().setSumScore(sum_score);
									//发送广播
									Intent creditsIntent = new Intent("action.creditsrefresh");
									sendBroadcast(creditsIntent);
								}
								// The credit record is stored under the current store even when
								// sum_score is missing.
								CreditsDao cd = CreditsDao.getInstance();
								List<CreditRecord> recordList = new ArrayList<CreditRecord>();
								recordList.add(new CreditRecord(creditsRecordObj));
								cd.insertCredits(getStoreId(), recordList);
							}
							// Uses the field set from the location fix, unlike the already-signed
							// branch.
							if(signType == 2){
								signTagText.setVisibility(View.VISIBLE);
							}else{
								signTagText.setVisibility(View.GONE);
							}
							// The intent comes from the base class's newStoreIntent and is then
							// given the sign-success action.
							Intent cdIntent = newStoreIntent();
							cdIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess");
							sendBroadcast(cdIntent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SignActivity.this, R.string.qiandaoshibaig, Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.qdsjf), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightButton(R.drawable.duihuan_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent creditstoreIntent = SignActivity.this.newStoreIntent(SignActivity.this,CreditstoreActivity.class);
				SignActivity.this.startActivity(creditstoreIntent);
			}
		});
		signBgLayout = (RelativeLayout) findViewById(R.id.sign_bg_rl);
		signMbgLayout = (RelativeLayout) findViewById(R.id.rl1);

		// Backgrounds are decoded from raw resources with purgeable, input-sharing options. If any
		// decode or close throws, both layouts fall back to flat colors.
		try {
			BitmapFactory.Options theOptions = new BitmapFactory.Options();
			theOptions.inPurgeable = true;
			theOptions.inInputShareable = true;

			InputStream is = getResources().openRawResource(R.drawable.sign_bg);
			Bitmap bm = BitmapFactory.decodeStream(is, null, theOptions);
			is.close();

			InputStream mBIs = getResources().openRawResource(R.drawable.sign_mbg);
			Bitmap mBM = BitmapFactory.decodeStream(mBIs, null, theOptions);
			mBIs.close();
			
			// setBackground needs API 16, so older devices use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				signBgLayout.setBackground(new BitmapDrawable(getResources(), bm));
				signMbgLayout.setBackground(new BitmapDrawable(getResources(), mBM));
	        }else{
	        	signBgLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
	        	signMbgLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mBM));
	        }
		} catch (Exception e) {
			e.printStackTrace();
			signBgLayout.setBackgroundColor(Color.rgb(104, 01, 01));
			signMbgLayout.setBackgroundColor(Color.rgb(239, 239, 239));
		}
		// AccountManager2 must already hold store info. Its fields are read below without a null check.
		storeInfo = AccountManager2.getInstance().getStoreInfo();
		
		signTagLayout = (LinearLayout) findViewById(R.id.sign_tv);
		signDayText = (TextView) findViewById(R.id.sign_day);
		signTagText = (TextView) findViewById(R.id.sign_tag);
		signStateImage = (ImageView) findViewById(R.id.sign_state);
		signTimeText = (TextView) findViewById(R.id.sign_time);
		signContentText = (TextView) findViewById(R.id.sign_content1);
		signStoreText = (TextView) findViewById(R.id.sign_store);
		int integral = storeInfo.signOneDay;
		int integral2 = storeInfo.signTwoDay;
		int days = storeInfo.signThreeDay;
		int maxmonth = storeInfo.signFourDay;
		int maxmonth2 = storeInfo.signFiveDay;
		int bizAgentPoints = storeInfo.signFiveDay;
		// The template receives six arguments in this order. The last two both carry
		// signFiveDay.
		String contentText = MessageFormat.format(getResources()
				.getString(R.string.drqddytsljfdlxlthychdsdldbdjf), integral,
				integral2, days, maxmonth, maxmonth2,bizAgentPoints);
		int signCount = storeInfo.signShop;
		String storeText = MessageFormat.format(getResources()
				.getString(R.string.ddqdmddqdmtkewhdsjfgksccwk), signCount);
		signContentText.setText(contentText);
		signStoreText.setText(storeText);
		
		// 是否需要定位
		boolean needLocation = false;
		// The location extra defaults to false, so a caller must pass location=true to get the
		// distance check.
		if (getIntent() != null && getIntent().getExtras() != null) {
			needLocation = getIntent().getBooleanExtra("location", false);
		}
		
		if (needLocation) {
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			// Requests GPS fixes in bd09ll coordinates every 3000 ms; the listener stops the
			// client after its first callback.
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(3000);
			option.setProdName("XunXin");
			locationClient.setLocOption(option);

			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation bDLocation) {
					// With no fix, the sign-in still goes ahead using the default signType of 1.
					if (bDLocation == null) {
						Toast.makeText(SignActivity.this, R.string.wlycdwfhqndwz, Toast.LENGTH_LONG).show();
						locationClient.stop();
						loadSignStatus();
						return;
					}
					
					// Store coordinates are read again from AccountManager2 here, not from
					// storeInfo.
					StoreBean store = AccountManager2.getInstance().getStoreInfo();
					double latitude1 = store.latitude;
					double longitude1 = store.longitude;
					
					double latitude2 = bDLocation.getLatitude();
					double longitude2 = bDLocation.getLongitude();
					distance = ImageUtils.calculateDistance(latitude2, longitude2, latitude1, longitude1);
					// Example: a distance of 4.2 gives signType 2, and a distance of 10 or more
					// gives 1, in whatever unit calculateDistance returns.
					if (distance < 10) {
						signType = 2;
					} else {
						signType = 1;
					}
					locationClient.stop();
					loadSignStatus();
				}
			});
			locationClient.start();
			locationClient.requestLocation();
		} else {
			signType = 1;
			loadSignStatus();
		}
	}
	
	/**
	 * Stops a running location client; the null check covers launches without the location extra.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
	}
	
	/**
	 * 加载签到记录
	 */
	private void loadSignStatus() {
		if (!requesting) {
			requesting = true;
			SignService signService = new SignService(SignActivity.this, resultHandler, MSG_LOAD_STATUS);
			signService.loadSign(getStoreId());
		}
	}
	
	/**
	 * 签到
	 */
	private void submitSign() {
		// Example: a status reply with day=1 and mday=4 submits day 5, while day=0 or an absent
		// day submits 1. The submit handler then displays the new monthDay.
		if (signDay == 1) {
			monthDay = monthDay + 1;
		} else {
			monthDay = 1;
		}
		signRequest.signDay = monthDay;
		signRequest.memberId = UserSession.getInstance().getUserId();
		signRequest.memberName = UserSession.getInstance().getUserName();
		// getStoreId() must hold decimal digits, or parseInt throws NumberFormatException before
		// any request is sent.
		signRequest.storeId = Integer.parseInt(getStoreId());
		signRequest.signType = signType;
				

		SignService signService = new SignService(SignActivity.this, resultHandler, MSG_SUBMIT_SIGN);
		signService.addSignRecord(getStoreId(), signRequest);
	}
}
