/*
 * A face-to-face payment screen for a store: the buyer types an amount, may apply a VIP discount
 * and one coupon, and pays from the card balance or through Alipay or WeChat. The text watcher and
 * the click listeners work out inputAmount, vipDiscountAmount and payAmount, and CouponLoadTask
 * rebuilds the coupon list whenever the amount changes. Paying submits an order through
 * OrderService. The replies arrive as messages on the shared handler, which moves each payment
 * along from step to step: create the order, start the third-party SDK, then query the result.
 * Each successful branch refreshes the store, broadcasts a success action, sends a payment record
 * to the sellers over IM and shows a dialog that closes the page.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CouponInfo;
import app.bean.GoodsBean2;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.store.dao.MemberCouponsDao;
import app.store.dao.SellerDao;
import app.order.http.PayHttpInterface;
import app.order.http.StoreRequestHandler;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.MsgExtension.SenderType;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.SelectCouponsAdapter;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayConfig;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.DisplayUtil;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面对面支付
 */
public class DirectPayActivity extends BaseSearchActivity {
	/**
	 * Message codes for the handler. They are also passed to PayHttpInterface, StoreRequestHandler
	 * and OrderService, which reply with the same code so the matching switch branch runs.
	 */
	public static final int MSG_BALANCE_PAY = 100;
	public static final int MSG_WECHAT_ORDER = 101;
	public static final int MSG_PAY_CHECK_DELAY = 102;
	public static final int MSG_QUERY_ORDER = 104;
	public static final int MSG_ORDER_RESULT = 105;
	private static final int MSG_REFRESH_STORE = 106;
	public static final int MSG_FACE_PAY = 107;
	public static final int MSG_ALIPAY_RESULT = 108;
	public static final int MSG_ALIPAY_ORDER = 109;
	public static final int MSG_UNIONPAY_ORDER = 120;
	public static final int MSG_POLL_ORDER = 121;
	private LinearLayout waitingLayout;
	private TextView walletText;
	private TextView vipLevelText;
	private TextView vipText;
	private TextView vipMoneyText;
	private RelativeLayout ticketLayout;
	private TextView ticketText;
	private RelativeLayout vipLayout;
	private ImageView selectCheckBox;
	private RelativeLayout couponsLayout;
	private RelativeLayout couponsBgLayout;
	private EditText moneyEdit;
	private EditText passwordEdit;
	private TextView payButton;
	/**
	 * Formats every amount shown or sent with two decimals, so 12.5 is shown as "12.50".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	/**
	 * Copied from store.level in initViews; only a value above zero lets the VIP discount take
	 * effect.
	 */
	private int vipLevel;
	/**
	 * Parsed as a double on each recalculation and treated as a discount out of ten, so "8.5"
	 * means 85% of the price.
	 */
	private String vipDiscount;
	private double vipDiscountAmount;// 会员卡折扣金额
	private double inputAmount;// 输入的金额
	/**
	 * Kept equal to inputAmount minus vipDiscountAmount, minus the selected coupon's couponsMoney
	 * if there is one; with a coupon it is clamped at zero.
	 */
	private double payAmount;// 实际支付的金额
	private AlertDialog payDialog;

	/** 微信客户端SDK */
	private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
	private OrderService payService = null;
	/** 开始支付的时间 */
	private long payStartTime = 0;
	/**
	 * Set locally from DisplayUtil.createOrderNo, then replaced by the server's out_trade_no when
	 * a reply carries one; every queryPay call uses this value.
	 */
	private String outTradeNo = null;
	private String orderTitle = null;
	/**
	 * Order id from the server's face_id; used by the WeChat, Alipay and UnionPay orders and by
	 * checkFacePayResult.
	 */
	private int faceId = 0;

