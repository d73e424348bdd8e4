/*
 * Shows the goods chosen for checkout, grouped by store, lets the buyer apply coupons, coins and
 * score points, then submits the order and runs the chosen payment flow. onCreate filters the
 * incoming groups, builds the list with its header and footer, loads contacts in the background
 * and registers a broadcast receiver. The payable total lives only in totalPriceView's text: every
 * listener rewrites it from priceInfo[1] minus the current deductions, and submission and payment
 * parse it back as the amount. Submission waits for one location fix, then OrderService replies
 * through resultHandler, which saves orders, clears the cart, broadcasts refreshes and polls
 * payment status.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnovia.lib.net.RequestResult;
import app.util.DateUtil;
import app.util.CommonUtil;
import app.util.StringUtils2;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.bean.AddressBean;
import com.obnovia.lib.xxcnt.bean.Coupon;
import com.obnovia.lib.xxcnt.bean.GoodsBean;
import com.obnovia.lib.xxcnt.bean.OrderBean;
import com.obnovia.lib.xxcnt.bean.ScoreConfig;
import com.obnovia.lib.xxcnt.bean.StockInfo;
import com.obnovia.lib.xxcnt.bean.StoreContact;
import com.obnovia.lib.xxcnt.bean.StoreGroup;
import com.obnovia.lib.xxcnt.db.AddressDbManager;
import com.obnovia.lib.xxcnt.db.CartDbManager;
import com.obnovia.lib.xxcnt.db.ContactDbManager;
import com.obnovia.lib.xxcnt.db.CouponDbManager;
import com.obnovia.lib.xxcnt.db.OrderDbManager;
import com.obnovia.lib.xxcnt.prefs.StorePreferences;
import com.obnovia.lib.xxcnt.service.GoodsUpdateService;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.lib.xxcnt.task.BalanceRefreshTask;
import com.obnovia.lib.xxcnt.task.OrderCheckTask;
import com.obnovia.lib.xxcnt.task.PayCheckTask;
import com.obnovia.lib.xxcnt.task.PaymentTask;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.model.OrderTips;
import com.obnovia.srv.cntim.model.UserRole;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCart;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.CouponAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.OrderAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.UnderstockAdapter;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayHelper;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.CartHelper;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 */
public class ConfirmOrderActivity extends BaseSearchActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener {
	/** 日志标签 */
	public static final String TAG = "ConfirmOrderActivity";
	/**
	 * Message code handed to OrderCheckTask together with resultHandler when the order is checked
	 * on entry.
	 */
	protected static final int ORDER_REQUEST_CODE = 115;
	/**
	 * Shown while an order submission or payment request is pending; each reply path in
	 * resultHandler and the WeChat broadcast hides it again.
	 */
	private LinearLayout waitingLayout;/* 进度圈上面的布局 */
	/**
	 * Two-decimal pattern used for the VIP progress figures in the order success dialog.
	 */
	private DecimalFormat priceFormat;
	/**
	 * Working list of store groups; it is reassigned by filtering and understock handling, so the
	 * order adapter must be given the new list through setData after each reassignment.
	 */
	List<StoreGroup> storeGroups;/* 处理后的商品信息 */
	/**
	 * Filled by OrderLoadTask on a background thread and read by sendOrderMessage to find the
	 * contacts that receive order notices.
	 */
	private List<StoreContact> contacts;
	ExpandableListView orderListView;
	View headerView;
	View footerView;
	OrderAdapter orderAdapter;
	Context context;
	private TextView memberNameView;
	private TextView memberTelView;
	private TextView memberAddressView;
	private LinearLayout addressLayout;
	private TextView addressEmptyView;// 没有填写收货地址，显示提示信息
	private RelativeLayout addressDetailLayout;// 收获地址详细信息
	private AddressDbManager addressManager;
	private List<AddressBean> addressList;
	/**
	 * Address whose name, phone and text fill the header; its address text is also shown in the
	 * payment dialog.
	 */
	private AddressBean selectedAddress;/* 选中的地址 */
	EditText coinInput;
	TextView usefulCoinView;
	/**
	 * Upper bound for coinInput, parsed as a float by the coin watcher.
	 */
	String maxCoin;
	private PaymentTask networkTask;
	private AlertDialog resultDialog;
	private IntentFilter actionFilter;
	private RelativeLayout scoreLayout;
	private RelativeLayout plateCouponLayout;// 平台优惠券
	private RelativeLayout couponRowLayout;
	RelativeLayout idCardLayout;
	RelativeLayout trueNameLayout;
	EditText idCardInput;
	EditText trueNameInput;
	private TextView allScoreText;
	private EditText scoreInput;
	TextView totalPriceView;
	TextView settleButton;
	private TextView couponDescText;
	private TextView couponClickText;
	private TextView couponHintText;
	private RelativeLayout bottomBar;

	/**
	 * True when the per-group coupon tap deselected the current row, so the group's coupon fields
	 * are cleared instead of set.
	 */
	private boolean couponCleared;
	/**
	 * Source list for the per-group coupon panel: the "coupon" broadcast filters it by store id;
	 * the coupon adapter starts out over this list.
	 */
	private List<Coupon> couponList;
	/**
	 * Coupons of one store, built by the "coupon" broadcast; list positions from the panel index
	 * into this list while couponMode is -1.
	 */
	List<Coupon> filteredCoupons;
	/**
	 * Coupons shown when the panel is opened from the coupon row in the footer; positions index
	 * into it while couponMode is 1.
	 */
	List<Coupon> storeCoupons;
	private List<Coupon> usableCoupons;
	private List<Coupon> unusableCoupons;
	/**
	 * Coupon picked in couponMode 1; once any pick is made it holds an object even after
	 * deselection, so the watchers keep subtracting its reduceAmount.
	 */
	private Coupon selectedStoreCoupon;
	/**
	 * Coupon picked for the group at selectedGroupPos in couponMode -1; deselection replaces it
	 * with a blank Coupon.
	 */
	private Coupon selectedPlatformCoupon;
	/**
	 * Group index sent with the "coupon" broadcast; the per-group pick writes into storeGroups at
	 * this index, so it must be a valid position when a row is tapped.
	 */
	int selectedGroupPos = -1;
	/**
	 * Score rules whose exchange rate, maximum score, maximum ratio and minimum order amount are
	 * strings parsed to floats in the watchers and shown in the score rule popup.
	 */
	ScoreConfig couponConfig;
	private RelativeLayout couponPanel;
	private IWXAPI wxApi;
	private ListView couponListView;
	private CouponAdapter couponAdapter;
	private RelativeLayout couponBackground;
	private List<GoodsBean> understockItems;
	UnderstockAdapter understockAdapter;
	private TextView shippingFeeText;
	/**
	 * priceInfo[0] is shown in brackets on the settle button and priceInfo[1] is the base total
	 * that every deduction is subtracted from.
	 */
	String[] priceInfo;

	/**
	 * Message codes for resultHandler; they share one switch with R.id.jiesuan_bt, so each must
	 * differ from the others and from that id.
	 */
	private final int MSG_HIDE_LOADING = 22;
	private final int MSG_WXPAY = 10;
	private final int MSG_QUERY_ORDER = 11;
	private final int MSG_UNION_PAY = 12;
	private final int MSG_ALIPAY_INFO = 13;
	private final int MSG_ALIPAY_RESULT = 14;
	private final int MSG_PAY_CHECK = 15;
	/**
	 * Sum over groups with a chosen coupon of the group's goods total capped by its maximum
	 * discount; recomputed from zero on every coupon pick.
	 */
	float totalDiscount = 0;// 总优惠金额
	List<OrderBean> savedOrders;
	/**
	 * Start of the five-minute window in which payment queries and checks are repeated.
	 */
	private long payStartTime = 0;
	/**
	 * Delivery fee currently added to the total; sent with the order and added back after
	 * understock adjustment.
	 */
	int shippingFee = 0;// 配送费
	private String payMethodName = "";  // 微信 银联 余额 多渠道支付
	private String orderId;

	/**
	 * Set to 1 while a submission is waiting for location or the server reply; submitOrder ignores
	 * calls while it is 1 and the R.id.jiesuan_bt reply resets it to 0.
	 */
	int locating = 0;// 是否正在定位
	private LocationClient locationClient = null;
	private boolean needIdentity;
	private String phoneNumber;
	/**
	 * Built once in onCreate and sent with every submission from this screen.
	 */
	private String orderTimestamp;
	/**
	 * 0 until the coupon panel is opened; 1 when opened from the footer coupon row, -1 when opened
	 * by the "coupon" broadcast for one group. Row taps are ignored while it is 0.
	 */
	private int couponMode = 0;
	/** 决定是否允许下单的标识位 */
	private String isBuyNow;

	/**
	 * Views must exist before initData writes the totals and before loadData fills the adapter, so
	 * initViews runs first; the goods are filtered before any of these read storeGroups.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		context = this;
		Intent intent = getIntent();
		// The extra must be present, because filterSelectedGoods calls size() on it directly.
		storeGroups = (List<StoreGroup>) intent.getSerializableExtra("goodsInfo");// 获取购物车的商品信息
		// When empty, a successful order clears the whole cart; otherwise only the goods this
		// value names are removed through CartDbManager.removeGoods.
		isBuyNow = intent.getStringExtra("is_buy_now");
		storeGroups = filterSelectedGoods(storeGroups);

		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("");
		priceFormat = new DecimalFormat("0.00");

		initTitleBar();// 初始化标题栏
		initViews();// 初始化view
		initData();// 初始化界面data
		loadData();
		// Seconds since the epoch followed by the user id as text, so 1000 seconds and user 42
		// give "100042".
		orderTimestamp = "" + System.currentTimeMillis() / 1000 + UserSession.getInstance().getUserId();
	}

	/**
	 * Selection flags are cleared only after filterSelectedGoods has used them, so later the
	 * understock popup's selection starts with nothing ticked.
	 */
	private void loadData() {
		initAddress();
		requestOrderCheck();
		resetSelection(storeGroups);
		orderAdapter.setData(storeGroups);
		expandAllGroups();
		checkIdentityRequired();
	}

	/**
	 * Sends the user id, shop id and current groups to OrderCheckTask; its reply is posted to
	 * resultHandler.
	 */
	private void requestOrderCheck() {
		OrderCheckTask orderTask = new OrderCheckTask(this, resultHandler, ORDER_REQUEST_CODE, getStoreId());
		orderTask.check("" + UserSession.getInstance().getUserId(), "" + StorePreferences.getInstance().getShopId(),
		        storeGroups);
	}

