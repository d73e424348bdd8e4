/*
 * Shows a splash screen, either a looping logo animation or a stored ad image with a per-second
 * skip countdown, while it saves one location fix into the account and re-sends the stored
 * credentials to the server. The server reply comes back as a message on SplashHandler, which
 * copies member fields into the account and then routes to the login screen, a store picker, a
 * nearby-store list or a main screen, based on the reply code and the store data. All delayed work
 * goes through mHandler: the login request, the animation loop and the countdown runnable.
 * onDestroy clears every pending message and stops location updates.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.session.AccountManager2;
import app.store.db.DbManager;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.ImageUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.BrandActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity;
import com.obnovia.xunxin.cnt.qqcg.view.StoreInfo;
import com.obnovia.xunxin.cnt.qqcg.view.StoreSelectPopup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private static final String TAG = "SplashActivity";
	
	private RelativeLayout splash_bg;
	private ImageView splashIcon;
	private ImageView mLogoPoint;
	private RelativeLayout jump_bt;
	private TextView jump_time;

	private float mScale;

	/**
	 * Message codes handled by SplashHandler: 1 carries a login ApiResult, 2 starts autoLogin, 3
	 * restarts the logo animation, and 4 carries the ApiResult of joining a picked store.
	 */
	private static final int HANDLER_CHACK_SLOGIN = 1;
	private static final int HANDLER_TO_SLOGIN = 2;
	private static final int HANDLER_TO_WEITING = 3;
	private static final int HANDLER_SAOMASTORE = 4;

	/**
	 * Set to true only in lookStoreList just before leaving for the main screen; onAnimationEnd
	 * checks it to stop re-queuing the logo animation.
	 */
	private boolean mIsLoginOK = false;
	private LocationClient mLocationClient = null;
	private BDLocationListener listener;
	/**
	 * Reset in initView and set after the first request, so the timer, skip button, location
	 * listener and handler message together send at most one login request.
	 */
	private boolean autoLoginSent;
	
	/**
	 * Seconds left on the ad countdown, parsed from the stored preference; it stays null unless
	 * the ad branch of initView ran.
	 */
	private Integer sheng_yu_time;

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity has been collected is dropped.
	 */
	static class SplashHandler extends Handler {
		WeakReference<SplashActivity> activityRef;

		SplashHandler(SplashActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SplashActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_CHACK_SLOGIN:
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				// Code -100 is checked before isSuccess: the key is cleared and a dialog that
				// cannot be dismissed leaves only one way out, a full logout to the login screen.
				if (result.code == -100) {
					activity.account.setKey("");
					activity.account.getStoreId();

					final ConfirmDialog dialog = new ConfirmDialog(activity, TAG, 1);
					dialog.setMessageText(activity.getString(R.string.zhybdr));
					dialog.setTitleText("");
					dialog.setConfirmButton(
							new ConfirmDialog.OnButtonClickListener() {
								@Override
								public void onBtnClicked() {
									// Logout order: clear the token and both preference stores,
									// disconnect IM (exceptions are swallowed so logout goes on),
									// close the database helper and its executor, and only then
									// open login and close the dialog.
									UserSession.getInstance().setToken("");
									UserSession.getInstance().getPreferences().edit().clear().commit();
									AccountManager2.getInstance().getPrefs().edit().clear().commit();
									
									try {
										if (null != XunXinApplication.getInstance()
												.getImService()) {
											XunXinApplication.getInstance().getImService().disconnect();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									DatabaseHelper.closeInstance();
									DbManager.getInstance().shutdownExecutor();
									activity.toLoginActivity();
									dialog.dismissDialog();
								}
							} , R.string.queding);
					dialog.setDismissible(false);
					dialog.showDialog();
				} else if (result.isSuccess()) {
					// Profile data is applied only when the account's auto-login flag is set;
					// otherwise the user is sent to the login form.
					if (activity.account.isAutoLogin()) {
						// 判断是否选店
						JSONObject jobject = result.getJson();
						try {
							// Each profile field is copied from "datas". org.json isNull is true
							// both for a missing key and for JSON null, and either case writes an
							// empty string or 0, so values from an earlier session are
							// overwritten.
							JSONObject datas = jobject.getJSONObject("datas");
							if (!datas.isNull("username"))
								activity.account.setUsername(datas.getString("username"));
							else
								activity.account.setUsername("");
							if (!datas.isNull("id"))
								activity.account.setMemberId(Integer.valueOf(datas.getInt("id")));
							else
								activity.account.setMemberId(0);
							if (!datas.isNull("member_nickname"))
								activity.account.setNickname(datas.getString("member_nickname"));
							else
								activity.account.setNickname("");
							if (!datas.isNull("member_truename"))
								activity.account.setTrueName(datas.getString("member_truename"));
							else
								activity.account.setTrueName("");
							if (!datas.isNull("member_avatar"))
								activity.account.setAvatar(datas.getString("member_avatar"));
							else
								activity.account.setAvatar("");
							if (!datas.isNull("member_tel"))
								activity.account.setTel(datas.getString("member_tel"));
							else
								activity.account.setTel("");
							if (!datas.isNull("key"))
								activity.account.setKey(datas.getString("key"));
							else
								activity.account.setKey("");
							if (!datas.isNull("member_gdtel"))
								activity.account.setGdTel(datas.getString("member_gdtel"));
							else
								activity.account.setGdTel("");
							if (!datas.isNull("member_birthday"))
								activity.account.setBirthday(datas.getString("member_birthday"));
							else
								activity.account.setBirthday("");
							// member_sex arrives as a string. A non-numeric value throws here, and
							// the outer catch then shows the parse-error toast and the login form.
							if (!datas.isNull("member_sex"))
								activity.account
										.setSex(Integer.valueOf(datas.getString("member_sex")));
							else
								activity.account.setSex(0);
							if (!datas.isNull("bindtel"))
								activity.account.setBindTel(datas.getString("bindtel"));
							else
								activity.account.setBindTel("");
							if (!datas.isNull("istest"))
								activity.account.setIsTest(datas.getInt("istest"));
							else
							    activity.account.setIsTest(0);
							if (!datas.isNull("recommend_id"))
								activity.account.setRecommendId(datas.getInt("recommend_id"));
							else
								activity.account.setRecommendId(0);
							if (!datas.isNull("recommend_name"))
								activity.account.setRecommendName(datas.getString("recommend_name"));
							else
								activity.account.setRecommendName("");
							if (!datas.isNull("platform"))
								activity.account.setPlatform(datas.getInt("platform"));
							else
							    activity.account.setPlatform(0);
							if (!datas.isNull("flagstore_id"))
								activity.account.setFlagstoreId(datas.getInt("flagstore_id"));
							else
								activity.account.setFlagstoreId(0);
							if (!datas.isNull("sig"))
								activity.account.setSig(datas.getString("sig"));
							else
								activity.account.setSig("");
							// All fields are persisted in one save; any JSON failure above skips
							// the save and lands in the outer catch.
							activity.account.save();
						
							// After login succeed, then try to login IM
							XunXinApplication.getInstance().loginIm();
							
							// org.json getString coerces numbers, so both "1" and 1 turn on the
							// store picker; any other value or a missing key takes the normal
							// store path.
							boolean bIsSelectShop = false;
							if (!datas.isNull("is_select_store")) {
								 if ( "1".equals( datas.getString("is_select_store") ) ) {
									 bIsSelectShop = true;
								 }
							}
							if ( bIsSelectShop ) {
								if (!datas.isNull("select_store_list")) {
									
									// The raw list text is stored before parsing, under a key
									// built from "user" plus the member id, for example member 42
									// gives "user42".
									app.session.StoreInfo.getInstance(
											"user" + UserSession.getInstance().getMemberId()).setLsStoreInfo(
											datas.getString("select_store_list"));
									
									List<StoreInfo> mlist = new ArrayList<>();
									
									JSONArray jsonArray = datas
											.getJSONArray("select_store_list");
									for (int i = 0; i < jsonArray.length(); i++) {
										
										StoreInfo jStore = new StoreInfo(jsonArray.getJSONObject(i));
										mlist.add(jStore);
									}
									// Picking a store asks StoreMemberApi to add this member to
									// that store; its reply returns as HANDLER_SAOMASTORE and is
									// handled in onAddStoreResponse.
									new StoreSelectPopup(activity, mlist, -1,
											 new StoreSelectPopup.OnStoreSelectListener() {
										@Override
										public void onStoreSelected(StoreInfo store) {
											StoreMemberApi api = new StoreMemberApi(activity, activity.mHandler, HANDLER_SAOMASTORE, store.storeId);
											api.addSelfAsScannedMember();
										}
									});
								}
							} else {
								if (!datas.isNull("isone")) {
									// "isone" is read as a string and parsed into the static
									// activeCount; a non-numeric value throws into the outer
									// catch.
									XunXinApplication.activeCount = Integer.valueOf(datas.getString("isone"));
								}

								if (!datas.isNull("store")) {
									JSONArray jsonArray = datas.getJSONArray("store");

									// Only the first store in the array is saved; the store id
									// that AccountManager2 then reports is copied back into the
									// account.
									if ( jsonArray.length() > 0 ) {
										JSONObject jStore = (JSONObject) jsonArray.get(0);

										StoreBean storeBean = new StoreBean(jStore);
										AccountManager2.getInstance().saveStoreInfo(storeBean);	
										
										activity.account
												.setStoreId(String.valueOf(AccountManager2.getInstance()
												.getStoreId()));
										activity.account.save();
									}
								}
								// lookStoreList reads "store" again and chooses the next screen
								// itself.
								activity.lookStoreList(datas);

								// Kept in its own try so a bad ctrl_info block cannot show the
								// parse-error toast; it runs after lookStoreList has already
								// started the next activity.
								if (!datas.isNull("ctrl_info")) {
									try {
										JSONObject ctrl_info = datas.getJSONObject("ctrl_info");
										if (!ctrl_info.isNull("diy_pickup_name"))
											AccountManager2.getInstance().setDiyPickupName(
													ctrl_info.getString("diy_pickup_name"));
									} catch (Exception e1) {
										// do not care
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							// The toast shows the error message with the exception text appended,
							// then the login form opens.
							Toast.makeText(activity, activity.getString(R.string.sjjxcc) + e1.toString(), Toast.LENGTH_LONG).show();
							activity.toLoginActivity();
						}
					} else {
						activity.toLoginActivity();
					}
				} else {
					int code = result.code;
					// Code 999 clears the token. Builds whose channel_id meta-data is "0", "1",
					// "8" or empty go to the nearby-store list with comein_type 0, and all others
					// see a toast and the login form.
					if (code == 999) {// 用户未登录
						UserSession.getInstance().setToken("");
						UserSession.getInstance().save();

						String channelId = SystemUtil.getMetaData(activity, "channel_id");
						if (channelId.equals("0") || StringUtils2.isEmptyOrNull(channelId) || channelId.equals("8") || channelId.equals("1") ) {
							Intent intent = new Intent();
							intent.setClass(activity, AroundStoreListActivity.class);
							intent.putExtra("comein_type", 0);
							activity.startActivity(intent);
							activity.finish();
						} else {
							Toast.makeText(activity, R.string.dlsbgqlxsjg, Toast.LENGTH_SHORT)
									.show();
							activity.toLoginActivity();
						}
					} else if (code == 998) {// 用户登陆失败
						// Code 998 uses the same full-logout dialog as -100, with a different
						// message.
						final ConfirmDialog dialog = new ConfirmDialog(activity, TAG, 1);
						dialog.setMessageText(activity.getString(R.string.dlsbgqlxsjg));
						dialog.setTitleText("");
						dialog.setConfirmButton(
								new ConfirmDialog.OnButtonClickListener() {
									@Override
									public void onBtnClicked() {
										UserSession.getInstance().setToken("");
										UserSession.getInstance().getPreferences().edit().clear().commit();
										AccountManager2.getInstance().getPrefs().edit().clear().commit();
										try {
											if (null != XunXinApplication.getInstance()
													.getImService()) {
												XunXinApplication.getInstance().getImService().disconnect();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										DatabaseHelper.closeInstance();
										DbManager.getInstance().shutdownExecutor();
										activity.toLoginActivity();
										dialog.dismissDialog();
									}
								} , R.string.queding);
						dialog.setDismissible(false);
						dialog.showDialog();
					} else if (code == 103) {
						activity.toLoginActivity();
					} else {
						// Any other failure is logged and toasted, then the app carries on with
						// the stored store: no current store id opens the store list, otherwise
						// that store's main screen opens.
						FileLogger.errorWithTag(TAG, "login error:" + result.getError() + ", desc:" + result.getMessage());
						Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();

						if ( StringUtils2.isEmptyOrNull( activity.account.getCurrentStoreId() ) ) {
							Intent intent = new Intent();
							intent.setClass(activity, AroundStoreListActivity.class);
							intent.putExtra("comein_type", 0);
							activity.startActivity(intent);
							activity.finish();
						} else {
							activity.toMainActivity(activity.account.getCurrentStoreId());
						}
					}
				}

				break;
			case HANDLER_TO_SLOGIN:
				activity.autoLogin();
				break;
			// Sent from onAnimationEnd, so the animation keeps repeating until login succeeds or
			// the activity is destroyed.
			case HANDLER_TO_WEITING:
				activity.setAnim(activity.mLogoPoint);
				break;
			case HANDLER_SAOMASTORE:
				ApiResult addStoreResult = (ApiResult) msg.getData().getSerializable("result");
				activity.onAddStoreResponse(addStoreResult);
				break;
			}
		}
	};

	/**
	 * Posted once a second by refreshJumpTime; onDestroy removes it together with the handler
	 * messages.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			refreshJumpTime();
		}
	};

	/** 计算距离 */
	public static double calcDistFromLonA(double x1, double y1, double x2, double y2) {
		// Scales the longitude difference by the cosine of the first latitude, takes the Euclidean
		// length with the latitude difference, then divides by 32.87 and multiplies by 3.6E06. For
		// example, equal longitudes one degree of latitude apart give 1 / 32.87 * 3.6E06, about
		// 109,522. The parameters x1 and y2 are reused to hold the differences.
		final double degree = (Math.cos(Math.PI * y1 / 180));
		x1 = x1 - x2;
		y2 = y2 - y1;
		return Math.sqrt(x1 * x1 * (degree * degree) + y2 * y2) / 32.87 * 3.6E06;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//change language type
		SharedPreferences get_preferences = getSharedPreferences("language",MODE_PRIVATE);
		String language =get_preferences.getString("lang", "");

		if (!StringUtils2.isEmptyOrNull(language)) {
			Locale myLocale = Locale.forLanguageTag(language.replace('_', '-'));
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}

		setContentView(R.layout.splash_activity);
		// A logged-out user goes to login at once, so the views are never bound and mLogoPoint
		// stays null.
		if (!account.isLoggedIn()) {
			toLoginActivity();
		} else {
			initView();
		}
	}

	
	
	private void initView() {
		CntUtils.getScreenHeight(this.getApplicationContext());
		this.autoLoginSent = false;
		this.mScale = this.getResources().getDisplayMetrics().density;
		splash_bg = (RelativeLayout) this.findViewById(R.id.splash_bg);
		splashIcon = (ImageView) this.findViewById(R.id.logo);
		mLogoPoint = (ImageView) this.findViewById(R.id.logo_point);
		jump_bt = (RelativeLayout) this.findViewById(R.id.jump_bt);
		jump_time = (TextView) this.findViewById(R.id.jump_time);

		// Each of the three ad preferences defaults to "0"; a time of "0" means no ad and shows
		// the logo animation instead. For example, "5" shows a countdown from 5 to 0.
		SharedPreferences shustart=SplashActivity.this.getSharedPreferences("transition_ad", MODE_PRIVATE);
		String transition_ad_time = shustart.getString("transition_ad_time", "0");
		final String transition_ad_img = shustart.getString("transition_ad_img", "0");
		final String transition_ad_url = shustart.getString("transition_ad_url", "0");

		if (!transition_ad_time.equals("0")) {
			sheng_yu_time = Integer.valueOf(transition_ad_time);
			Bitmap diskBitmap = getDiskBitmap(transition_ad_img);
			// A non-empty path that gives no bitmap deletes the file and starts jumpAction right
			// away; the countdown setup below still runs, and autoLoginSent stops a second
			// request.
			if (diskBitmap==null&&!transition_ad_img.equals("")) {
				ImageUtils.deleteFile(transition_ad_img);
				jumpAction();
			}
			splash_bg.setBackground(new BitmapDrawable(getResources(), diskBitmap));
			splashIcon.setVisibility(View.GONE);
			mLogoPoint.setVisibility(View.GONE);
			jump_bt.setVisibility(View.VISIBLE);
			refreshJumpTime();
			// 广告点击事件
			splash_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!transition_ad_url.equals("")) {
						// Tapping the ad checks the query parameters. If c=Partner and a=index
						// (case ignored), the store and member ids are appended, for example
						// "...&sid=12&mid=34"; any other URL opens unchanged, and an empty URL
						// does nothing.
						Map<String, String> queryParams = StringUtils2.parseQueryParams(transition_ad_url);
						if (queryParams.containsKey("c") && queryParams.get("c").equalsIgnoreCase("Partner")) {
							if (queryParams.containsKey("a") && queryParams.get("a").equalsIgnoreCase("index")) {
								String linkurl = transition_ad_url + "&sid="
										+ AccountManager2.getInstance().getStoreId() + "&mid="
										+ UserSession.getInstance().getMemberId();
								CommonUtil.openUrl(SplashActivity.this, linkurl);
								return;
							}
						}
						CommonUtil.openUrl(SplashActivity.this, transition_ad_url);
					}
				}
			});

			// 跳过按钮点击事件
			jump_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpAction();
				}
			});

			// In the ad branch the location listener only saves coordinates; login waits for the
			// countdown to end or the skip button.
			if(account.isLoggedIn()){
				mLocationClient = new LocationClient(this.getApplicationContext());
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType("bd09ll"); //设置坐标类型
				// Updates are requested every 3000 ms, but the listener stops the client on its
				// first non-null fix, so only one position is saved.
				option.setScanSpan(3000);
				option.setProdName("XunXin");
				mLocationClient.setLocOption(option);
				listener = new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						if (bdLocation == null)
							return;
						if (mLocationClient != null) {
							mLocationClient.stop();
						}
						account.setLatitude(bdLocation.getLatitude());
						account.setLongitude(bdLocation.getLongitude());
						account.save();
					}
				};
				mLocationClient.registerLocationListener(listener);
				mLocationClient.start();
				mLocationClient.requestLocation();
			}else{
				toLoginActivity();
			}

		}else{
			// Without an ad, the logo animation starts and the location listener also calls
			// autoLogin after saving its fix.
			setAnim(mLogoPoint);
			if (account.isLoggedIn()) {
				mLocationClient = new LocationClient(this.getApplicationContext());
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType("bd09ll"); //设置坐标类型
				option.setScanSpan(3000);
				option.setProdName("XunXin");
				mLocationClient.setLocOption(option);
				listener = new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						if (bdLocation == null)
							return;
						if (mLocationClient != null) {
							mLocationClient.stop();
						}

						account.setLatitude(bdLocation.getLatitude());
						account.setLongitude(bdLocation.getLongitude());
						account.save();

						autoLogin();
					}
				};
				mLocationClient.registerLocationListener(listener);

				mLocationClient.start();
				mLocationClient.requestLocation();
				// A zero delay starts auto-login on the next loop pass instead of waiting for a
				// location fix, so the listener's own autoLogin call is usually a no-op.
				mHandler.sendEmptyMessageDelayed(HANDLER_TO_SLOGIN, 0);
			} else {
				toLoginActivity();
			}
		}

	}
	/**
	 * Returns null when the file is missing, cannot be decoded, or decoding throws.
	 */
	private Bitmap getDiskBitmap(String pathString)
	{
		Bitmap bitmap = null;
		try
		{
			File file = new File(pathString);
			if(file.exists())
			{
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e)
		{
		}

		return bitmap;
	}

	/**
	 * Shared by the skip button, the end of the countdown and an unreadable ad image.
	 */
	private void jumpAction() {
		if (account.isLoggedIn()) {
			autoLogin();
		} else {
			toLoginActivity();
		}
	}

	/**
	 * With no current store, opens the store list. Otherwise the first "store" entry is saved
	 * again, and an audit state other than 1 also opens the store list. A JSON error is only
	 * logged, after which the main screen opens.
	 */
	private void lookStoreList(JSONObject datas) {
		account.getStoreId();
		if (StringUtils2.isEmptyOrNull(account.getCurrentStoreId())) {
			Intent intent = new Intent();
			intent.setClass(this, AroundStoreListActivity.class);
			intent.putExtra("comein_type", 0);
			startActivity(intent);
			finish();
		} else {
			try {
				if (!datas.isNull("store")) {
					JSONArray jsonArray = datas.getJSONArray("store");
					JSONObject jStore = null;
					Integer.valueOf(account.getStoreId()).intValue();
					if (jsonArray.length() > 0) {
						jStore = (JSONObject) jsonArray.get(0);
					}
					if (jStore != null) {
						StoreBean storeBean = new StoreBean(jStore);
						AccountManager2.getInstance().saveStoreInfo(storeBean);
						if (storeBean.auditState != 1) {
							Intent intent = new Intent();
							intent.setClass(this, AroundStoreListActivity.class);
							intent.putExtra("comein_type", 0);
							startActivity(intent);
							finish();
							return;
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mIsLoginOK = true;
			toMainActivity(account.getCurrentStoreId());
		}
	}

	// 未登陆～
	public void toLoginActivity () {
		// Null-checked because this is also reached from onCreate before initView has bound the
		// views.
		if (mLogoPoint != null) {
			mLogoPoint.clearAnimation();
		}
		Intent intent = new Intent();
		intent.setClass(this, LoginRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts a store data fetch, then routes: app type 1 opens BrandActivity. Channel 2 with store
	 * type 0 opens MainBaseStoreActivity, channel 4 with store type 0 opens ChainStoreListActivity
	 * using the current store id rather than the argument, and anything else opens MainActivity.
	 * The first and last routes forward push_ext from the launching intent.
	 */
	public void toMainActivity(String store_id) {
		new StoreInfoTask(this, null, 0, store_id).getStoreData();

		mLogoPoint.clearAnimation();

		if ( (UserSession.getInstance().getAppType()) == 1 ) {
			Intent intent = newStoreIntent(store_id);
			intent.setClass(this, BrandActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		if (AccountManager2.getInstance().getChannelType() == 2  && AccountManager2.getInstance().getStoreType() == 0) {
			Intent intent = newStoreIntent(store_id);
			intent.setClass(this, MainBaseStoreActivity.class);
			intent.putExtra("push_ext", getIntent().getStringExtra("push_ext"));
			startActivity(intent);
		} else if (AccountManager2.getInstance().getChannelType() == 4  && AccountManager2.getInstance().getStoreType() == 0) {
			Intent intent = newStoreIntent(account.getCurrentStoreId());
			intent.setClass(this, ChainStoreListActivity.class);
			startActivity(intent);
		} else {
			Intent intent = newStoreIntent(store_id);
			intent.setClass(this, MainActivity.class);
			intent.putExtra("push_ext", getIntent().getStringExtra("push_ext"));
			startActivity(intent);
		}

		finish();
	}
	/**
	 * Only the first entry of datas.store is used; missing data or a parse error returns without
	 * any message. On success the store is saved to both the account and AccountManager2, and the
	 * database is closed before the main screen opens.
	 */
	public void onAddStoreResponse(ApiResult result) {
		if (result.isSuccess()) {
			StoreBean storeBean = null;
			JSONObject jObject = result.getJson();
			try {
				if (!jObject.isNull("datas")) {
					JSONObject mJSONObject = jObject.getJSONObject("datas");
					JSONArray jArray;
					if (!mJSONObject.isNull("store")) {
						jArray = mJSONObject.getJSONArray("store");

						jObject = (JSONObject) jArray.get(0);

						storeBean = new StoreBean(jObject);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if ( null == storeBean ) {
				return;
			}
			XunXinApplication.sendUnreadReminder(13, String.valueOf(storeBean.storeId), storeBean.memberName);

			if (storeBean != null) {
				String store_id = String.valueOf(storeBean.storeId);

				account.setStoreId(store_id);
				account.save();
				AccountManager2.getInstance().saveStoreInfo(storeBean);

				DatabaseHelper.closeInstance();
				DbManager.getInstance().shutdownExecutor();
				toMainActivity(store_id);
			}
		} else {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Sends the stored login name and password with the last saved coordinates as strings, which
	 * may be values from before this session's fix. The reply returns as HANDLER_CHACK_SLOGIN.
	 */
	private void autoLogin() {
		if ( !autoLoginSent ) {
			MemberRequest loginTask = new MemberRequest(getBaseContext(),
					mHandler, HANDLER_CHACK_SLOGIN, UserSession.getInstance().getClientId() );

			FileLogger.error("开始自动登入");

			loginTask.loginWithPassword(
					account.getLoginName(),
					account.getPassword(),
					String.valueOf(account.getLongitude()),
					String.valueOf(account.getLatitude())
			);
			autoLoginSent = true;
		}
	}

	/**
	 * Shows the current value, then decrements it and reschedules itself. For example, starting at
	 * 3 it shows 3, 2, 1 and 0 about a second apart, and at 0 it calls jumpAction.
	 */
	private void refreshJumpTime () {
		jump_time.setText(sheng_yu_time+"  "+getString(R.string.tiaoguo));
		if (sheng_yu_time<=0) {
			jumpAction();
		}else{
			sheng_yu_time=sheng_yu_time-1;
			mHandler.postDelayed(runnable,1000);
		}
	}

	private void setAnim (final View view) {
		// dp values are turned into pixels with density and rounded by adding 0.5. At density 2
		// the slides are 76, 78 and 254 px and the hop is (int)39.5, which is 39 px upward.
		int xSize_Logo_moving = (int) (mScale*38+0.5f);
		TranslateAnimation animation = new TranslateAnimation(0, xSize_Logo_moving, 0, 0);
		animation.setFillAfter(false);
		animation.setDuration(380);

		AnimationSet as = new AnimationSet(false);
		as.setFillAfter(false);
		as.addAnimation(animation);

		int xSize_Logo_moving2 = (int) (mScale*39+0.5f);
		TranslateAnimation animation2 = new TranslateAnimation(0, xSize_Logo_moving2, 0, 0);
		animation2.setFillAfter(false);
		animation2.setDuration(386);
		animation2.setStartOffset(380);

		TranslateAnimation animation_point = new TranslateAnimation(0, 0, 0, -(int)(mScale*19.5+0.5));
		// A half cycle follows sin(πt), so the dot rises to its peak and comes back to rest within
		// the 386 ms window.
		animation_point.setInterpolator(new CycleInterpolator(0.5f));
		animation_point.setFillAfter(false);
		animation_point.setDuration(386);
		animation_point.setStartOffset(380);

		as.addAnimation(animation_point);
		as.addAnimation(animation2);

		// The timeline runs 0 to 380 ms for the first slide, 380 to 766 ms for the second slide
		// plus the hop, and 766 to 2036 ms for the long slide. With fill-after off, the view snaps
		// back at the end.
		int xSize_Logo_moving3 = (int) (mScale*127+0.5f);
		TranslateAnimation animation3 = new TranslateAnimation(0, xSize_Logo_moving3, 0, 0);
		animation3.setFillAfter(false);
		animation3.setDuration(1270);
		animation3.setStartOffset(766);
		as.addAnimation(animation3);

		view.startAnimation(as);
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the view and queues the next run 100 ms later unless login has already
				// succeeded.
				view.setVisibility(View.GONE);
				if (!mIsLoginOK) {
					mHandler.sendEmptyMessageDelayed(HANDLER_TO_WEITING, 100);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * 程序被破坏
	 */
	@Override
	public void onDestroy() {
		// Unregisters and stops location first and clears the field, so the listener's null check
		// skips stop. Then every pending handler message and the countdown runnable are removed,
		// so nothing runs on the finished activity.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(listener);
			mLocationClient.stop();
			mLocationClient = null;
		}

		mHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/**
	 * Created as a field initializer, before onCreate runs, so it already exists when initView
	 * schedules work.
	 */
	private SplashHandler mHandler = new SplashHandler(this);
}