	private StoreBean store;
	/**
	 * The one coupon applied to payAmount, or null. CouponLoadTask clears it when it no longer
	 * qualifies for the current amount.
	 */
	private CouponInfo selectedCoupon;
	/**
	 * Coupons that qualify for the current inputAmount. The adapter is built on this same list
	 * instance, so clearing it or adding to it changes what the ListView shows.
	 */
	private List<CouponInfo> coupons;
	/**
	 * Every coupon the member holds for this store, loaded once from MemberCouponsDao; coupons is
	 * filtered from it.
	 */
	private List<CouponInfo> availableCoupons;
	private SelectCouponsAdapter couponAdapter;// 优惠券Listview adapter
	private ListView couponsList;
	/**
	 * Orders coupons by createTime ascending, so the oldest coupon is listed first.
	 */
	public class CouponComparator implements Comparator<CouponInfo> {
		@Override
		public int compare(CouponInfo arg0, CouponInfo arg1) {
			return arg0.createTime - arg1.createTime;
		}
	}
	public void sortCoupons(List<CouponInfo> couponList) {
		Collections.sort(couponList, new CouponComparator());
	}
	/**
	 * Runs on the main thread, so every network reply and the Alipay worker thread's result can
	 * touch views here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the ApiResult from the message's "result" entry. MSG_ALIPAY_RESULT messages
			// carry no such entry, so result is null there and that branch reads msg.obj instead.
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			switch (msg.what) {
			// Reply to the order submitted with type "3", which the pay button sends when
			// payAmount is zero. No third-party SDK is involved, so success completes the payment
			// at once.
			case MSG_BALANCE_PAY:
				waitingLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {
					XunXinApplication.runSyncAction(getStoreId(), 0);
					// The store is reloaded only when it is the logged-in account's own store; the
					// reply comes back to this handler as MSG_REFRESH_STORE.
					if (store.storeId == AccountManager2.getInstance().getStoreId()) {
						// 刷新店铺信息
						StoreRequestHandler handler = new StoreRequestHandler(DirectPayActivity.this, this, MSG_REFRESH_STORE,getStoreId());
						handler.getStore();
					}
					Intent msgIntent = new Intent();
					msgIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess");//发送广播
					sendBroadcast(msgIntent);
					// Sends the payment record to the sellers before the dialog appears, because
					// confirming the dialog finishes the activity.
					recordPaymentOrder(getString(R.string.huiyuanka));
					showSuccessDialog(getString(R.string.gxnzfcg));
				} else {
					Toast.makeText(DirectPayActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			// Replaces store with the first element of "datas", so later reads of balance and pay
			// flags use fresh values; if "datas" is null, the old store is kept.
			case MSG_REFRESH_STORE:
				try {
					Bundle bundle = msg.getData();
					ApiResult apiResult = (ApiResult) bundle.getSerializable("result");
					JSONObject obj = apiResult.getJson();
					JSONObject data;
					if (!obj.isNull("datas")) {
						data = obj.getJSONArray("datas").getJSONObject(0);
						store = new StoreBean(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Step two of WeChat payment: the server has created the face-pay order. The code
			// keeps face_id, makes a new local order number and asks for a WeChat prepay order,
			// which is answered as MSG_ORDER_RESULT.
			case MSG_WECHAT_ORDER:
				if (result.isSuccess()) {
					JSONObject obj = result.getJson();
					try {
						JSONObject data = obj.getJSONObject("datas");
						faceId = data.getInt("face_id");
						outTradeNo = DisplayUtil.createOrderNo("face");
						String storeName = store.storeName;
						String fee = priceFormat.format(payAmount);
						new PayHttpInterface(DirectPayActivity.this, handler, MSG_ORDER_RESULT, getStoreId()).wxPay(storeName, outTradeNo, fee,
								getString(R.string.xxgouwu), String.valueOf(faceId),1);
					} catch (Exception e) {
						waitingLayout.setVisibility(View.GONE);
						Toast.makeText(DirectPayActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
					}
				} else {
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(DirectPayActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
			// Step three of WeChat payment. The reply either tells the code to open a mini program
			// or carries the signed fields for a normal in-app payment.
			case MSG_ORDER_RESULT:
				if (result.isSuccess()) {
					JSONObject obj = result.getJson();
					try {
						WXPayEntryActivity.payType=4;
						JSONObject data = obj.getJSONObject("datas");
						if(!data.isNull("out_trade_no")){
							outTradeNo = data.getString("out_trade_no");
						}
						// Mini-program path: the appid stored in cachedLanguage registers a
						// separate IWXAPI. pushReady is set and the handler returns, so onResume
						// queries the order when the user comes back.
						if(!data.isNull("is_navigate_to") && data.getString("is_navigate_to").equalsIgnoreCase("1") ){
						    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
						    XunXinApplication.cachedLanguage = data.getString("appid"); // 跳转小程序时使用
						    IWXAPI wxApis = WXAPIFactory.createWXAPI(DirectPayActivity.this, XunXinApplication.cachedLanguage, false); // 跳转小程序时使用
						    wxApis.registerApp(XunXinApplication.cachedLanguage);
						    req.userName = data.getString("userName"); // 填小程序原始id
						    req.path = data.getString("path");////拉起小程序页面的可带参路径，不填默认拉起小程序首页
						    req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
						    wxApis.sendReq(req);
						    XunXinApplication.pushReady = true; // 返回本页时查询支付结果
							return ;
						}
						// Normal path: builds the SDK payment request from the server's signed
						// fields. The outcome comes back through payResultReceiver rather than
						// through this handler.
						PayReq req = new PayReq();
						req.appId = data.getString("appid");
						req.partnerId = data.getString("partnerid");
						req.prepayId = data.getString("prepayid");
						req.nonceStr = data.getString("noncestr");
						req.timeStamp = data.getString("timestamp");
						req.packageValue = data.getString("package");
						req.sign = data.getString("sign");
						wxApi.sendReq(req);
						// Hides the waiting overlay after 5 s even if WeChat has not answered yet.
						handler.sendEmptyMessageDelayed(MSG_PAY_CHECK_DELAY, 5000);
					} catch (Exception e) {
						waitingLayout.setVisibility(View.GONE);
						Toast.makeText(DirectPayActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
					}
				} else {
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(DirectPayActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_PAY_CHECK_DELAY:
				waitingLayout.setVisibility(View.GONE);
				break;
			// Reply to queryPay. On success, the success steps run; a non-empty appid in the reply
			// picks the WeChat label for the record, otherwise the Alipay label is used.
			case MSG_QUERY_ORDER:
				if (result.isSuccess()) {
					JSONObject obj = result.getJson();
					waitingLayout.setVisibility(View.GONE);
					try {
						JSONObject data = obj.getJSONObject("datas");
						String appId=null;
						if(!data.isNull("appid")){
							appId=data.getString("appid");
						}
						XunXinApplication.runSyncAction(getStoreId(), 0);
						if (store.storeId == AccountManager2.getInstance().getStoreId()) {
							// 刷新店铺信息
							StoreRequestHandler handler = new StoreRequestHandler(DirectPayActivity.this, this, MSG_REFRESH_STORE,getStoreId());
							handler.getStore();
						}
						Intent msgIntent = new Intent();
						msgIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess");//发送广播
						sendBroadcast(msgIntent);
						// 返回appid的为微信支付
						if(StringUtils2.isEmptyOrNull(appId)){
							recordPaymentOrder(getString(R.string.zfbzf));
						} else {
							recordPaymentOrder(getString(R.string.weixinzhifu));
						}
						showSuccessDialog(getString(R.string.gxnzfcg));
					} catch (Exception e) {
						Toast.makeText(DirectPayActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Retries only within 5 s of payStartTime: 3200 ms elapsed gives 3200/5000 =
					// 0, so it queries again, while 5100 ms gives 1, so it shows the message and
					// stops.
					if (((int)((System.currentTimeMillis() - payStartTime) / 5000)) < 1) {
						PayHttpInterface payHttp = new PayHttpInterface(DirectPayActivity.this, handler, MSG_QUERY_ORDER,getStoreId());
						payHttp.queryPay(outTradeNo);
					} else {
						Toast.makeText(DirectPayActivity.this, result.message, Toast.LENGTH_LONG).show();
						waitingLayout.setVisibility(View.GONE);
					}
				}
				break;
			// Step two of Alipay: like the WeChat branch, but it takes the store name from
			// AccountManager2 and passes the extra "0" argument to aliPay; the reply arrives as
			// MSG_ALIPAY_ORDER.
			case MSG_FACE_PAY:
				if (result.isSuccess()) {
					JSONObject obj = result.getJson();
					try {
						JSONObject data = obj.getJSONObject("datas");
						faceId = data.getInt("face_id");
						outTradeNo = DisplayUtil.createOrderNo("face");
						String storeName = AccountManager2.getInstance().getStoreName();
						String fee = priceFormat.format(payAmount);
						new PayHttpInterface(DirectPayActivity.this, handler, MSG_ALIPAY_ORDER,getStoreId()).aliPay(storeName, outTradeNo, fee,
								getString(R.string.xxgouwu), String.valueOf(faceId),1,"0");
					} catch (Exception e) {
						waitingLayout.setVisibility(View.GONE);
						Toast.makeText(DirectPayActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
					}
				} else {
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(DirectPayActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ALIPAY_RESULT:
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					// Restarts the 5 s retry window before confirming the payment with the server.
					payStartTime = System.currentTimeMillis();
					PayHttpInterface payHttp = new PayHttpInterface(DirectPayActivity.this, handler, MSG_QUERY_ORDER,getStoreId());
					payHttp.queryPay(outTradeNo);
				} else {
					waitingLayout.setVisibility(View.GONE);
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认,最终交易是否成功以服务端异步通知为准
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(DirectPayActivity.this, R.string.zfjgqrz, Toast.LENGTH_LONG).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(DirectPayActivity.this, R.string.zhifushibai, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Step three of Alipay. The reply either carries a QR payload to open in the Alipay
			// app, an order string for the SDK, or raw merchant keys, in which case the order is
			// signed on the client by startAlipayPay.
			case MSG_ALIPAY_ORDER:
				if (result.isSuccess()) {
					JSONObject obj = result.getJson();
					try {
						JSONObject data = obj.getJSONObject("datas");
						if(!data.isNull("out_trade_no")){
							outTradeNo = data.getString("out_trade_no");
						}
						// Only when pay_info_type is present and payInfo is non-empty does the
						// handler return early; in all other cases it falls through to the
						// AlipayConfig fields below.
						if(!data.isNull("pay_info_type")){
							if(data.getString("pay_info_type").equalsIgnoreCase("1")){
								String payInfo2 = data.getString("payInfo");
								if(!TextUtils.isEmpty(payInfo2)){
									// Opens the Alipay app through its URL scheme with payInfo
									// appended as the qrcode parameter. The result is queried in
									// onResume through pushReady.
									String alipayUrl = "alipays://platformapi/startapp?saId=10000007&qrcode="+payInfo2;
									Intent alipayIntent = new Intent();
									alipayIntent.setAction(Intent.ACTION_VIEW);
									alipayIntent.setData(Uri.parse(alipayUrl));
									startActivity(alipayIntent);
									XunXinApplication.pushReady = true; // 返回本页时查询支付结果
									return ;
								}
							}else{
								// Any pay_info_type other than "1" hands payInfo straight to
								// PayTask on a worker thread; its result comes back as
								// MSG_ALIPAY_RESULT.
								String payInfo = data.getString("payInfo");
								if(!TextUtils.isEmpty(payInfo)){
									final String orderInfo = payInfo;
									Runnable payRunnable = new Runnable() {
										@Override
										public void run() {
											// 构造PayTask 对象
											PayTask alipay = new PayTask(DirectPayActivity.this);
											// 调用支付接口，获取支付结果
											String result = alipay.pay(orderInfo, true);
											Message msg = new Message();
											msg.what = MSG_ALIPAY_RESULT;
											msg.obj = result;
											handler.sendMessage(msg);
										}
									};
									// 必须异步调用
									Thread payThread = new Thread(payRunnable);
									payThread.start();
									return;
								}
							}
						}
						// Stores the merchant parameters in AlipayConfig's static fields, which
						// startAlipayPay reads right after to build and sign the order.
						AlipayConfig.partner = data.getString("partner");
						AlipayConfig.sellerEmail = data.getString("seller_email");
						AlipayConfig.rsaPrivate = data.getString("rsa_private");
						AlipayConfig.alipayPublic = data.getString("alipay_public");

						String notifyUrl = data.getString("notify_url");
						startAlipayPay(notifyUrl, outTradeNo);
					} catch (Exception e) {
						// Any exception whose text contains "qr.alipay" is handled by opening
						// payInfo as a URL instead of reporting an error; the result is then
						// queried on return through pushReady.
						if(e.toString().contains("qr.alipay")){
							try {
								JSONObject obj2 = result.getJson();
								JSONObject data = obj2.getJSONObject("datas");
								CommonUtil.openUrl(DirectPayActivity.this, data.getString("payInfo"));
								XunXinApplication.pushReady = true; // 返回本页时查询支付结果
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}else{
							Toast.makeText(DirectPayActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
							waitingLayout.setVisibility(View.GONE);
						}
					}
				} else {
					Toast.makeText(DirectPayActivity.this, result.message, Toast.LENGTH_SHORT).show();
					waitingLayout.setVisibility(View.GONE);
				}
				break;
			// Opens UnionpayActivity with faceId as the order id; comeTag 4 and order_type 1 are
			// passed through unchanged.
			case MSG_UNIONPAY_ORDER:
				if (result.isSuccess()) {
					JSONObject obj = result.getJson();
					try {
						JSONObject data = obj.getJSONObject("datas");
						faceId = data.getInt("face_id");
						String storeName = store.storeName;
						String fee = priceFormat.format(payAmount);
						
						Intent intent = newStoreIntent();
						intent.putExtra("out_trade_no", String.valueOf(faceId)); // 订单id
						intent.putExtra("product_name", storeName); // 订单描述
						intent.putExtra("comeTag", 4);
						intent.putExtra("order_type", 1); // 订单类型
						intent.putExtra("total_fee", fee); // 最终支付的金额
						intent.setClass(DirectPayActivity.this, UnionpayActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						waitingLayout.setVisibility(View.GONE);
						Toast.makeText(DirectPayActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
					}
				} else {
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(DirectPayActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
			// A success finishes the payment with the Alipay label. A failure calls
			// checkFacePayResult, which sends a new request answered here, so the loop repeats
			// until success or until 5 minutes have passed.
			case MSG_POLL_ORDER:
				if(result.isSuccess()){
					waitingLayout.setVisibility(View.GONE);
					try {
						XunXinApplication.runSyncAction(getStoreId(), 0);
						if (store.storeId == AccountManager2.getInstance().getStoreId()) {
							// 刷新店铺信息
							StoreRequestHandler handler = new StoreRequestHandler(DirectPayActivity.this, this, MSG_REFRESH_STORE,getStoreId());
							handler.getStore();
						}
						Intent msgIntent = new Intent();
						msgIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess");//发送广播
						sendBroadcast(msgIntent);
						recordPaymentOrder(getString(R.string.zfbzf));
						showSuccessDialog(getString(R.string.gxnzfcg));
					} catch (Exception e) {
						Toast.makeText(DirectPayActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
					}
				}else{
					checkFacePayResult();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The store must be resolved before initViews, which reads store.level, store.storeId and
		// store.balance.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directpay_activity);
		SecondTitleBar titleBar = getTitleBar();
		// Uses the StoreBean passed in the intent, or the logged-in account's own store if there
		// is none.
		store = (StoreBean) getIntent().getSerializableExtra("StoreBean");
		if (store == null) {
			store = AccountManager2.getInstance().getStoreInfo();
		}
		orderTitle = getString(R.string.xiangw) + store.storeName + getString(R.string.fukuan);
		titleBar.setTitle(getString(R.string.zhijiefukuan), Color.rgb(0xff, 0xff, 0xff));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.setRightButton(getString(R.string.jilu), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = newStoreIntent();
				intent.setClass(DirectPayActivity.this, StoreFacePayRecordActivity.class);
				intent.putExtra("StoreBean", store);
				startActivity(intent);
			}
		});
		// This client handles in-app WeChat payments and wx availability checks; initViews assigns
		// it again in the same way.
		wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		initViews();
		// Listens for the WeChat pay outcome; it is registered here and unregistered in onDestroy,
		// so the two calls stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay4");
		registerReceiver(payResultReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payResultReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pushReady is set before leaving for an external app. Clearing it first makes sure the
		// order is queried only once per return.
		if (XunXinApplication.pushReady) {
			XunXinApplication.pushReady = false;
			waitingLayout.setVisibility(View.VISIBLE);
			payStartTime = System.currentTimeMillis();
			PayHttpInterface payHttp = new PayHttpInterface(DirectPayActivity.this, handler, MSG_QUERY_ORDER,getStoreId());
			payHttp.queryPay(outTradeNo);
		}
	}

	/**
	 * 微信支付广播
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// errCode is read with a default of -1, so a missing extra counts as a failure. The
			// value 0 starts a server query, -2 shows the quxiaozhifu toast, and any other value
			// shows the failure toast.
			if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay4")) {
				int errCode = intent.getIntExtra("errCode", -1);
				if (errCode == -2) {
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(DirectPayActivity.this, R.string.quxiaozhifu, Toast.LENGTH_LONG).show();
				} else if (errCode == 0) {
					// Starts the 5 s retry window that the MSG_QUERY_ORDER branch checks.
					payStartTime = System.currentTimeMillis();
					PayHttpInterface payHttp = new PayHttpInterface(DirectPayActivity.this, handler, MSG_QUERY_ORDER,getStoreId());
					payHttp.queryPay(outTradeNo);
				}else{
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(DirectPayActivity.this, R.string.zhifushibai, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/** 显示支付方式选择对话框 */
	private void showPayMethodDialog() {
		// Inflates the payitem layout and shows only the Alipay and WeChat rows the store has
		// turned on. Each click submits the order with a different type code and reply message.
		ContextThemeWrapper ctw = new ContextThemeWrapper(DirectPayActivity.this, R.style.AppBaseTheme);
		LayoutInflater inflater = LayoutInflater.from(DirectPayActivity.this);
		View view = inflater.inflate(R.layout.payitem, null);
		int wxPay = store.wxPay;
		int unionPay = store.unionPay;
		int balancePay = store.balancePay;
		int alipay = store.alipay;
		RelativeLayout rl_unionPay = (RelativeLayout) view.findViewById(R.id.unionpay);
		RelativeLayout rl_cashPay = (RelativeLayout) view.findViewById(R.id.cashpay);
		RelativeLayout rl_aliPay = (RelativeLayout) view.findViewById(R.id.alipay);
		RelativeLayout rl_wxPay = (RelativeLayout) view.findViewById(R.id.wxpay);
		((TextView) view.findViewById(R.id.send_address)).setVisibility(View.GONE);
		rl_cashPay.setVisibility(View.GONE);
		// When all four store pay flags are zero, only a toast is shown and no dialog opens.
		if (wxPay == 0 && unionPay == 0 && alipay==0 && balancePay==0) {
			Toast.makeText(DirectPayActivity.this,R.string.gdwkqxszfgnqlxsj, Toast.LENGTH_LONG).show();
			return;
		}
		if(alipay==0){
			rl_aliPay.setVisibility(View.GONE);
		}
		if(wxPay==0){
			rl_wxPay.setVisibility(View.GONE);
		}
		// The cash and UnionPay rows are always hidden, whatever the store flags say.
		rl_unionPay.setVisibility(View.GONE);
		payDialog = new AlertDialog.Builder(ctw).setView(view).show();
		rl_cashPay.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
			}
		});

		rl_aliPay.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				waitingLayout.setVisibility(View.VISIBLE);
				// The coupon and discount flags sent to the server follow the same rule in all
				// three submit paths: "1" if a coupon is selected or the VIP box is checked, else
				// "0".
				String useCoupons = "";
				if (selectedCoupon != null) {
					useCoupons = "1";
				} else
					useCoupons = "0";
				String useDiscount = "";
				if (selectCheckBox.isSelected()) {
					useDiscount = "1";
				} else
					useDiscount = "0";
				
				// Alipay submission with type "4"; the reply is handled as MSG_FACE_PAY.
				payService.submitOrderWithCoupon(getStoreId(),
					String.valueOf(store.storeId),
					String.valueOf(UserSession.getInstance().getMemberId()),
					String.valueOf(payAmount),
					String.valueOf(inputAmount),
					"4", useCoupons, selectedCoupon, useDiscount,
					passwordEdit.getText().toString(), handler, MSG_FACE_PAY);
			}
		});

		rl_wxPay.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				// Before an order is created, WeChat must be installed and must support the pay
				// API; otherwise only a toast is shown and the waiting overlay stays hidden.
				if (!wxApi.isWXAppInstalled()) {
					// 未安装微信
					Toast.makeText(DirectPayActivity.this, R.string.nhmyazwxzbzcwxzf, Toast.LENGTH_SHORT).show();
				} else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
					// 微信版本过低
					Toast.makeText(DirectPayActivity.this, R.string.nazdwxbbbzcqxzqtzffs, Toast.LENGTH_SHORT).show();
				} else {
					waitingLayout.setVisibility(View.VISIBLE);
					String useCoupons = "";
					if (selectedCoupon != null) {
						useCoupons = "1";
					} else
						useCoupons = "0";
					String useDiscount = "";
					if (selectCheckBox.isSelected()) {
						useDiscount = "1";
					} else
						useDiscount = "0";
					
					// WeChat submission with type "1"; the reply is handled as MSG_WECHAT_ORDER.
					payService.submitOrderWithCoupon(getStoreId(),
						String.valueOf(store.storeId),
						String.valueOf(UserSession.getInstance().getMemberId()),
						String.valueOf(payAmount),
						String.valueOf(inputAmount),
						"1", useCoupons, selectedCoupon,useDiscount,
						passwordEdit.getText().toString(), handler, MSG_WECHAT_ORDER);
				}
			}
		});

		rl_unionPay.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Finds the views and wires the listeners. Every listener that changes the amount, the coupon
	 * or the VIP box recomputes vipDiscountAmount and payAmount in the same way.
	 */
	private void initViews() {
		payService = new OrderService(DirectPayActivity.this);
		wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		waitingLayout = (LinearLayout) this.findViewById(R.id.xunxin_waiting);
		// vipDiscount comes from the member account while vipLevel comes from the store.
		vipLevel = store.level;
		vipDiscount = AccountManager2.getInstance().getMemberDiscount();
		vipDiscountAmount = 0;

		moneyEdit = (EditText) findViewById(R.id.money_et);
		vipLevelText = (TextView) findViewById(R.id.vip_level);
		vipText = (TextView) findViewById(R.id.vip_text);
		vipMoneyText = (TextView) findViewById(R.id.vip_money);
		couponsLayout = (RelativeLayout) findViewById(R.id.coupons_rl);
		couponsBgLayout = (RelativeLayout) findViewById(R.id.coupons_bg_rl);
		vipLayout = (RelativeLayout) findViewById(R.id.vip_rl);
		selectCheckBox = (ImageView) findViewById(R.id.cb_select);
		// 优惠券
		availableCoupons = new ArrayList<CouponInfo>();
		coupons = new ArrayList<CouponInfo>();
		availableCoupons = MemberCouponsDao.getInstance().getStoreCoupons(String.valueOf(store.storeId));
		selectedCoupon = null;
		couponsList = (ListView) findViewById(R.id.list_coupons);
		// The adapter shares the coupons list, which stays empty until CouponLoadTask fills it
		// after the first amount is typed.
		couponAdapter = new SelectCouponsAdapter(this,coupons);
		couponsList.setAdapter(couponAdapter);
		if (vipLevel > 0) {
			vipLevelText.setText("VIP" + vipLevel);
			vipText.setText(MessageFormat.format(getString(R.string.qdgwx_z), vipDiscount));
		} else {
			vipLevelText.setText("VIP");
			vipText.setText(getString(R.string.zwvipzk));
		}
		passwordEdit = (EditText) findViewById(R.id.ps_et);
		ticketLayout = (RelativeLayout) findViewById(R.id.ticket_rl);
		ticketText = (TextView) findViewById(R.id.ticket_text);

		walletText = (TextView) findViewById(R.id.wallet_text);
		// Shows the store's card balance from the StoreBean read in onCreate or refreshed through
		// MSG_REFRESH_STORE.
		walletText.setText(getString(R.string.hykzfzszzbj) + String.valueOf(store.balance)+AccountManager2.getInstance().getCurrencyUnit());

		payButton = (TextView) findViewById(R.id.paybtn);
		payButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 审核测试店铺
				if(AccountManager2.getInstance().getStoreOwner().equalsIgnoreCase("777")){
					Toast.makeText(DirectPayActivity.this, "此店为审核测试店，不能支付", Toast.LENGTH_LONG).show();
					return ;
				}
				// A positive payAmount opens the method dialog. A zero payAmount with a positive
				// input means discounts cover the whole amount: for example input 30 with a coupon
				// of 50 gives payAmount 0, so the order is sent at once with type "3". An empty
				// input shows an error.
				if(payAmount>0){
					showPayMethodDialog();
				}else if(payAmount==0 && inputAmount > 0){
					waitingLayout.setVisibility(View.VISIBLE);
					String useCoupons = "";
					if (selectedCoupon != null) {
						useCoupons = "1";
					} else
						useCoupons = "0";
					String useDiscount = "";
					if (selectCheckBox.isSelected()) {
						useDiscount = "1";
					} else
						useDiscount = "0";
					
					payService.submitOrderWithCoupon(getStoreId(), 
						String.valueOf(store.storeId),
						String.valueOf(UserSession.getInstance().getMemberId()),
						String.valueOf(payAmount),
						String.valueOf(inputAmount),
						"3", useCoupons, selectedCoupon,useDiscount,
						passwordEdit.getText().toString(), handler, MSG_BALANCE_PAY);
				}else{
					Toast.makeText(DirectPayActivity.this, R.string.zfjebxdyl, Toast.LENGTH_LONG).show();
				}
			}
		});

		moneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty field resets every amount, drops the coupon and makes the coupon row
				// unclickable.
				if (arg0.length() > 0) {
					try {
				        String input = arg0.toString().trim();
				        // If parsing fails, the toast is shown and inputAmount keeps its last
				        // valid value.
				        inputAmount = Double.parseDouble(input);
				        // Coupon filtering runs after this method returns, in onPostExecute. It
				        // may then drop the selected coupon and recompute payAmount without it.
				        CouponLoadTask couponLoadTask = new CouponLoadTask();
				        couponLoadTask.execute();
						vipDiscountAmount = 0;
						if (vipLevel > 0) {
							if (selectCheckBox.isSelected()) {
								// Example: input 100 with vipDiscount "8.5" gives 100 × (10 − 8.5)
								// / 10 = 15 off, so payAmount is 85; a selected coupon of 20 then
								// makes it 65.
								vipDiscountAmount = inputAmount * (10 - Double.parseDouble(vipDiscount)) / 10;
							}
							vipMoneyText.setText("-" + priceFormat.format(vipDiscountAmount));
						} else {
							vipMoneyText.setText("0.00");
						}
						payAmount = inputAmount - vipDiscountAmount;
						if(selectedCoupon!=null){
							payAmount = payAmount - selectedCoupon.couponsMoney;
							if(payAmount<=0) payAmount=0;
						}
						payButton.setText(getString(R.string.querenzhifu) + " " + AccountManager2.getInstance().getCurrencySymbol() + " " + priceFormat.format(payAmount));
					} catch (NumberFormatException ex) {
						Toast.makeText(DirectPayActivity.this, R.string.srjeyw, Toast.LENGTH_LONG).show();
					}
				} else {
					vipMoneyText.setText("0.00");
					inputAmount = 0;
					vipDiscountAmount = 0;
					payAmount = 0;
					payButton.setText(getString(R.string.querenzhifu));
					selectedCoupon = null;
					ticketText.setText(getString(R.string.youhuiquan));
					ticketLayout.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		// Tapping the selected row again deselects it; tapping another row selects that coupon. In
		// both cases the amounts are recomputed and the panel slides out.
		couponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				couponsBgLayout.setVisibility(View.GONE);
				if (couponAdapter.selectedPosition == position) {

					selectedCoupon = null;
					couponAdapter.selectedPosition = -1;
					couponAdapter.notifyDataSetChanged();
				} else {

					selectedCoupon = coupons.get(position);

					couponAdapter.selectedPosition = position;
					couponAdapter.notifyDataSetChanged();
				}
				// Updates the coupon label and then payAmount, using the same formula as the text
				// watcher.
				synchronized(DirectPayActivity.this) {
					if (selectedCoupon != null) {
						if (selectedCoupon.limitMoney > 0) {
							ticketText
									.setText(MessageFormat.format(getString(R.string.m_j_ydbhcx), selectedCoupon.limitMoney,
											selectedCoupon.couponsMoney,AccountManager2.getInstance().getCurrencyUnit()));
						} else {
							ticketText.setText(MessageFormat.format(getString(R.string.lj_ydbhcx), selectedCoupon.couponsMoney,AccountManager2.getInstance().getCurrencyUnit()));
						
						}
					} else {
						if (coupons.size() > 0) {
							ticketText.setText(getString(R.string.ykyyhq));
						} else {
							ticketText.setText(getString(R.string.zwkyhhq));
						}
					}
					try {
						vipDiscountAmount = 0;
						if (vipLevel > 0) {
							if (selectCheckBox.isSelected()) {
								vipDiscountAmount = inputAmount * (10 - Double.parseDouble(vipDiscount)) / 10;
							}
							vipMoneyText.setText("-" + priceFormat.format(vipDiscountAmount));
						} else {
							vipMoneyText.setText("0.00");
						}
						payAmount = inputAmount - vipDiscountAmount;
						if(selectedCoupon!=null){
							payAmount = payAmount - selectedCoupon.couponsMoney;
							if(payAmount<=0) payAmount=0;
						}
						
						payButton.setText(getString(R.string.querenzhifu) + " " + AccountManager2.getInstance().getCurrencySymbol() + " " + priceFormat.format(payAmount));
					} catch (NumberFormatException e) {
						Toast.makeText(DirectPayActivity.this, R.string.srjeyw, Toast.LENGTH_LONG).show();
					}
				}
				
				 
				// The panel is set to GONE only when the hide animation ends, so it stays visible
				// while it slides out.
				Animation animation = AnimationUtils.loadAnimation(DirectPayActivity.this, R.anim.catslist_hide);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						couponsLayout.setVisibility(View.GONE);
					}
				});
				couponsLayout.startAnimation(animation);
			}
		});
		// Tapping the panel's background dismisses it in the same way as picking a coupon.
		couponsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponsBgLayout.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(DirectPayActivity.this, R.anim.catslist_hide);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						couponsLayout.setVisibility(View.GONE);
					}
				});
				couponsLayout.startAnimation(animation);
			}
		});

		ticketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示优惠券列表
				CommonUtil.hideSoftKeyboard(DirectPayActivity.this);
				couponsBgLayout.setVisibility(View.VISIBLE);
				Animation animation = null;
				// Only shows and animates the panel when it is hidden, so repeated taps do not
				// restart the show animation.
				if (couponsLayout.getVisibility() == View.GONE) {
					couponsLayout.setVisibility(View.VISIBLE);
					animation = AnimationUtils.loadAnimation(DirectPayActivity.this, R.anim.catslist_show);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				}
				if (animation != null) {
					couponsLayout.startAnimation(animation);
				}
			}
		});
		// The whole VIP row toggles the same checkbox as the box itself; both listeners then run
		// the same recalculation.
		vipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectCheckBox.isSelected()) {
					selectCheckBox.setSelected(false);
				} else {
					selectCheckBox.setSelected(true);
				}
				try {
					vipDiscountAmount = 0;
					if (vipLevel > 0) {
						if (selectCheckBox.isSelected()) {
							vipDiscountAmount = inputAmount * (10 - Double.parseDouble(vipDiscount)) / 10;
						}
						vipMoneyText.setText("-" + priceFormat.format(vipDiscountAmount));
					} else {
						vipMoneyText.setText("0.00");
					}
					payAmount = inputAmount - vipDiscountAmount;
					if(selectedCoupon!=null){
						payAmount = payAmount - selectedCoupon.couponsMoney;
						if(payAmount<=0) payAmount=0;
					}
					payButton.setText(getString(R.string.querenzhifu) + " " + AccountManager2.getInstance().getCurrencySymbol() + " " + priceFormat.format(payAmount));
				} catch (NumberFormatException e) {
					Toast.makeText(DirectPayActivity.this, R.string.srjeyw, Toast.LENGTH_LONG).show();
				}
			}
		});
		selectCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectCheckBox.isSelected()) {
					selectCheckBox.setSelected(false);
				} else {
					selectCheckBox.setSelected(true);
				}
				try {
					vipDiscountAmount = 0;
					if (vipLevel > 0) {
						if (selectCheckBox.isSelected()) {
							vipDiscountAmount = inputAmount * (10 - Double.parseDouble(vipDiscount)) / 10;
						}
						vipMoneyText.setText("-" + priceFormat.format(vipDiscountAmount));
					} else {
						vipMoneyText.setText("0.00");
					}
					payAmount = inputAmount - vipDiscountAmount;
					if(selectedCoupon!=null){
						payAmount = payAmount - selectedCoupon.couponsMoney;
						if(payAmount<=0) payAmount=0;
					}
					payButton.setText(getString(R.string.querenzhifu) + " " + AccountManager2.getInstance().getCurrencySymbol() + " " + priceFormat.format(payAmount));
				} catch (NumberFormatException e) {
					Toast.makeText(DirectPayActivity.this, R.string.srjeyw, Toast.LENGTH_LONG).show();
				}
			}
		});
		// Starts unclickable; CouponLoadTask turns it on once at least one coupon qualifies.
		ticketLayout.setClickable(false);
	}

	/**
	 * 向店铺卖家发送支付记录消息
	 */
	private void recordPaymentOrder(String type) {
		// Builds one chat message describing the payment with the given label, the input amount
		// and the amount paid, and sends it to each active seller of the store.
		String storeId = String.valueOf(store.storeId);
		ChatMessage msg = new ChatMessage();
		// 扩展数据
		String extData = getString(R.string.mjsyl)+"(" + type + ")" + getString(R.string.zjfkfkzje) + priceFormat.format(inputAmount) + getString(R.string.dshifujine) + priceFormat.format(payAmount);
		msg.setExternalData(extData);
		msg.setText(getString(R.string.kzhijiefukuank));
		msg.setType(20);
		msg.setDirection(1);
		msg.setTimestamp(System.currentTimeMillis());
		msg.setStatus(1);
		msg.setStoreId(storeId);
		msg.setStoreName(store.storeName);
		String senderName = UserSession.getInstance().getNickName();
		// Falls back to the login name when the nickname is empty or is the literal text "null".
		if (StringUtils2.isEmptyOrNull(senderName) || senderName.equals("null")) {
			senderName = UserSession.getInstance().getLoginName();
		}
		msg.setSenderName(senderName);
		msg.setSenderType(SenderType.buyer);
		List<SellerBean> sellers = SellerDao.getInstance().listActiveSellers(storeId);
		try {
			// Without an IM service nothing is sent.
			if (XunXinApplication.getInstance().getImService() == null)
				return;
			// When the store has active sellers, each one gets a copy with a new UUID; otherwise
			// the store's memberName is the only recipient.
			if (sellers.size() > 0) {
				for (int i = 0; i < sellers.size(); i++) {
					SellerBean seller = sellers.get(i);
					msg.setTo(seller.memberName + "");
					msg.setId(CommonUtil.generateUuid());
					String packetId = XunXinApplication.getInstance().sendMessage(msg);
					if (!StringUtils2.isEmptyOrNull(packetId)) {
						msg.setPacketId(packetId);
						// Only a message that was handed to the IM layer with a packet id gets a
						// delivery check.
						new OrderCheckThread(msg).start();
					}
				}
			} else {
				msg.setTo(store.memberName + "");
				msg.setId(CommonUtil.generateUuid());
				String packetId = XunXinApplication.getInstance().sendMessage(msg);
				if (!StringUtils2.isEmptyOrNull(packetId)) {
					msg.setPacketId(packetId);
					new OrderCheckThread(msg).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits 5 s after a send and sends the message again once if getSentState returns a non-empty
	 * status for its packet id.
	 */
	class OrderCheckThread extends Thread {
		private ChatMessage order;

		OrderCheckThread(ChatMessage order) {
			this.order = order;
		}

		@Override
		public void run() {
			try {
				if (XunXinApplication.getInstance().getImService() == null)
					return;
				Thread.sleep(5000);
				String packetId = order.getPacketId();
				String status = XunXinApplication.getInstance().getImService().getSentState(packetId);
				// 状态不为空时重发消息
				if (!StringUtils2.isEmptyOrNull(status)) {
					XunXinApplication.getInstance().sendMessage(order);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}

	}
	/** 支付开始5分钟内再次查询面对面支付结果 */
	private void checkFacePayResult(){
		// Polls only within 5 minutes of payStartTime: 240000 ms elapsed gives 240000/60000 = 4,
		// so it polls again, while 300000 ms gives 5, so it shows the failure toast instead.
		if (((int)((System.currentTimeMillis() - payStartTime) / 60000)) < 5) {
				new PayHttpInterface(DirectPayActivity.this, handler, MSG_POLL_ORDER,getStoreId()).checkFacePay(String.valueOf(faceId));
			}else{
				Toast.makeText(DirectPayActivity.this, R.string.zhifushibai, Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * call alipay sdk pay.
	 * 
	 * @param notifyUrl
	 *            服务器回调地址
	 */
	private void startAlipayPay(String notifyUrl, String outTradeNo) {
		// 对订单信息签名
		String orderInfo = AlipayConfig.buildOrderInfo(outTradeNo, orderTitle, orderTitle, priceFormat.format(payAmount), notifyUrl);
		// Signs the order string built from orderTitle and payAmount with the key stored in
		// AlipayConfig by the MSG_ALIPAY_ORDER branch.
		String sign = AlipayConfig.sign(orderInfo);
			try {
				// 仅需对sign做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayConfig.getSignType();

		// PayTask.pay blocks until the Alipay screen returns, which is why it runs on a new thread
		// and posts its result string to the handler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DirectPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = MSG_ALIPAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			};
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * 显示支付成功提示，确认后关闭页面
	 */
	protected void showSuccessDialog(String message) {
		// The dialog's only button closes any open StoreBalanceRecordActivity and then this
		// activity.
		final ConfirmDialog dialog = new ConfirmDialog(DirectPayActivity.this,"DirectPayActivity",1);
		dialog.setMessage(message);
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				if (StoreBalanceRecordActivity.getInstance() != null) {
					StoreBalanceRecordActivity.getInstance().finish();
				}
				finish();
			}
		}, R.string.queding);
		dialog.show();
	}

	/**
	 * Does no background work: doInBackground returns null, and all filtering runs in
	 * onPostExecute on the main thread, after the text watcher has finished its own recalculation.
	 */
	public class CouponLoadTask extends AsyncTask<String, String, List<GoodsBean2>> {
		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			return null;
		}

		private void applyCoupons() {
			// Clears the shared coupons list in place so the adapter keeps pointing at the same
			// list.
			if(coupons!=null)
			coupons.clear();
			boolean exist = false;
			for(int i=0;i<availableCoupons.size();i++){
				CouponInfo coupon = availableCoupons.get(i);
				// A coupon qualifies if its state is 0, the amount is positive, and either endTime
				// (in seconds) is later than now or limitTime is 0 with createTime equal to
				// endTime. It must also meet limitMoney: with limitMoney 50, an input of 40
				// excludes it and 50 includes it.
				if(coupon.state ==0&& inputAmount>0 && (coupon.endTime > System.currentTimeMillis() / 1000 || ( coupon.limitTime == 0 && coupon.createTime == coupon.endTime ))){
					if( inputAmount >= coupon.limitMoney ) {
						coupons.add(coupon);
						if(selectedCoupon!=null && coupon.couponsId == selectedCoupon.couponsId)
							exist= true;
						}
				}
			}
			// A previously selected coupon that is not in the rebuilt list is dropped.
			if(!exist && selectedCoupon!=null) {
				selectedCoupon=null;
			}
			sortCoupons(coupons);
			
			// Resets the adapter's highlighted row whenever no coupon remains selected.
			if(selectedCoupon==null || !( inputAmount >= selectedCoupon.limitMoney )) {
				selectedCoupon=null;
				couponAdapter.selectedPosition = -1;
			}
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			super.onPostExecute(result);
			// Remembers whether a coupon was applied, so payAmount is recomputed only if filtering
			// removed it.
			boolean hadCoupon = selectedCoupon != null;
			applyCoupons();
			couponAdapter.notifyDataSetChanged();
			if (hadCoupon && selectedCoupon == null) {
				// Recomputes without the coupon; vipDiscountAmount was already updated by the text
				// watcher for the new amount.
				payAmount = inputAmount - vipDiscountAmount;
				payButton.setText(getString(R.string.querenzhifu) + " " + AccountManager2.getInstance().getCurrencySymbol() + " " + priceFormat.format(payAmount));
			}
			// When no coupon is selected, the label says whether any coupons qualify; a coupon
			// that is still selected keeps its own label.
			if (selectedCoupon == null && coupons != null && coupons.size() > 0) {
				ticketText.setText(getString(R.string.hhqyhhky));
				couponAdapter.notifyDataSetChanged();
			} else if(selectedCoupon == null && coupons != null ) {
				ticketText.setText(getString(R.string.yhqzwkyyhq));
				couponAdapter.notifyDataSetChanged();
			}
			if(coupons != null && coupons.size() > 0) {
				ticketLayout.setClickable(true);
			} else {
				ticketLayout.setClickable(false);
			}
		}

	}
	
}