	private void initTitleBar() {// 初始化标题栏
		TitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.qrdd), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Replaces each group's goods with those that are selected and have a non-zero count, changing
	 * the passed groups in place, then drops groups left empty. A group with A selected and count
	 * 2, B unselected and C selected with count 0 keeps only A.
	 */
	public List<StoreGroup> filterSelectedGoods(List<StoreGroup> storeGroups2) {// 去掉不选中的商品
		for (int i = 0; i < storeGroups2.size(); i++) {
			List<GoodsBean> goodBeans = storeGroups2.get(i).getGoods();
			List<GoodsBean> childGoodBeans = new ArrayList<GoodsBean>();
			for (int j = 0; j < goodBeans.size(); j++) {
				if (goodBeans.get(j).isSelected() && goodBeans.get(j).count != 0) {
					childGoodBeans.add(goodBeans.get(j));
				}
			}
			// Raw cast because setGoods takes an ArrayList; childGoodBeans is always created as
			// one.
			storeGroups2.get(i).setGoods((ArrayList) childGoodBeans);
		}
		return removeEmptyGroups(storeGroups2);
	}

	/**
	 * Deletes goods whose stock string parses to 0 from both the cart database and the group list;
	 * a null stock keeps the goods, and a stock that is not an integer makes parseInt throw.
	 */
	public void removeOutOfStock(List<StoreGroup> storeGroups2) {// 删除购物车库存为0的商品
		for (int i = 0; i < storeGroups2.size(); i++) {
			for (int j = 0; j < storeGroups2.get(i).getGoods().size(); j++) {
				if (((GoodsBean) storeGroups2.get(i).getGoods().get(j)).getStock() != null
					&& Integer.parseInt(((GoodsBean) storeGroups2.get(i).getGoods().get(j)).getStock()) == 0) {
					deleteCartGoods((GoodsBean) storeGroups2.get(i).getGoods().get(j));
					storeGroups2.get(i).getGoods().remove(j);
					// Steps back so the goods that shifted into index j after the removal is
					// checked too.
					j--;
				}
			}
		}
	}

	public void deleteCartGoods(GoodsBean good) {// 删除购物车
		CartDbManager.getInstance().delete(good);
	}

	/**
	 * Returns a new list holding only groups that still have goods; the passed list is left
	 * unchanged.
	 */
	public List<StoreGroup> removeEmptyGroups(List<StoreGroup> storeGroups2) {// 去掉商品数量为0的组
		List<StoreGroup> storeGroupsn = new ArrayList<StoreGroup>();
		for (int i = 0; i < storeGroups2.size(); i++) {
			if (storeGroups2.get(i).getGoods().size() > 0) {
				storeGroupsn.add(storeGroups2.get(i));
			}
		}
		return storeGroupsn;
	}

	/**
	 * Starts the contact load, computes the base totals from the groups, fills the total and
	 * settle texts, and registers the receiver that onDestroy later unregisters.
	 */
	private void initData() {
		OrderLoadTask task = new OrderLoadTask();
		task.execute(new String[0]);

		priceInfo = CartHelper.calculate(storeGroups);

		totalPriceView.setText(context.getResources().getString(R.string.hejikm)
		        + StorePreferences.getInstance().getCurrencySymbol() + priceInfo[1]);
		settleButton.setText(context.getResources().getString(R.string.jiesuan) + "(" + priceInfo[0] + ")");

		orderListView.setGroupIndicator(null);
		// 屏蔽点击效果
		orderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the group click keeps every group expanded, since expandAllGroups
				// opened them and nothing collapses them.
				return true;
			}
		});
		// Four actions: WeChat payment return, shop list refresh, per-group coupon panel and
		// screen clearing; all are handled by actionReceiver.
		actionFilter = new IntentFilter();
		actionFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1");
		actionFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
		actionFilter.addAction("coupon");
		actionFilter.addAction("cleanScreen");
		registerReceiver(actionReceiver, actionFilter);// 注册广播接收者
	}

	/**
	 * Loads the store's contacts off the main thread into the contacts field; the returned value
	 * is not used, and contacts stays null until the task has run.
	 */
	public class OrderLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return loadContacts((String[]) params);
		}

		protected String loadContacts(String... urls) {
			contacts = ContactDbManager.getInstance().getContacts(getStoreId());
			return "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must pair with the registerReceiver call in initData, which runs on every creation.
		unregisterReceiver(actionReceiver);// 注销广播接收者
	}

	/**
	 * initHeader and initFooter add their views to the list before setAdapter, which ListView
	 * requires on older Android releases.
	 */
	private void initViews() {
		orderListView = (ExpandableListView) findViewById(R.id.lv_orders);
		bottomBar = (RelativeLayout) findViewById(R.id.rlBottomBar);
		waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		settleButton = (TextView) findViewById(R.id.btnSettle);
		settleButton.setOnClickListener(this);
		totalPriceView = (TextView) findViewById(R.id.tvCountMoney);
		shippingFeeText = (TextView) findViewById(R.id.tv_send_money);

		initHeader();
		initFooter();

		// Created without data; loadData supplies the groups once addresses and the order check
		// have been started.
		orderAdapter = new OrderAdapter(this, getStoreId(), null);
		orderListView.setAdapter(orderAdapter);

		// ----------------优惠券区域-------------------------------------------//
		couponBackground = (RelativeLayout) findViewById(R.id.coupons_bg_rl);// 优惠券界面背景

		couponPanel = (RelativeLayout) findViewById(R.id.coupons_rl);
		usableCoupons = new ArrayList<Coupon>();
		couponList = new ArrayList<Coupon>();
		unusableCoupons = new ArrayList<Coupon>();
		selectedPlatformCoupon = null;
		couponListView = (ListView) findViewById(R.id.list_coupons);
		couponAdapter = new CouponAdapter(this, couponList);
		couponListView.setAdapter(couponAdapter);
		// Row taps are routed by couponMode: 1 selects from storeCoupons, -1 selects a coupon for
		// the group at selectedGroupPos.
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击优惠券条目的监听器
			    @Override
				public void onItemClick(	        AdapterView<?> arg0, View arg1, int position, long arg3) {
				    if (couponMode == 1) {// 平台优惠券
						selectPlatformCoupon(position);
						CouponAdapter.platformMode = true;
					} else if (couponMode == -1) {
						CouponAdapter.platformMode = false;
						couponAdapter.platformSelectedPosition = -1;
						if (!"".equals(coinInput.getText().toString())) {
							Toast.makeText(context, R.string.qcxsrye, Toast.LENGTH_LONG).show();
							coinInput.setText("");
							// Tells the order adapter that no coin is applied, passing the base
							// total.
							orderAdapter.setCoin((String) null, Float.parseFloat((priceInfo)[1]));
						}

						if (selectedStoreCoupon != null) {
							Toast.makeText(context, R.string.qcxxzptyhq, Toast.LENGTH_LONG).show();

							couponAdapter.platformSelectedPosition = -1;
							selectedStoreCoupon = null;
							couponHintText.setText(R.string.ykyyhq);
							orderAdapter.notifyDataSetChanged();
						}
						if (!scoreInput.getText().toString().isEmpty()) {
							Toast.makeText(context, R.string.qcxsrjf, Toast.LENGTH_LONG).show();
							scoreInput.setText("");
						}
						couponBackground.setVisibility(View.GONE);
						// Tapping the row that is already selected deselects it; a blank Coupon is
						// stored instead of null so the reduceAmount read below still has an
						// object.
						if (couponAdapter.storeSelectedPosition == position) {
							selectedPlatformCoupon = new Coupon();
							couponAdapter.storeSelectedPosition = -1;
							couponAdapter.notifyDataSetChanged();
							couponCleared = true;
						} else {
							couponCleared = false;
							// filteredCoupons is the list the "coupon" broadcast gave the adapter,
							// so the row position maps straight to it.
							selectedPlatformCoupon = filteredCoupons.get(position);
							couponAdapter.storeSelectedPosition = position;
							couponAdapter.notifyDataSetChanged();
						}

						String couponText;
						// A reduce amount of 0, as for the blank deselection coupon, shows the
						// generic hint; otherwise the text is formatted from the full amount,
						// reduce amount and currency unit.
						if ((selectedPlatformCoupon).reduceAmount == 0) {
							couponText = getString(R.string.ykyyhq);
						} else {
							couponText =
							        MessageFormat.format(getString(R.string.m_j_ydbhcx),
							                (selectedPlatformCoupon).fullAmount, selectedPlatformCoupon.reduceAmount,
							                StorePreferences.getInstance().getCurrencyUnit());
						}

						// Clearing resets the group's flag, text, amount and coupon together, so
						// the adapter and the discount loop below see no coupon for that group.
						if (couponCleared) {
							storeGroups.get(selectedGroupPos).setCouponSelected(false);
							storeGroups.get(selectedGroupPos).setCouponText("");
							storeGroups.get(selectedGroupPos).setCouponAmount(0);
							storeGroups.get(selectedGroupPos).setCoupon((Coupon) null);
						} else {
							storeGroups.get(selectedGroupPos).setCouponSelected(true);
							storeGroups.get(selectedGroupPos).setCouponText(couponText);
							storeGroups.get(selectedGroupPos).setCouponAmount(selectedPlatformCoupon.reduceAmount);
							storeGroups.get(selectedGroupPos).setCoupon(selectedPlatformCoupon);
						}

						// Each group with a coupon adds its goods total capped by its maximum
						// discount: goods worth 30 with a cap of 20 add 20, goods worth 15 with
						// the same cap add 15.
						totalDiscount = 0;
						for (int i = 0; i < storeGroups.size(); i++) {
							if (storeGroups.get(i).isCouponSelected()) {
								float market = 0;
								for (int j = 0; j < storeGroups.get(i).getGoods().size(); j++) {
									GoodsBean goods = (GoodsBean) storeGroups.get(i).getGoods().get(j);
									market += goods.count * goods.getUnitPrice();
								}
								if (market <= storeGroups.get(i).getMaxDiscount()) {
									float sub = 0;
									for (int j = 0; j < storeGroups.get(i).getGoods().size(); j++) {
										GoodsBean goods = (GoodsBean) storeGroups.get(i).getGoods().get(j);
										sub += goods.count * goods.getUnitPrice();
									}
									totalDiscount += sub;
								} else {
									totalDiscount += storeGroups.get(i).getMaxDiscount();
								}

							}
						}
						// Only a non-empty coin entry is subtracted; the coin text was already
						// emptied above, so this normally takes the else branch.
						if (coinInput.getText().toString() != null
						        && !"".equals(coinInput.getText().toString())) {
							totalPriceView.setText(context.getResources().getString(R.string.hejikm)
							        + StorePreferences.getInstance().getCurrencySymbol()
							        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
							                                 - totalDiscount
							                                 - Float.parseFloat(coinInput
							                                         .getText().toString())));

						} else {

							totalPriceView.setText(context.getResources().getString(R.string.hejikm)
							        + StorePreferences.getInstance().getCurrencySymbol()
							        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
							                                 - totalDiscount));
						}

						// The panel is set to GONE only in onAnimationEnd so the hide animation
						// can play on a visible view.
						orderAdapter.notifyDataSetChanged();
						Animation animation =
						        AnimationUtils.loadAnimation(ConfirmOrderActivity.this,
						                R.anim.catslist_hide);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								couponPanel.setVisibility(View.GONE);
							}
						});
						couponPanel.startAnimation(animation);

					}

				}

		});
		// Tapping outside the list area of the panel closes it the same way a coupon pick does,
		// without changing any selection.
		couponPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				couponBackground.setVisibility(View.GONE);
				Animation animation =
				        AnimationUtils.loadAnimation(ConfirmOrderActivity.this,
				                R.anim.catslist_hide);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						couponPanel.setVisibility(View.GONE);
					}
				});
				couponPanel.startAnimation(animation);

			}
		});// ----------------优惠券区域-------------------------------------------//
	}

	/**
	 * Handles a pick while couponMode is 1: clears coin and score when a coin amount is entered,
	 * toggles the row, stores the coupon in selectedStoreCoupon and recomputes totalDiscount. With
	 * a base of 100, totalDiscount 20 and a coupon reducing 10, the total shows 70.00.
	 */
	protected void selectPlatformCoupon(int position) {
		if (!"".equals(coinInput.getText().toString())) {
			Toast.makeText(context, R.string.qcxsryehjf, Toast.LENGTH_LONG).show();
			coinInput.setText("");
			scoreInput.setText("");
		}
		couponBackground.setVisibility(View.GONE);
		// Tapping the selected row again deselects it and stores a blank Coupon, so
		// selectedStoreCoupon stays non-null from then on.
		if (couponAdapter.platformSelectedPosition == position) {
			couponAdapter.platformSelectedPosition = -1;
			couponAdapter.notifyDataSetChanged();
			selectedStoreCoupon = new Coupon();
		} else {
			selectedStoreCoupon = (storeCoupons).get(position);
			couponAdapter.platformSelectedPosition = position;
			couponAdapter.notifyDataSetChanged();
		}

		String couponText;
		if ((selectedStoreCoupon).reduceAmount == 0) {
			couponText = getString(R.string.ykyyhq);
		} else {
			couponText =
			        MessageFormat.format(getString(R.string.m_j_ydbhcx),
			                (selectedStoreCoupon).fullAmount, selectedStoreCoupon.reduceAmount,
			                StorePreferences.getInstance().getCurrencyUnit());
		}

		// The hint row in the footer shows the chosen coupon text, or the generic hint after
		// deselection.
		couponHintText.setText(couponText);

		// Same capped per-group sum as the per-group pick, so both paths leave totalDiscount
		// consistent.
		totalDiscount = 0;
		for (int i = 0; i < storeGroups.size(); i++) {
			if (storeGroups.get(i).isCouponSelected()) {
				float market = 0;
				for (int j = 0; j < storeGroups.get(i).getGoods().size(); j++) {
					GoodsBean goods = (GoodsBean) storeGroups.get(i).getGoods().get(j);
					market += goods.count * goods.getUnitPrice();
				}
				if (market <= storeGroups.get(i).getMaxDiscount()) {
					float sub = 0;
					for (int j = 0; j < storeGroups.get(i).getGoods().size(); j++) {
						GoodsBean goods = (GoodsBean) storeGroups.get(i).getGoods().get(j);
						sub += goods.count * goods.getUnitPrice();
					}
					totalDiscount += sub;
				} else {
					totalDiscount += storeGroups.get(i).getMaxDiscount();
				}

			}
		}
		if (selectedStoreCoupon != null) {
			totalPriceView.setText(context.getResources().getString(R.string.hejikm)
			        + StorePreferences.getInstance().getCurrencySymbol()
			        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
			                                 - totalDiscount
			                                 - (selectedStoreCoupon).reduceAmount));
		}

		orderAdapter.notifyDataSetChanged();
		Animation animation =
		        AnimationUtils.loadAnimation(ConfirmOrderActivity.this,
		                R.anim.catslist_hide);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				couponPanel.setVisibility(View.GONE);
			}
		});
		couponPanel.startAnimation(animation);
	}

	/**
	 * The header holds the delivery address; addressManager is obtained here, so initHeader must
	 * run before initAddress.
	 */
	private void initHeader() {// header

		headerView = LayoutInflater.from(this).inflate(R.layout.head_confirm_order, null);
		memberNameView = (TextView) headerView.findViewById(R.id.member_name_tv);
		memberTelView = (TextView) headerView.findViewById(R.id.member_tel_tv);
		memberAddressView = (TextView) headerView.findViewById(R.id.member_address_tv);
		addressLayout = (LinearLayout) headerView.findViewById(R.id.address_ll);
		addressManager = AddressDbManager.getInstance();
		addressEmptyView = (TextView) headerView.findViewById(R.id.address_no_tv);
		addressDetailLayout = (RelativeLayout) headerView.findViewById(R.id.address_detail_rl);
		orderListView.addHeaderView(headerView);
	}

	/**
	 * The stored address position is matched against each address id; 0 or no match shows the
	 * empty hint, which onClick treats as no address. Called again on the shop list refresh
	 * broadcast so a changed address appears on return.
	 */
	private void initAddress() {
		selectedAddress = new AddressBean();
		addressList = new ArrayList<AddressBean>();
		addressList = addressManager.getAddresses(String.valueOf(UserSession.getInstance().getUserId()));

		// 代码控制显示还是隐藏
		int addresID = AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos();
		boolean isget = false;
		if (addresID == 0) {
			addressEmptyView.setVisibility(View.VISIBLE);
			addressDetailLayout.setVisibility(View.GONE);
		} else if (addressList != null && addressList.size() != 0) {
			for (int index = 0; index < addressList.size(); index++) {
				// Matching is by address id, not by list index.
				if (addressList.get(index).id == AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos()) {
					selectedAddress = addressList.get(index);
					isget = true;
					break;
				} else {
					isget = false;
				}
			}
			if (isget == false) {
				addressEmptyView.setVisibility(View.VISIBLE);
				addressDetailLayout.setVisibility(View.GONE);
			} else {
				addressEmptyView.setVisibility(View.GONE);
				addressDetailLayout.setVisibility(View.VISIBLE);
			}
		} else {
			addressEmptyView.setVisibility(View.VISIBLE);
			addressDetailLayout.setVisibility(View.GONE);
		}

		// With no saved addresses the row only offers to open the address screen; come=1 is passed
		// along to it.
		if (addressList.size() == 0) {

			addressLayout.setVisibility(View.VISIBLE);
			addressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = newStoreIntent(ConfirmOrderActivity.this, PersonAdressActivity.class);
					intent.putExtra("come", 1);
					startActivity(intent);
				}
			});
		} else {
			// A stored position that matches no id shows the empty hint again and leaves the text
			// views unchanged.
			if (AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos() != 0) {
				for (int index = 0; index < addressList.size(); index++) {
					if (addressList.get(index).id == AddressPreference.getInstance(UserSession
					        .getInstance().getAccount()).getAddressPos()) {
						selectedAddress = addressList.get(index);
						isget = true;
						break;
					} else {
						isget = false;
					}
				}
				if (isget == false) {
					addressEmptyView.setVisibility(View.VISIBLE);
					addressDetailLayout.setVisibility(View.GONE);
				}
			} else {
				// With a stored position of 0 the first address fills the text views, while the
				// empty hint set above stays visible.
				selectedAddress = addressList.get(0);

			}
			addressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = newStoreIntent(ConfirmOrderActivity.this, PersonAdressActivity.class);
					intent.putExtra("come", 1);
					startActivity(intent);
				}
			});
			memberNameView.setText(selectedAddress.name);
			memberTelView.setText(selectedAddress.phone);
			memberAddressView.setText(selectedAddress.address);
		}
	}

	/**
	 * Groups are opened one by one; the group click listener then keeps them open.
	 */
	private void expandAllGroups() {
		for (int i = 0; i < storeGroups.size(); i++) {
			orderListView.expandGroup(i);
		}
	}

	/**
	 * Created on the main thread, so every reply, including the Alipay result posted from the
	 * payment thread, is handled on the UI thread. For MSG_ALIPAY_RESULT the message carries no
	 * bundle, so result is null and only msg.obj is used.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RequestResult result =
			        (RequestResult) msg.getData().getSerializable("result");
			switch (msg.what) {
			// Reply to the order submission; resetting locating allows another submission whatever
			// the outcome.
			case R.id.jiesuan_bt:// 生成订单
				locating = 0;
				if (result.isSuccess()) {
					JSONObject respDate = result.getJson();
					try {
						JSONObject orderEntity = respDate.getJSONObject("datas");
						int isok = orderEntity.getInt("isok");
						// isok 1 means the order was created; any other value means some goods are
						// short of stock and "mylist" describes them.
						if (isok == 1) {
							// The value is discarded, but getString still throws when the key is
							// missing, which sends control to the JSONException catch.
							orderEntity.getString("mergeorder_id");
							String morderId = orderEntity.getString("morder_id");
							String balanceData = orderEntity.getString("balancedata");
							String payType = orderEntity.getString("pay_type");
							JSONArray mergeorder_content = orderEntity.getJSONArray("mergeorder_content");
							JSONObject destbalanceData = orderEntity.getJSONObject("platform_balancedata");

							// The balance is refreshed when either the platform balance or the
							// store balance is above zero.
							if (destbalanceData.has("platform_balance")) {
								/** 余额大于0时刷新余额 */
								if (Double.parseDouble(destbalanceData.getString("platform_balance")) > 0
								        || Double.parseDouble(balanceData) > 0) {
									new BalanceRefreshTask(ConfirmOrderActivity.this, null, 0, getStoreId()).refresh();
								}
							}

							// Each returned order is saved locally, and any coupon it used is
							// deleted from the local coupon store so it cannot be offered again.
							savedOrders = new ArrayList<OrderBean>();

							for (int i = 0; i < mergeorder_content.length(); i++) {
								OrderBean beanModule = new OrderBean((JSONObject) mergeorder_content.get(i));
								if (beanModule.couponUsed == 1 && beanModule.coupon != null) {
									CouponDbManager.getInstance().deleteCoupon(getStoreId(), String.valueOf(beanModule.coupon.id));
								}
								savedOrders.add(beanModule);
							}

							OrderDbManager.getInstance().saveOrders(getStoreId(), savedOrders);// 保存订单

							if (StringUtils2.isEmpty(isBuyNow)) {
								ShopCart.clearCart();
							} else {
								CartDbManager.getInstance().removeGoods(isBuyNow);
							}
							ShopCart.refreshCart();

							// Refresh broadcasts for other screens; the "cleanScreen" one is also
							// received here and blanks this screen's list, header, footer and
							// bottom bar.
							Intent refreshNowGoods = newStoreIntent();
							refreshNowGoods.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
							sendBroadcast(refreshNowGoods);

							Intent refreshSales = newStoreIntent();
							refreshSales.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales");
							sendBroadcast(refreshSales);

							Intent refreshShopList = newStoreIntent();
							refreshShopList.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
							sendBroadcast(refreshShopList);

							Intent DownOrderData = newStoreIntent();
							DownOrderData.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
							sendBroadcast(DownOrderData);

							Intent cleanScreenIntent = newStoreIntent();
							cleanScreenIntent.setAction("cleanScreen");
							sendBroadcast(cleanScreenIntent);

							Intent refreshShopNumAndPrice = newStoreIntent();
							refreshShopNumAndPrice.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
							sendBroadcast(refreshShopNumAndPrice);

							Intent refreshClassIdToBuyNum = newStoreIntent();
							refreshClassIdToBuyNum.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
							sendBroadcast(refreshClassIdToBuyNum);

							// pay_type 0 or 3 needs no outside payment step, so tips go out and
							// the success dialog opens at once; other types start their payment
							// flow.
							if (Integer.parseInt(payType) == 0 || Integer.parseInt(payType) == 3) {
								sendOrderTips(savedOrders);
								showOrderSuccessDialog();
								waitingLayout.setVisibility(View.GONE);
							} else {
								waitingLayout.setVisibility(View.VISIBLE);
								// 微信支付
								if (Integer.parseInt(payType) == 1) {
									// Static flag read by the WeChat payment return activity; it
									// is set before the payment request is made.
									WXPayEntryActivity.payFrom = 1;
									orderId = morderId;
									String userId = StorePreferences.getInstance().getUserId();
									// The regex strips the leading characters that are not digits
									// or a minus sign, so a display like "Total:$12.50" becomes
									// "12.50".
									String total = ""
									        + totalPriceView.getText().toString()
									                .replaceAll("^[^0-9\\-]*", "");
									networkTask =
									        new PaymentTask(context, resultHandler, MSG_WXPAY, getStoreId());
									if (StorePreferences.getInstance().getStoreType() != 2) {
										// 门店支付
										networkTask.requestWxPay(userId, orderId, total,
										        getString(R.string.xxgouwu),
										        orderId, 0);
									} else {
										// 商城支付
										networkTask.requestWxPay(userId, orderId, total,
										        getString(R.string.xxgouwu),
										        orderId, 3);
									}

								} else if (Integer.parseInt(payType) == 2) {// 银联支付

									// UnionPay is handled by UnionpayActivity, so the spinner is
									// hidden and the order id and amount are passed as extras.
									String total =
									        ""
									                + totalPriceView.getText().toString()
									                        .replaceAll("^[^0-9\\-]*", "");
									waitingLayout.setVisibility(View.GONE);
									Intent intent = newStoreIntent();
									intent.putExtra("out_trade_no", String.valueOf(morderId));
									intent.putExtra("product_name", "jingou");
									intent.putExtra("total_fee", total);
									intent.putExtra("comeTag", 1);
									intent.setClass(context, UnionpayActivity.class);
									startActivity(intent);

								}

								// A separate if rather than else-if; the pay types are exclusive,
								// so at most one branch runs.
								if (Integer.parseInt(payType) == 4) {// 支付宝支付
									orderId = morderId;
									String userId = StorePreferences.getInstance().getUserId();
									String total = ""
									        + totalPriceView.getText().toString()
									                .replaceAll("^[^0-9\\-]*", "");
									networkTask =
									        new PaymentTask(context, resultHandler, MSG_ALIPAY_INFO, getStoreId());
									if (StorePreferences.getInstance().getStoreType() != 2) {

										networkTask.requestAlipayInfo(userId, orderId, total,
										        getString(R.string.xxgouwu),
										        orderId, 0, String.valueOf(0));
									} else {
										networkTask.requestAlipayInfo(userId, orderId, total,
										        getString(R.string.xxgouwu),
										        orderId, 3, String.valueOf(0));
									}

								}

							}

							// The understock flag is cleared so a later order does not report
							// adjusted goods.
							OrderAdapter.understockAdjusted = false;// 下单成功将库存调整标识置成false

						} else {// 库存不足的情况
							// Each "mylist" entry becomes a StockInfo; local goods are updated and
							// the understock popup lets the buyer adjust or delete the short
							// goods.
							JSONArray mylist = orderEntity.getJSONArray("mylist");
							waitingLayout.setVisibility(View.GONE);
							List<StockInfo> companyInfo = new ArrayList<StockInfo>();
							for (int i = 0; i < mylist.length(); i++) {
								JSONObject jsonObject = (JSONObject) mylist.get(i);
								StockInfo companyBean = new StockInfo(jsonObject);
								companyInfo.add(companyBean);
							}

							GoodsUpdateService updateLocalGoods = new GoodsUpdateService(
							        getStoreId());
							updateLocalGoods.update(6);

							showUnderstockPopup(companyInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					waitingLayout.setVisibility(View.GONE);
					Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
				}
				break;

			// Posted five seconds after the WeChat request is sent, to hide this screen's spinner
			// and the main screen's loading layout if that screen exists.
			case MSG_HIDE_LOADING:
				waitingLayout.setVisibility(View.GONE);
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().loadingLayout
					        .setVisibility(View.GONE);
				}
				break;
			// Copies the signed prepay fields from "datas" into a PayReq and hands it to the
			// WeChat API; the outcome returns through the wechat_pay1 broadcast.
			case MSG_WXPAY:// 微信支付
				if (result.isSuccess()) {
					JSONObject json = result.getJson();
					try {
						JSONObject obj = json.getJSONObject("datas");
						PayReq req = new PayReq();
						req.appId = obj.getString("appid"); // 商家appid
						req.partnerId = obj.getString("partnerid"); // 商家的partnerId
						req.prepayId = obj.getString("prepayid"); // 预支付订单号
						req.nonceStr = obj.getString("noncestr"); // 随机字符串
						req.timeStamp = obj.getString("timestamp"); // 时间戳
						req.packageValue = obj.getString("package"); // 扩展字段
						req.sign = obj.getString("sign");// 签名
						wxApi.sendReq(req);
						resultHandler
						        .sendEmptyMessageDelayed(MSG_HIDE_LOADING,
						                5000);
					} catch (Exception e) {
						Toast.makeText(context, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
						waitingLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(context, "" + result.message,
					        Toast.LENGTH_SHORT).show();
					waitingLayout.setVisibility(View.GONE);
				}
				break;
			// paysuccess defaults to 0 and pay_id to an empty string when absent; any result other
			// than 1, or a failed request, goes back to checkPayResult.
			case MSG_PAY_CHECK:// 支付验证
				if (result.isSuccess()) {
					JSONObject requestDate = result.getJson();
					try {
						JSONObject requestDate2 = requestDate.getJSONObject("datas");
						int payResult = 0;
						if (!requestDate2.isNull("paysuccess")) {
							payResult = requestDate2.getInt("paysuccess");
						}
						String payId = "";
						if (!requestDate2.isNull("pay_id")) {
							payId = requestDate2.getString("pay_id");
						}
						if (payResult == 1) {
							// Each saved order is marked paid with the returned pay id and a
							// notice is sent to the order contacts.
							for (int i = 0; i < savedOrders.size(); i++) {
								OrderDbManager.getInstance().updatePayState(getStoreId(),
								        savedOrders.get(i).orderId,
								        0, payId);
								sendOrderMessage((Integer.valueOf(savedOrders.get(i).orderId)));
								showOrderSuccessDialog();
								waitingLayout.setVisibility(View.GONE);
							}
						} else {
							checkPayResult();
						}
					} catch (JSONException e) {
						Toast.makeText(context, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
						waitingLayout.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					checkPayResult();
				}
				break;
			// Server confirmation after a client-side payment success; the transaction id is
			// stored on the order named by orderId.
			case MSG_QUERY_ORDER:// 支付成功回调查询
				if (result.isSuccess()) {
					String transactionId = null;
					JSONObject json = result.getJson();
					try {
						JSONObject jSONobject = json.getJSONObject("datas");
						transactionId = jSONobject.getString("transaction_id");
						OrderDbManager.getInstance().updatePayState(getStoreId(),
						        Integer.valueOf(orderId).intValue(), 0,
						        transactionId);
						sendOrderTips(savedOrders);

						showOrderSuccessDialog();
						// The cart is cleaned again the same way as after order creation, then
						// refreshed.
						if (StringUtils2.isEmpty(isBuyNow)) {
							ShopCart.clearCart();
						} else {
							CartDbManager.getInstance().removeGoods(isBuyNow);
						}
						ShopCart.refreshCart();
						waitingLayout.setVisibility(View.GONE);
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						waitingLayout.setVisibility(View.GONE);
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
						}
						Toast.makeText(context, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
						waitingLayout.setVisibility(View.GONE);
					}
				} else {
					// Whole minutes since payStartTime: 299 seconds gives 4 and the query is
					// repeated, 300 seconds gives 5 and the server message is shown instead.
					long ms = System.currentTimeMillis() - payStartTime;
					int minutes = (int) (ms / 1000 / 60);
					if (minutes < 5) {
						networkTask =
						        new PaymentTask(context, resultHandler, MSG_QUERY_ORDER, getStoreId());
						networkTask.queryOrder(orderId);
					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					}
					waitingLayout.setVisibility(View.GONE);
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
					}
				}
				break;
			// The payment fields from "datas" are copied into AlipayHelper's static fields before
			// startAlipay builds and signs the order.
			case MSG_ALIPAY_INFO:// 支付宝支付信息
				if (result.isSuccess()) {// 支付信息返回成功
					JSONObject requestDate = result.getJson();
					try {
						JSONObject requestDate2 = requestDate.getJSONObject("datas");
						AlipayHelper.partner = requestDate2.getString("partner");
						AlipayHelper.sellerEmail = requestDate2.getString("seller_email");
						AlipayHelper.rsaPrivate = requestDate2.getString("rsa_private");
						AlipayHelper.alipayPublic = requestDate2.getString("alipay_public");
						String notifyUrl = requestDate2.getString("notify_url");
						startAlipay(notifyUrl, orderId);
					} catch (Exception e) {
						Toast.makeText(context, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
						waitingLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					waitingLayout.setVisibility(View.GONE);
				}
				break;
			case MSG_ALIPAY_RESULT:
				// msg.obj is the result string returned by PayTask.pay on the payment thread.
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					waitingLayout.setVisibility(View.VISIBLE);
					// 获取交易流水号
					payStartTime = System.currentTimeMillis();
					networkTask =
					        new PaymentTask(context, resultHandler, MSG_QUERY_ORDER, getStoreId());
					networkTask.queryOrder(orderId);
				} else {
					waitingLayout.setVisibility(View.GONE);
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showResultDialog(getString(R.string.zfjgqrz));

					} else {
						showResultDialog(getString(R.string.zhifushibai));
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 60000 ms per minute with integer division, so 299999 ms counts as 4 minutes and the check is
	 * repeated.
	 */
	private void checkPayResult() {// 5分钟内继续验证支付结果
		if ((int) ((System.currentTimeMillis() - payStartTime) / 60000L) < 5) {
			new PayCheckTask(context, resultHandler, MSG_PAY_CHECK, getStoreId()).checkPay(getStoreId(), orderId);
		} else {
			Toast.makeText(context, R.string.zhifushibai, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one order notice from the locally saved order and sends it to every contact with
	 * receiveOrder 1, giving each send a new message id. Nothing is sent when the chat client is
	 * absent, and any exception is only logged.
	 */
	private void sendOrderMessage(int order_id) {

		// 发送信息给所有接收订单的联系人
		OrderBean model = OrderDbManager.getInstance().getOrder(getStoreId(), order_id);
		ChatMessage entity = new ChatMessage();
		String description = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm");
		description += getString(R.string.mjytjxddddkqddlckdddhm) + order_id;
		OrderTips orderTipsSend = new OrderTips();
		orderTipsSend.setDescription(description);
		orderTipsSend.setOrderId(order_id);
		orderTipsSend.setTotalAmount(model.totalAmount);
		orderTipsSend.setOrderStatus(model.orderStatus);

		// The notice body is the OrderTips text, holding the description, order id, total amount
		// and order status.
		entity.setContent(orderTipsSend.toString());
		String memo = getString(R.string.zdingdanz);
		entity.setTitle(memo);
		entity.setMsgType(6);
		entity.setReadFlag(1);
		entity.setTime(System.currentTimeMillis());
		entity.setDirection(1);
		entity.setStoreId(getStoreId());
		entity.setSenderId(StorePreferences.getInstance().getUserId());
		String senderName = UserSession.getInstance().getNickName();
		// Falls back to the account name when the nickname is empty or the literal text "null".
		if (StringUtils2.isEmpty(senderName) || senderName.equals("null")) {
			senderName = UserSession.getInstance().getAccount();
		}
		entity.setSenderName(senderName);
		entity.setUserRole(UserRole.Type.buyer);

		try {
			if (XunXinApplication.getInstance().getChatClient() != null) {
				for (int i = 0; i < contacts.size(); i++) {
					StoreContact contact = contacts.get(i);
					if (contact.receiveOrder == 1) {
						// The same message object is reused for each contact, with receiver and
						// message id overwritten before every send.
						entity.setReceiverId(contact.userId + "");
						entity.setMessageId(CommonUtil.generateUuid());
						String json = XunXinApplication.getInstance().sendMessage(entity);
						if (!StringUtils2.isEmpty(json)) {
							entity.setRawJson(json);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Builds the Alipay order string from the order id, user id, subject, displayed total and
	 * notify URL, signs it and appends the URL-encoded signature and sign type.
	 */
	private void startAlipay(String notifyUrl, String orderId) {
		// 订单
		String orderInfo = "";

		// 订单id
		String order = orderId;
		// 订单金额
		String userId = StorePreferences.getInstance().getUserId();
		String total = "" + totalPriceView.getText().toString().replaceAll("^[^0-9\\-]*", "");

		orderInfo =
		        AlipayHelper.buildOrderInfo(order, userId, getString(R.string.xxgouwu),
		                total, notifyUrl);
		String sign = AlipayHelper.sign(orderInfo);
		try {
			// UTF-8 is always supported by Java, so the catch branch does not run in practice.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo =
		        orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
		                + AlipayHelper.getSignType();

		// PayTask.pay blocks until the buyer finishes, so it runs on its own thread and its result
		// string is posted back as MSG_ALIPAY_RESULT.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ConfirmOrderActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = MSG_ALIPAY_RESULT;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}

		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 库存不足dialog
	 * 
	 * @param companyInfo
	 */
	public void showUnderstockPopup(List<StockInfo> companyInfo) {
		ShopCart.cartChanged = true;
		understockItems = new ArrayList<GoodsBean>();
		View view =
		        LayoutInflater.from(context).inflate(
		                R.layout.popupwindow_is_under_stock, null);
		final PopupWindow popup =
		        new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		                CntUtils.getScreenHeight(context) * 2 / 3, true);
		ListView goodsListView = (ListView) view.findViewById(R.id.lv_uderstock_goods);
		TextView confirmSelectText = (TextView) view.findViewById(R.id.tv_confirm_select);
		TextView deleteText = (TextView) view.findViewById(R.id.tv_delete);
		TextView oneKeyDeleteText = (TextView) view.findViewById(R.id.tv_onekey_delete);
		final ImageView selectIcon = (ImageView) view.findViewById(R.id.iv_isselect);
		boolean isCorn = false;
		boolean limitReached = false;
		// Only the first StockInfo is checked for a limit; when it has one the popup switches to
		// its limited wording and hides one-key delete.
		if (companyInfo.size() > 0 && !StringUtils2.isEmpty(companyInfo.get(0).getLimit())) {
			isCorn = true;
			TextView newTipTxt = (TextView) view.findViewById(R.id.tv_number_tip);
			// A remaining count of "0" means nothing more can be bought and sets limitReached;
			// otherwise the text depends on whether max buy is "0".
			if (companyInfo.get(0).getRemaining().equalsIgnoreCase("0")) {
				String limit = companyInfo.get(0).getLimit();
				newTipTxt.setText(MessageFormat.format(getString(R.string.gspmrxg_jdnygmgdwfzcgm), limit));
				limitReached = true;
			} else if (!companyInfo.get(0).getMaxBuy().equalsIgnoreCase("0")) {
				String limit = companyInfo.get(0).getLimit();
				String maxbuy = companyInfo.get(0).getMaxBuy();
				String right = companyInfo.get(0).getRemaining();
				newTipTxt.setText(MessageFormat.format(getString(R.string.gspmrxg_jdnygmg_j), limit, maxbuy, right));
			} else {
				String limit = companyInfo.get(0).getLimit();
				newTipTxt.setText(MessageFormat.format(getString(R.string.gspmrxg_jdqtzgmsl), limit));
			}
			oneKeyDeleteText.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tv_onekey_delete_tip)).setText("");
			confirmSelectText.setText(R.string.zidongtiaozheng);
		}
		confirmSelectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustUnderstockGoods();
				popup.dismiss();
			}
		});
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the selected goods from the working groups and from the cart database,
				// then refreshes the popup list and broadcasts a cart count refresh.
				storeGroups =
				        CartHelper.removeSelected(storeGroups);
				deleteSelectedGoods(understockItems);
				Intent intent = newStoreIntent();
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
				sendBroadcast(intent);
				understockAdapter.setData(understockItems);
				understockAdapter.notifyDataSetChanged();
			}
		});

		// understockItems must be filled before the adapter is built over it.
		matchUnderstockGoods(companyInfo, isCorn);

		if (understockItems.size() > 1 && isCorn && !limitReached) {
			confirmSelectText.setText(R.string.wtzhl);
		}

		understockAdapter =
		        new UnderstockAdapter(context, understockItems);
		goodsListView.setAdapter(understockAdapter);
		understockAdapter
		        .setOnSelectListener(new UnderstockAdapter.OnSelectListener() {
			        @Override
			        public void onSelectChanged(boolean isSelect) {
				        CartHelper
				                .updateSelectIcon(isSelect, selectIcon);
			        }
		        });
		if (understockAdapter.getSelectAllListener() != null) {
			selectIcon.setOnClickListener(understockAdapter.getSelectAllListener());
			oneKeyDeleteText.setOnClickListener(understockAdapter.getSelectAllListener());
		}
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setFocusable(true);
		// A background drawable is set so the popup can be dismissed by touching outside it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		setBackgroundAlpha((Activity) context, 0.5f);
		popup.setAnimationStyle(R.style.anim_menu_bottombar);
		popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popup.setOnDismissListener(this);
	}

	/**
	 * Deletes every selected goods from the cart database and from the passed list;
	 * iterator.remove avoids the ConcurrentModificationException a list remove would cause here.
	 */
	public void deleteSelectedGoods(List<GoodsBean> understockItems2) {
		Iterator<GoodsBean> iterator = understockItems2.iterator();
		while (iterator.hasNext()) {
			GoodsBean goodbean = iterator.next();
			if (goodbean.isSelected()) {
				deleteCartGoods(goodbean);
				iterator.remove();
			}
		}
	}

	/**
	 * Applies the server's values to each listed goods: an adjusted price text becomes its price,
	 * and a count above the stock is cut to the stock, so count 5 with stock "3" becomes 3.
	 * Changed goods with a count above 0 are saved to the cart, goods with stock 0 are removed,
	 * and the screen closes if no group is left.
	 */
	protected void adjustUnderstockGoods() {
		for (GoodsBean goodbean : understockItems) {
			if (!StringUtils2.isEmpty(goodbean.getAdjustedPriceText())) {
				goodbean.adjustedPrice = Double.valueOf(goodbean.getAdjustedPriceText());
				OrderAdapter.understockAdjusted = true;
			}
			if (!StringUtils2.isEmpty(goodbean.getStock())) {
				float inventory = Float.parseFloat(goodbean.getStock());
				if (goodbean.count > inventory) {
					goodbean.count = inventory;
				}
			}
			if (!StringUtils2.isEmpty(goodbean.getAdjustedPriceText())
			        || !StringUtils2.isEmpty(goodbean.getStock())) {
				ShopCart.cartChanged = true;
				// The goods cache is cleared so cart screens reload the adjusted values.
				ShopCart.goodsCache.clear();
				if (goodbean.count > 0) {
					CartDbManager.getInstance().update(goodbean);
				}
			}
		}
		removeOutOfStock(storeGroups);
		storeGroups = removeEmptyGroups(storeGroups);
		if (storeGroups.isEmpty()) {
			finish();
		} else {
			// The total is recomputed from the adjusted goods and shippingFee is added back, so
			// earlier coupon, coin and score deductions no longer appear in the total.
			priceInfo = CartHelper.recalculate(storeGroups);
			totalPriceView.setText(context.getResources().getString(R.string.hejikm)
			        + StorePreferences.getInstance().getCurrencySymbol()
			        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
			                                 + shippingFee));
			settleButton.setText(context.getResources().getString(R.string.jiesuan) + "(" + priceInfo[0] + ")");
			orderAdapter.setData(storeGroups);
		}
	}

	/**
	 * Finds each listed StockInfo in the working groups and copies its adjusted price text, stock,
	 * remaining count and limit flag onto the matching goods. With a spec key, goods of spec type
	 * 1 match on the key ignoring case and others on specId; without one, goods id alone decides.
	 * Goods matched by several entries are added once per match.
	 */
	private void matchUnderstockGoods(List<StockInfo> companyInfo, boolean isCorn) {
		for (int i = 0; i < storeGroups.size(); i++) {
			for (int j = 0; j < storeGroups.get(i).getGoods().size(); j++) {
				GoodsBean goodbean =
				        (GoodsBean) storeGroups.get(i).getGoods().get(j);
				for (StockInfo companybean : companyInfo) {
					if (!StringUtils2.isEmpty(companybean.getSpecKey())) {
						if (goodbean.specType == 1) {
							if (goodbean.goodsId == companybean.getGoodsId()
							        && goodbean.specKey
							                .equalsIgnoreCase(companybean.getSpecKey())) {
								goodbean.setAdjustedPriceText(companybean.getAdjustedPrice());
								goodbean.setStock(companybean.getStock());
								goodbean.setRemaining(companybean.getRemaining());
								goodbean.setLimited(isCorn);
								understockItems.add(goodbean);
							}
						} else {
							if (goodbean.goodsId == companybean.getGoodsId()
							        && goodbean.specId == Integer.valueOf(companybean.getSpecKey())) {
								goodbean.setAdjustedPriceText(companybean.getAdjustedPrice());
								goodbean.setStock(companybean.getStock());
								goodbean.setRemaining(companybean.getRemaining());
								goodbean.setLimited(isCorn);
								understockItems.add(goodbean);
							}
						}
					} else {
						if (goodbean.goodsId == companybean.getGoodsId()) {
							goodbean.setAdjustedPriceText(companybean.getAdjustedPrice());
							goodbean.setStock(companybean.getStock());
							goodbean.setRemaining(companybean.getRemaining());
							goodbean.setLimited(isCorn);
							understockItems.add(goodbean);
						}
					}
				}
			}
		}
	}

	/**
	 * Dims the whole activity window behind a popup; 0.5 is used on show and 1.0 in onDismiss.
	 */
	public void setBackgroundAlpha(Activity context, float alpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = alpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Builds the footer with coin, score, coupon and identity fields and installs the two watchers
	 * that recompute the total on every edit.
	 */
	private void initFooter() {// footer：金币、积分、优惠券、身份信息
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_confirm_order, null);
		usefulCoinView = (TextView) footerView.findViewById(R.id.tv_usefulCoin);
		coinInput = (EditText) footerView.findViewById(R.id.et_coin_input);
		scoreLayout = (RelativeLayout) footerView.findViewById(R.id.rl_score);

		idCardLayout = (RelativeLayout) footerView.findViewById(R.id.idcard_rl);
		trueNameLayout = (RelativeLayout) footerView.findViewById(R.id.truename_rl);
		plateCouponLayout = (RelativeLayout) footerView.findViewById(R.id.rl_plate_coupon);

		idCardInput = (EditText) footerView.findViewById(R.id.idcard_et);
		trueNameInput = (EditText) footerView.findViewById(R.id.truename_et);

		allScoreText = (TextView) footerView.findViewById(R.id.tv_allScore);  // 剩余的积分
		scoreInput = (EditText) footerView.findViewById(R.id.et_score); // 使用积分：
		couponHintText = (TextView) footerView.findViewById(R.id.tv_hasCoupon);// 有3张可用优惠券
		couponClickText = (TextView) footerView.findViewById(R.id.tv_coupon_click);
		couponDescText = (TextView) footerView.findViewById(R.id.tv_score_desc);

		scoreInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Score points become money by dividing by the exchange rate, capped by both the
				// maximum score and the maximum ratio of the current total. With rate 100, max
				// score 500, ratio 0.5 and total 20: 300 deducts 3.00, 800 is reset to 500 and
				// deducts 5.00, and 1500 is reset to 1000 and deducts 10.00.
				Float scoreUse = Float.valueOf(0.0f);
				float sub = 0.0f;
				Float money = Float.valueOf(0.0f);
				if (!coinInput.getText().toString().isEmpty()) {
					sub = Float.parseFloat(coinInput.getText().toString());
				}
				if (!"".equals(s.toString())) {
					// The cap is taken from the displayed total, which already includes any coin
					// and coupon deductions.
					money =
					        Float.parseFloat(totalPriceView.getText().toString()
					                .replaceAll("^[^0-9\\-]*", ""));

					scoreUse =
					        Float.parseFloat(s.toString())
					                / Float.parseFloat(couponConfig.getExchangeRate());
					Float maxUsed =
					        Float.parseFloat(couponConfig.getMaxScore())
					                / Float.parseFloat(couponConfig.getExchangeRate());
					if (Float.parseFloat(couponConfig.getMaxRatio()) * money >= scoreUse) {
						if (Float.parseFloat(s.toString()) <= Float.parseFloat(couponConfig.getMaxScore())) {
							couponDescText.setText(MessageFormat.format(getString(R.string.diyong_yuan),
							        orderAdapter.formatPrice(scoreUse), StorePreferences.getInstance().getCurrencyUnit()));
						} else {
							couponDescText.setText(MessageFormat.format(getString(R.string.diyong_yuan),
							        orderAdapter.formatPrice(maxUsed), StorePreferences.getInstance().getCurrencyUnit()));
							// setText here re-enters this watcher with the capped value before the
							// outer call finishes; both calls end with the same total.
							scoreInput.setText(couponConfig.getMaxScore());
							scoreUse = maxUsed;
						}

					} else {
						String maxScoreUse =
						        DecimalUtil.multiplyWithScale(DecimalUtil.multiply(""
						                + money, couponConfig.getExchangeRate()), couponConfig
						                .getMaxRatio(), 0);
						// Largest score allowed by the ratio: total times rate times ratio with
						// scale 0, so total 20, rate 100 and ratio 0.5 give 1000.
						scoreInput.setText(maxScoreUse);
						scoreUse =
						        Float.parseFloat(orderAdapter.formatPrice(Float.parseFloat(maxScoreUse)
						                / Float.parseFloat(couponConfig.getExchangeRate())));
					}
					if (selectedStoreCoupon != null) {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - sub
						                                 - scoreUse
						                                 - totalDiscount
						                                 - (selectedStoreCoupon)
						                                         .reduceAmount));
					} else {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - sub
						                                 - scoreUse
						                                 - totalDiscount));
					}
				} else {
					// An empty score field removes the score deduction but keeps coin, group
					// discounts and any coupon held in selectedStoreCoupon.
					couponDescText.setText(MessageFormat.format(getString(R.string.diyonglyuan),
					        StorePreferences.getInstance().getCurrencyUnit()));
					if (selectedStoreCoupon != null) {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - totalDiscount
						                                 - sub
						                                 - (selectedStoreCoupon)
						                                         .reduceAmount));
					} else {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - totalDiscount
						                                 - sub));
					}
				}
			}
		});
		plateCouponLayout.setOnClickListener(this);
		couponClickText.setOnClickListener(this);
		coinInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The current score entry is turned into money, rounded to two decimals, so the
				// coin total accounts for it.
				Float scoreUse = Float.valueOf(0.0f);

				if (couponConfig.getExchangeRate() != null && !couponConfig.getExchangeRate().isEmpty()
				        && !scoreInput.getText().toString().isEmpty()) {
					scoreUse =
					        Float.parseFloat(orderAdapter
					                .formatPrice(Float.parseFloat(scoreInput.getText()
					                        .toString())
					                        / Float.parseFloat(couponConfig.getExchangeRate())));
				}

				// An empty field or a lone decimal point counts as no coin, so parsing waits for a
				// number.
				if ("".equals(s.toString()) || ".".equals(s.toString())) {
					if (selectedStoreCoupon != null) {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - totalDiscount
						                                 - scoreUse
						                                 - (selectedStoreCoupon)
						                                         .reduceAmount));
					} else {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - totalDiscount
						                                 - scoreUse));
					}
				} else {
					if (selectedStoreCoupon != null) {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - scoreUse
						                                 - totalDiscount
						                                 - Float.parseFloat(s.toString())
						                                 - (selectedStoreCoupon).reduceAmount));
					} else {
						totalPriceView.setText(context.getResources().getString(R.string.hejikm)
						        + StorePreferences.getInstance().getCurrencySymbol()
						        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
						                                 - scoreUse
						                                 - totalDiscount
						                                 - Float.parseFloat(s.toString())));
					}

					// A coin amount within maxCoin is cut to the remaining payable amount when it
					// exceeds that amount by more than 0.01. With base 50, discount 10, score 5
					// and no coupon, typing 40 resets the field to 35.00, and the re-entered call
					// then stops at 0 difference.
					if (Float.parseFloat(s.toString()) <= Float.parseFloat(maxCoin)) {
						if (selectedStoreCoupon != null) {
							if (Float.parseFloat(s.toString())
							        - (Float.parseFloat(priceInfo[1])
							                   - totalDiscount - scoreUse - (selectedStoreCoupon).reduceAmount) > 0.01) {
								coinInput.setText(orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
								        - totalDiscount
								        - scoreUse
								        - (selectedStoreCoupon).reduceAmount));
							}
						} else {
							if (Float.parseFloat(s.toString())
							        - (Float.parseFloat(priceInfo[1])
							                   - totalDiscount - scoreUse) > 0.01) {
								coinInput.setText(orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])
								        - totalDiscount
								        - scoreUse));
							}
						}
					} else {
						// Above maxCoin the field is reset to maxCoin less the score money;
						// setText re-runs this watcher with that value.
						coinInput.setText(orderAdapter.formatPrice(Float.parseFloat(maxCoin)
						        - scoreUse));
					}
				}
			}
		});
		orderListView.addFooterView(footerView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Compares the displayed total with the minimum delivery price. Type 1 adds the fee only below
	 * the minimum; any other type waives the fee and instead disables the settle button below the
	 * minimum, showing the shortfall, so a minimum of 20 and total 15 shows 5.00.
	 */
	public void updateShippingFee(int shippingType, int fee) {// 是否减免配送费
		// The parsed value is discarded; only a total text that does not parse makes this line
		// matter, by throwing.
		Float.parseFloat(totalPriceView.getText().toString()
		        .replaceAll("^[^0-9\\-]*", ""));
		Float minPrice = Float.parseFloat(StorePreferences.getInstance().getMinDeliveryPrice());// 起送价
		Float tempPrice = Float.parseFloat(totalPriceView.getText().toString().replaceAll("^[^0-9\\-]*", ""));// 合计

		if (shippingType == 1) {// 不减免
			if (tempPrice < minPrice) {
				shippingFee = fee;
				// The fee is folded into priceInfo here, so later deductions start from a base
				// that already includes it.
				priceInfo = CartHelper.calculateWithFee(storeGroups, fee);
				totalPriceView.setText(context.getResources().getString(R.string.hejikm)
				        + StorePreferences.getInstance().getCurrencySymbol()
				        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])));
				shippingFeeText.setVisibility(View.VISIBLE);
				shippingFeeText.setText(context.getResources().getString(R.string.yunfei)
				        + "" + orderAdapter.formatPrice(fee));
			} else {
				shippingFee = 0;
				shippingFeeText.setVisibility(View.GONE);
				totalPriceView.setText(context.getResources().getString(R.string.hejikm)
				        + StorePreferences.getInstance().getCurrencySymbol()
				        + orderAdapter.formatPrice(Float.parseFloat(priceInfo[1])));
			}
		} else {// 减免
			shippingFee = 0;
			if (tempPrice >= minPrice) {
				shippingFeeText.setVisibility(View.GONE);
				settleButton.setBackgroundColor(Color.RED);
				settleButton.setClickable(true);
			} else {
				shippingFeeText.setVisibility(View.VISIBLE);

				shippingFeeText.setText(MessageFormat.format(getString(R.string.cha_qisong),
				        orderAdapter
				                .formatPrice(minPrice.floatValue()
				                           - tempPrice.floatValue())));
				settleButton.setBackgroundColor(Color.GRAY);
				settleButton.setClickable(false);
			}
		}
	}

	/**
	 * Clears the selected flag on every goods in storeGroups.
	 */
	private void resetSelection(List<StoreGroup> goods) {
		for (int i = 0; i < storeGroups.size(); i++) {
			List<GoodsBean> goodsInfos = storeGroups.get(i).getGoods();
			for (int j = 0; j < goodsInfos.size(); j++) {
				goodsInfos.get(j).setSelected(false);
			}
		}
	}

	/**
	 * Sets needIdentity and returns as soon as any goods has needIdCard 1; onClick then requires
	 * both identity fields.
	 */
	private void checkIdentityRequired() {
		for (int i = 0; i < storeGroups.size(); i++) {
			List<GoodsBean> goodsInfos = storeGroups.get(i).getGoods();
			for (int j = 0; j < goodsInfos.size(); j++) {
				if (goodsInfos.get(j).needIdCard == 1) {
					needIdentity = true;
					return;
				}
			}
			needIdentity = false;
		}
		// Reached only when no goods needed an ID card, so needIdentity is false here and both
		// identity rows are hidden.
		if (needIdentity) {
			trueNameLayout.setVisibility(View.VISIBLE);
			idCardLayout.setVisibility(View.VISIBLE);
		} else {
			trueNameLayout.setVisibility(View.GONE);
			idCardLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread; the context parameter shadows the activity's context field inside
	 * onReceive.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList")) {// 用户在单个购物车操作后，刷新购物车
				initAddress();
				orderAdapter.notifyDataSetChanged();
			} else if (action.equals("coupon")) {
				// Opens the panel for one group: couponList is filtered to the store named by
				// "store_id", which must be present, and the group index comes from "groupPos".
				couponMode = -1;
				CouponAdapter.platformMode = false;
				couponBackground.setVisibility(View.VISIBLE);
				// 打开优惠券列表
				String storeId = intent.getStringExtra("store_id");
				selectedGroupPos = intent.getIntExtra("groupPos", -1);
				// 过滤同一家店的优惠券
				filteredCoupons = new ArrayList<Coupon>();
				for (int i = 0; i < couponList.size(); i++) {
					if (storeId.equals("" + couponList.get(i).storeId)) {
						filteredCoupons.add(couponList.get(i));
					}
				}

				couponAdapter.setData(filteredCoupons);

				Animation animation = null;
				// Only a hidden panel is shown and animated, so a repeat broadcast just swaps the
				// list data.
				if (couponPanel.getVisibility() == View.GONE) {
					couponPanel.setVisibility(View.VISIBLE);
					animation =
					        AnimationUtils.loadAnimation(ConfirmOrderActivity.this,
					                R.anim.catslist_show);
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
					couponPanel.startAnimation(animation);
				}
			} else if (action.equals("cleanScreen")) {// 清空购物车
				// Hides rather than removes the views, leaving an empty list after an order has
				// been placed.
				bottomBar.setVisibility(View.INVISIBLE);
				footerView.setVisibility(View.INVISIBLE);
				headerView.setVisibility(View.INVISIBLE);
				orderAdapter.setData(new ArrayList<StoreGroup>());
				orderAdapter.notifyDataSetChanged();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1")) {// 微信支付后返回
				// errCode -2 is the WeChat SDK's user-cancel code and 0 is success; success starts
				// the five-minute server query, any other code shows the failure dialog.
				int code = intent.getIntExtra("errCode", -1);
				if (code == -2) {
					showResultDialog(context.getString(R.string.nyqxzfdsjzwsdndddg));
				} else if (code == 0) {
					payStartTime = System.currentTimeMillis();
					networkTask =
					        new PaymentTask(ConfirmOrderActivity.this.context, resultHandler, MSG_QUERY_ORDER, getStoreId());
					networkTask.queryOrder(orderId);
				} else {
					showResultDialog(context.getString(R.string.zhifushibai));
				}
				waitingLayout.setVisibility(View.GONE);
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Sends one notice per saved order.
	 */
	protected void sendOrderTips(final List<OrderBean> savedOrders2) {

		int size = savedOrders2.size();
		for (int i = 0; i < size; i++) {
			sendOrderMessage(savedOrders2.get(i).orderId);
		}

	}

	/**
	 * The confirm button always closes this screen; when the message equals the payment failure or
	 * cancel text, it also opens the member order list with flag "payment", so callers must pass
	 * exactly those strings.
	 */
	protected void showResultDialog(final String msg) {
		final ConfirmDialog dialog = new ConfirmDialog(ConfirmOrderActivity.this, TAG, 1);
		dialog.setMessage(msg);
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				finish();
				if (msg.equals(getString(R.string.zhifushibai))
				        || msg.equals(getString(R.string.nyqxzfdsjzwsdndddg))) {
					// 支付失败
					Intent intent =
					        newStoreIntent();
					intent.putExtra("flag", "payment");
					intent.setClass(ConfirmOrderActivity.this, MemberOrderActivity.class);
					startActivity(intent);
				}
			}
		}, R.string.queding);
		dialog.show();
	}

	/**
	 * Fills the rule popup with the exchange rate, maximum ratio and minimum order amount from
	 * couponConfig and shows the coupon background behind it; dismissal goes through onDismiss.
	 */
	private void showScoreRulePopup(View v) {
		View view =
		        LayoutInflater.from(ConfirmOrderActivity.this).inflate(
		                R.layout.popupwindow_instruction, null);
		final PopupWindow popWin =
		        new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
		                ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView jfrulesHinText = (TextView) view.findViewById(R.id.score_to_money);
		TextView confirmText = (TextView) view.findViewById(R.id.tv_confirm);
		TextView limitScoreText = (TextView) view.findViewById(R.id.most_use_money);
		TextView limitMoneyText = (TextView) view.findViewById(R.id.limit_money);

		jfrulesHinText.setText(MessageFormat.format(getString(R.string._jfdyy),
		        couponConfig.getExchangeRate(),
		        StorePreferences.getInstance().getCurrencyUnit()));// 300积分抵1元
		limitScoreText.setText(MessageFormat.format(context.getResources().getString(R.string.jfzdkdyddyfjed),
		        couponConfig.getMaxRatio()));// 单笔最多用40%积分抵用相应金额
		limitMoneyText.setText(MessageFormat.format(getString(R.string.ddjedy_yh),
		        couponConfig.getMinOrderAmount(),
		        StorePreferences.getInstance().getCurrencyUnit()));// 订单金额大于10元可用

		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWin.dismiss();
				couponBackground.setVisibility(View.GONE);
			}
		});
		popWin.setBackgroundDrawable(new ColorDrawable());
		couponBackground.setVisibility(View.VISIBLE);
		popWin.setFocusable(true);
		popWin.setOutsideTouchable(true);
		popWin.setOnDismissListener(this);
		popWin.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Maps the pay type to a display name, with 0 and unknown values left empty, then waits for
	 * the first non-null location before submitting. A null fix is ignored and the client keeps
	 * running until a real fix arrives.
	 */
	private void submitOrder(final int payType, String uuid) {
		payMethodName = "";
		if (payType > 0) {// 0(现金)不予处理
			if (payType == 1) {// 微信
				payMethodName = getString(R.string.weixinzhifu);
			} else if (payType == 2) {// 银联
				payMethodName = getString(R.string.yinlianzhifu);
			} else if (payType == 3) {// 余额支付
				payMethodName = getString(R.string.yuezhifu);
			} else if (payType == 4) {// 支付宝支付
				payMethodName = getString(R.string.zfbzf);
			}
		}
		// A second tap while a submission is pending is dropped; the R.id.jiesuan_bt reply resets
		// locating.
		if (locating == 1)
			return;
		locating = 1;
		// 创建主动定位的对象
		locationClient = new LocationClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType(""); // 设置坐标类型
		locationClient.setLocOption(option);

		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}

				// Everything is read from the views at the moment the fix arrives, including the
				// amount parsed from the displayed total; the reply comes back to resultHandler
				// under R.id.jiesuan_bt.
				new OrderService(ConfirmOrderActivity.this).submit(orderAdapter
				        .getData(), "" + UserSession.getInstance().getUserId(), ""
				        + storePrefs.getShopId(), "" + payType, payMethodName,
				        coinInput.getText().toString().trim(), "" + totalPriceView
				                .getText().toString().replaceAll("^[^0-9\\-]*", ""),
				        trueNameInput.getText().toString(),
				        idCardInput.getText().toString(), location.getLongitude(),
				        location
				                .getLatitude(),
				        "", memberAddressView.getText().toString(), memberNameView
				                .getText().toString(),
				        memberTelView.getText().toString(), getStoreId(), resultHandler,
				        R.id.jiesuan_bt, selectedStoreCoupon, scoreInput
				                .getText().toString(), couponConfig,
				        shippingFee,// 配送费
				        OrderAdapter.understockAdjusted,// 标记是否订单中含有超过库存的商品
				        orderTimestamp);
				locationClient.stop();// 拿到地址信息后，及时关闭定位，节省流量
			}
		});
		locationClient.start();
		locationClient.requestLocation();

	}

	/**
	 * Shows the success dialog, adding VIP progress when VIP info is stored and VIP is enabled.
	 * Both buttons dismiss the dialog and close this screen; any exception while building the VIP
	 * part shows a toast but the dialog still opens.
	 */
	private void showOrderSuccessDialog() {
		final ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		View view =
		        LayoutInflater.from(getApplication()).inflate(
		                R.layout.ordersuccess_dialog, null);
		RelativeLayout vipContentLayout = (RelativeLayout) view.findViewById(R.id.vip_content);
		TextView myOrderText = (TextView) view.findViewById(R.id.myorder);
		TextView shopText = (TextView) view.findViewById(R.id.guangguang);

		TextView vipText = (TextView) view.findViewById(R.id.vip_text);
		TextView vipLevelText = (TextView) view.findViewById(R.id.vip_level);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.vip_progressbar);
		TextView progressText = (TextView) view.findViewById(R.id.vip_progress);

		vipContentLayout.setVisibility(View.GONE);
		try {
			String vipInfo = StorePreferences.getInstance().getVipInfo();
			if (!StringUtils2.isEmpty(vipInfo)) {
				if (StorePreferences.getInstance().getStoreBean().vipEnabled == 1) {
					int level = StorePreferences.getInstance().getVipLevel();// vip等级
					String storeName = StorePreferences.getInstance().getStoreName();// 门店名称
					JSONObject data = new JSONObject(vipInfo);
					JSONArray array;
					// The level table is read from "store_vip_data" when present, otherwise from
					// "datas".
					if (!data.isNull("store_vip_data")) {
						array = data.getJSONArray("store_vip_data");
					} else {
						array = data.getJSONArray("datas");
					}

					String maxLevelDiscount = "";
					double firstVipValue = 0;// 第一级消费额度(也是基数)
					double basicVipValue = 0;// 当前vip等级的消费额度
					double advanceVipValue = 0;// vip等级+1级的消费额度
					boolean hasNext = false;

					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						if (i == 0) {
							if (!item.isNull("vip_values")) {
								firstVipValue = item.getDouble("vip_values");
							}
						}

						int currentLevel = 0;
						if (!item.isNull("vip_level")) {
							currentLevel = item.getInt("vip_level");
						}

						if (currentLevel == level) {
							if (!item.isNull("vip_price")) {
								basicVipValue = item.getDouble("vip_price");
							}
						} else if (currentLevel == (level + 1)) {
							if (!item.isNull("vip_price")) {
								advanceVipValue = item.getDouble("vip_price");
								hasNext = true;
							} else {
								hasNext = false;
							}
							if (!item.isNull("discount")) {
								maxLevelDiscount = item.getString("discount");
							} else {
								hasNext = false;
							}
						}
					}

					// Progress is the first level's value plus the store's total recorded
					// consumption.
					double totalMoney = firstVipValue;
					totalMoney += OrderDbManager.getInstance().getTotalConsumption(getStoreId());
					vipContentLayout.setVisibility(View.GONE);
					if (array.length() > 0) {
						vipContentLayout.setVisibility(View.VISIBLE);
					}
					vipLevelText.setText("VIP");
					if (level > 0) {
						vipLevelText.setText("VIP" + level);
					}
					if (hasNext) {// 当前等级不是最高级
						// Threshold between the current and next level prices: with prices 100 and
						// 500 and a total of 100, levelValue is 400, the bar shows 25 and 300.00
						// remains.
						double levelValue = advanceVipValue - basicVipValue;
						// A non-positive gap or a total already at the gap fills the bar.
						if (levelValue <= 0 || levelValue <= totalMoney) {
							progressText.setText(priceFormat.format(totalMoney) + "/0.00");
							progressBar.setProgress(100);
							vipText.setText(getString(R.string.sjxglhydjzkyhccjycgh));
						} else {
							progressText.setText(priceFormat.format(totalMoney)
							        + "/" + priceFormat.format(levelValue));
							progressBar.setProgress((int) (totalMoney / levelValue * 100));
							if (level == 0) {
								vipText.setText(MessageFormat.format(getString(R.string.ccjycghdhxxf_y),
								        priceFormat
								                .format(levelValue - totalMoney),
								        level + 1, maxLevelDiscount,
								        StorePreferences.getInstance().getCurrencyUnit()));
							} else {
								vipText.setText(MessageFormat
								        .format(getString(R.string.mqqdgwxs_zdccjy),
								                storeName, priceFormat
								                        .format(levelValue
								                                - totalMoney),
								                level + 1, maxLevelDiscount, StorePreferences.getInstance()
								                        .getCurrencyUnit()));
							}
						}
					} else {
						progressText.setText(priceFormat.format(totalMoney) + "/0.00");
						// At the top level the bar is fixed at half.
						progressBar.setProgress(50);
						vipText.setText(MessageFormat
						        .format(getString(R.string.mqqdgwxs_zdvip_zwkf), storeName,
						                level + 1));
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.hqhydjzksb), Toast.LENGTH_LONG).show();
		}

		resultDialog = new AlertDialog.Builder(cw)
		        .setView(view).show();
		resultDialog.setCanceledOnTouchOutside(false);
		myOrderText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (StorePreferences.getInstance().getStoreType() == 2) {
					intent = newStoreIntent();
					intent.setClass(ConfirmOrderActivity.this, MemberOrderActivity.class);
					startActivity(intent);
				} else {
					// The first saved order must exist; its detail opens only when its id is
					// positive and it is found locally, otherwise the member order list opens.
					OrderBean orderBean =
					        OrderDbManager.getInstance().getOrder(String.valueOf(getStoreId()), savedOrders.get(0).orderId);
					if (savedOrders.get(0).orderId > 0
					        && orderBean != null) {
						intent =
						        CntUtils.newStoreIntent(
						                getStoreId());
						intent.setClass(context, OrderDetailActivity.class);

						// 传递门店id到订单详单界面
						intent.putExtra("order_id",
						        savedOrders.get(0).orderId);
						intent.putExtra("storebean",
						        StorePreferences.getInstance().getStoreBean());
						context.startActivity(intent);
					} else {
						intent = newStoreIntent();
						intent.setClass(ConfirmOrderActivity.this, MemberOrderActivity.class);
						startActivity(intent);
					}
				}
				resultDialog.dismiss();
				finish();
			}
		});
		shopText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Hides the rows of disabled payment methods and stops with a toast when no method is enabled.
	 * Each remaining row closes the dialog, shows the spinner and submits with its code: cash 0,
	 * WeChat 1, UnionPay 2, Alipay 4.
	 */
	private void showPayDialog() {
		final ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		int wxpay = StorePreferences.getInstance().getPayFlag("wxpay");// 是否支持微信
		int cashpay = StorePreferences.getInstance().getPayFlag("cashpay");// 是否支持现金
		int unionpay = StorePreferences.getInstance().getPayFlag("unionpay");// 是否支持银联
		int balancepay = StorePreferences.getInstance().getPayFlag("balancepay");// 是否支持余额
		int alipay = StorePreferences.getInstance().getPayFlag("alipay");// 是否支持支付宝

		// The parsed total is discarded; the line only throws if the total text does not parse.
		Double.valueOf(totalPriceView.getText().toString().replaceAll("^[^0-9\\-]*", ""));// 总价格

		View payView = LayoutInflater.from(this).inflate(R.layout.payitem, null);
		TextView sendAddress = (TextView) payView.findViewById(R.id.send_address);
		RelativeLayout payUnion = (RelativeLayout) payView.findViewById(R.id.unionpay);
		RelativeLayout payCash = (RelativeLayout) payView.findViewById(R.id.cashpay);

		RelativeLayout payAlipay = (RelativeLayout) payView.findViewById(R.id.alipay);// 支付宝
		RelativeLayout payWeixin = (RelativeLayout) payView.findViewById(R.id.wxpay);
		TextView choseWayText = (TextView) payView.findViewById(R.id.tishi);

		sendAddress.setText(getString(R.string.huoqudizhim)
		        + selectedAddress.address);
		if (
		        (wxpay == 0)
		                && (unionpay == 0)
		                && (alipay == 0)
		) {
			choseWayText.setVisibility(View.GONE);
		}

		if (cashpay == 0) {
			payCash.setVisibility(View.GONE);
		}
		if (alipay == 0) {
			payAlipay.setVisibility(View.GONE);
		}
		if (wxpay == 0) {
			payWeixin.setVisibility(View.GONE);
		}
		if (unionpay == 0) {
			payUnion.setVisibility(View.GONE);
		}

		// Balance payment counts toward having a method even though this dialog has no balance
		// row.
		if ((cashpay == 0)
		        && (wxpay != 1)
		        && (unionpay != 1)
		        && (balancepay != 1)
		        && (alipay != 1)
		) {
			Toast.makeText(context, R.string.zwzffsdqlxsjm, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is created only when none is showing; every exit path sets the field back to
		// null.
		if (orderDialog == null) {
			orderDialog =
			        new AlertDialog.Builder(cw)
			                .setView(payView).show();
		}
		payCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDialog.dismiss();
				orderDialog = null;
				waitingLayout.setVisibility(View.VISIBLE);
				submitOrder(0, "");
			}
		});

		payAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDialog.dismiss();
				orderDialog = null;
				waitingLayout.setVisibility(View.VISIBLE);
				submitOrder(4, "");
			}
		});

		payWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDialog.dismiss();
				orderDialog = null;

				// WeChat must be installed and support the payment API before the order is
				// submitted; otherwise a toast is shown and nothing is sent.
				if (!wxApi.isWXAppInstalled()) {
					Toast.makeText(ConfirmOrderActivity.this, R.string.nhmyazwxzbzcwxzfqlxsjhazwx, Toast.LENGTH_SHORT).show();
					return;
				}
				if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
					Toast.makeText(ConfirmOrderActivity.this, R.string.nazdwxbbbzcqxzqtzflxhsjwx, Toast.LENGTH_SHORT).show();
					return;
				}
				waitingLayout.setVisibility(View.VISIBLE);
				submitOrder(1, "");
			}
		});
		payUnion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDialog.dismiss();
				orderDialog = null;
				waitingLayout.setVisibility(View.VISIBLE);
				submitOrder(2, "");
			}
		});

		orderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				orderDialog = null;
			}
		});

	}

	/**
	 * Holds the payment dialog while it is open and is null otherwise.
	 */
	private AlertDialog orderDialog;

	/**
	 * The settle button needs an address, and both identity fields when needIdentity is set;
	 * scoreStr holds the ID card text and money the real name text. A total of 0, such as "$0.00",
	 * skips the payment dialog and submits with code 3. The coupon rows open the panel with
	 * storeCoupons in couponMode 1.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSettle) {// 弹出支付方式
			if(addressEmptyView.getVisibility() == View.VISIBLE){
				Toast.makeText(this, R.string.qtjdz, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String scoreStr = idCardInput.getText().toString().trim();
			String money = trueNameInput.getText().toString().trim();
			if (needIdentity && (StringUtils2.isEmpty(scoreStr) || StringUtils2.isEmpty(money))) {
				Toast.makeText(this, getString(R.string.hwgxx), Toast.LENGTH_SHORT).show();

			} else {// 合并的订单以合计为准 即应支付的总价
				if (Float.parseFloat(totalPriceView.getText()
				        .toString().replaceAll("^[^0-9\\-]*", "")) == 0) {// 免单
					waitingLayout.setVisibility(View.VISIBLE);
					submitOrder(3, "");
				} else {
					showPayDialog();
				}
			}
		} else if (id == R.id.rl_plate_coupon || id == R.id.tv_coupon_click) {
			couponBackground.setVisibility(View.VISIBLE);
			couponMode = 1;
			CouponAdapter.platformMode = true;
			// Replaces the adapter data, so row positions now index storeCoupons.
			couponAdapter.setData(storeCoupons);

			Animation animation = null;
			if (couponPanel.getVisibility() == View.GONE) {
				couponPanel.setVisibility(View.VISIBLE);
				animation =
				        AnimationUtils.loadAnimation(ConfirmOrderActivity.this,
				                R.anim.catslist_show);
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
				couponPanel.startAnimation(animation);
			}
		}
	}

	/**
	 * Shared by the understock popup and the score rule popup: restores the window alpha, hides
	 * the coupon background, and closes the screen when no group is left.
	 */
	@Override
	public void onDismiss() {
		setBackgroundAlpha((Activity) context, 1.0f);
		couponBackground.setVisibility(View.GONE);

		if (storeGroups.size() == 0) {
			finish();
		} else {
			orderAdapter.setData(storeGroups);
			orderAdapter.notifyDataSetChanged();
		}
	}
}
