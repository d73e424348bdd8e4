/*
 * Shows a list of orders as ListView rows. Each row shows up to three goods through a nested
 * OrderGoodsAdapter, plus status text, icons and one action button, all chosen from the order's
 * orderState, payType and payIsFinish. Row and button taps either open screens directly or start
 * network requests through OrderService, OrderHttpInterface4 or PayHttpInterface, each tagged with
 * a message code. The resultHandler built in the instance initializer switches on that code when
 * the reply arrives, updates local data and broadcasts refresh intents. Work that needs a store
 * other than the account's current one first fetches that store, and the shared payMode and
 * selectedOrder fields tell the LOAD_STORE_WHAT branch what to do next.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MemberOrderActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.OrderDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.UnionpayActivity;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayConfig;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;
import app.bean.Order;
import app.bean.StoreBean;
import app.net.ApiResult;
import app.session.AccountManager2;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.order.http.OrderHttpInterface4;
import app.order.http.PayHttpInterface;
import app.order.http.StoreRequestHandler;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;
import callback.GoodsStockCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表的adapter
 */
public class OrderListAdapter extends BaseAdapter
{

	/**
	 * getCount returns this value, not orders.size(), so the caller must set it and keep it no
	 * larger than the list, since getView calls orders.get(position); setOrders and addOrders do
	 * not change it.
	 */
	public int count; // 需要显示的条数
	/**
	 * Receives the replies of every request this adapter starts; msg.what picks the branch and the
	 * Bundle key "result" carries the ApiResult.
	 */
	private Handler resultHandler;
	/**
	 * Message codes passed with each request so its reply reaches the matching case of
	 * resultHandler; they only need to differ from one another.
	 */
	private final int REFRESH_ORDER_WHAT = 100;
	private final int REFUND_WHAT = 101;
	private final int CANCEL_ORDER_WHAT = 102;
	private final int SUBMIT_ORDER_WHAT = 103;
	private final int WX_PAY_WHAT = 104;
	private final int REFUND_APPLY_WHAT = 105;
	private final int LOAD_STORE_WHAT = 106;
	private final int HIDE_LOADING_WHAT = 107;
	private final int ALIPAY_WHAT=108;
	/**
	 * Public and static because it goes to the caller's payHandler, not to resultHandler; the
	 * caller must handle it and read the raw payment result string from msg.obj.
	 */
	public static final int PAY_RESULT_WHAT = 109;
	private final int CONFIRM_RECEIPT_WHAT = 110;
	public List<Order> orders = null;
	public static View cachedView = null;
	public static int selectedIndex = -1;
	/**
	 * Pixel height of each order's goods list as computed by adjustListHeight, keyed by the Order
	 * object.
	 */
	public Hashtable<Order, Integer> heightCache = new Hashtable<Order, Integer>();
	private Context context = null;
	private OrderService orderService = null;
	/**
	 * Tells the LOAD_STORE_WHAT branch why the store was fetched: 1 opens order details, 2
	 * switches to that store, 3 shows the pay dialog. It is never reset, and a second tap before
	 * the reply arrives overwrites it.
	 */
	private int payMode = 0;
	/**
	 * Order that the pending store fetch belongs to; it is set together with payMode and read when
	 * the store reply arrives.
	 */
	private Order selectedOrder = null;
	public AlertDialog loadingDialog = null;
	/**
	 * Caller-owned handler that gets PAY_RESULT_WHAT messages from the payment threads.
	 */
	private Handler payHandler = null;
	private Order newOrder = null;
	/**
	 * Set to the order id when a payment option is tapped, then replaced by the server's
	 * out_trade_no when the WeChat or Alipay reply carries one; payWithAlipay signs with it.
	 */
	public String  outTradeNo;
	/**
	 * Filled from the tapped order before a payment request; payWithAlipay reads it, and the
	 * union-pay option passes whatever value the last payment tap left here.
	 */
	private String  productName;
	private String  totalFee;
	private AlertDialog payDialog;
	/**
	 * Created in the constructor; used for the app-installed and API-level checks and to send the
	 * payment request.
	 */
	private IWXAPI wxApi;
	private String storeId;
	static final int LIMIT = 1000;
	/**
	 * Keeps the most recent payment request object.
	 */
	private PayHttpInterface paymentTask;

	/**
	 * Shared loading overlay: shown before a request starts and hidden by the reply branches.
	 */
	private LinearLayout loadingView;//加载view

	/**
	 * The storeId given here is used for every service call and refresh broadcast, and it can
	 * differ from an order's own storeId. MemberOrderActivity.getInstance() must be non-null when
	 * the adapter is built, because its contentLayout becomes the loading view.
	 */
	public OrderListAdapter(Context context,
							Handler payHandler, String storeId) {
		this.context = context;
		orderService = new OrderService(context);
		this.payHandler = payHandler;
		loadingView =MemberOrderActivity.getInstance(). contentLayout;
		this.storeId = storeId;
		wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp("");
	}

	/**
	 * After these two lines the adapter holds the caller's own list object, so later addOrders
	 * calls add to that list; count and notifyDataSetChanged are left to the caller.
	 */
	public void setOrders(List<Order> orders)
	{
		this.orders = new ArrayList<Order>();
		this.orders = orders;
	}

	/**
	 * 设置添加新的订单
	 */
	public void setNewOrders(List<Order> orders, ViewGroup group)
	{
		this.orders = new ArrayList<Order>();
		this.orders = orders;
	}

	/**
	 * Requires a prior setOrders or setNewOrders call, otherwise orders is null; count is not
	 * raised here.
	 */
	public void addOrders(List<Order> orders) {
		this.orders.addAll(orders);
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return orders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Binds one row. Listeners are set again on every bind and capture this final order, so a
		// recycled row always acts on the order it currently shows.
		final Order order = orders.get(position);
		OrderViewHolder holder;
		// Inflates the row and looks up its views only when no recycled view is offered; the
		// holder kept in the tag saves later findViewById calls.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderlist_one_item, parent, false);
			convertView.setClickable(true);
			holder = new OrderViewHolder();
			holder.goodsList = (ListView) convertView
					.findViewById(R.id.orderlist_two);
			holder.goodsAdapter = new OrderGoodsAdapter(context);
			holder.goodsList.setAdapter(holder.goodsAdapter);
			holder.topDivider = convertView
					.findViewById(R.id.top_view);
			holder.orderIdText = (TextView) convertView
					.findViewById(R.id.orderId_tv);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.ordertime_md_tv);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.order_delete_ll);
			holder.stateTwoLayout = (LinearLayout) convertView
					.findViewById(R.id.order_statetwo_rl);
			holder.stateOneLayout = (LinearLayout) convertView
					.findViewById(R.id.order_stateone_rl);
			holder.qrImage = (ImageView) convertView
					.findViewById(R.id.order_qin_iv);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.order_state_tv);
			holder.resultText = (TextView) convertView
					.findViewById(R.id.order_result_tv);
			holder.submitText = (TextView) convertView
					.findViewById(R.id.order_tijiao_tv);
			holder.totalPriceText = (TextView) convertView
					.findViewById(R.id.order_allprice_tv);
			holder.countText = (TextView) convertView
					.findViewById(R.id.order_num_tv);
			holder.payTypeImage = (ImageView) convertView
					.findViewById(R.id.paytype_img);
			holder.couponsLine = convertView.findViewById(R.id.coupons_line);
			holder.couponsLayout = (RelativeLayout) convertView
					.findViewById(R.id.ordercoupons_rl);
			holder.couponsPriceText = (TextView) convertView
					.findViewById(R.id.coupons_price);
			holder.couponsNameText = (TextView) convertView
					.findViewById(R.id.coupons_name_tv);
			holder.closeStateText = (TextView) convertView
					.findViewById(R.id.order_closestate_tv);
			holder.balanceLayout = (RelativeLayout) convertView
					.findViewById(R.id.balance_rl);
			holder.balanceLine = convertView
					.findViewById(R.id.balance_view);
			holder.balancePayText = (TextView) convertView
					.findViewById(R.id.balance_paymoney_tv);
			holder.detailText = (TextView) convertView
					.findViewById(R.id.show_orderlist_detail);
			holder.buyerNameText = (TextView) convertView.findViewById(R.id.buyer_nick_name_tv);

			convertView.setTag(holder);

		} else
		{
			holder = (OrderViewHolder) convertView.getTag();
		}
		// Only the first row shows the top divider; recycled rows need it hidden again.
		if (position == 0) {
			holder.topDivider.setVisibility(View.VISIBLE);
		} else {
			holder.topDivider.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For an order from another store, the store is fetched first with payMode 1, and
				// the LOAD_STORE_WHAT branch then opens the details. For the current store, the
				// cached store info goes straight into the detail intent.
				if (order.storeId != AccountManager2.getInstance()
						.getStoreId()) {
					loadingView.setVisibility(View.VISIBLE);
					payMode = 1;
					selectedOrder = order;
					OrderHttpInterface4 api4 = new OrderHttpInterface4(context, resultHandler, LOAD_STORE_WHAT, "" + order.storeId);
					api4.requestStore("" + order.storeId);
				} else {
					StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
					Intent intent = CntUtils.newStoreIntent(order.storeId + "");
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("order_id", order.orderId);
					intent.putExtra("storebean", storeBean);
					context.startActivity(intent);
				}
			}
		});
		// With more than three goods, only indices 0 to 2 are bound and the hint shows the full
		// count. For example, 5 goods give a three-row list and the hint is formatted with 5.
		if (order.goodsList.size() > 3) {
			holder.detailText.setVisibility(View.VISIBLE);
			holder.detailText.setText(MessageFormat.format(context.getResources().getString(R.string.zjsp_kddjjrck), order.goodsList.size()));
			List orderList = new ArrayList<>();
			orderList.add(order.goodsList.get(0));//只显示前三个
			orderList.add(order.goodsList.get(1));
			orderList.add(order.goodsList.get(2));
			holder.goodsAdapter.setGoods(orderList);
		} else {
			holder.detailText.setVisibility(View.GONE);
			holder.goodsAdapter.setGoods(order.goodsList);
		}
		// Runs after setGoods, so the first computation for an order uses the number of goods just
		// bound (at most three).
		adjustListHeight(order, holder.goodsList);
		holder.orderIdText.setText("" + order.orderId);
		// createTime holds epoch seconds.
		String myTime = DateUtil.formatEpochSeconds((long) order.createTime,
				"yyyy-MM-dd HH:mm");
		holder.timeText.setText(myTime);
		// Delete is offered for states above 1 except 7. Later rules override this: state 5
		// refunds hide it, and state 6 sets it again from cancelNopay.
		if(order.orderState > 1){
			if (order.orderState == 7) {
				holder.deleteLayout.setVisibility(View.INVISIBLE);
			}else{
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}

		}else{
			holder.deleteLayout.setVisibility(View.INVISIBLE);
		}
		if (order.orderState == 5 && order.payIsFinish == -1 && order.payType > 0) {
			holder.deleteLayout.setVisibility(View.INVISIBLE);
		}
		// Buyer nickname is shown only when the last query code is "1".
		if (AccountManager2.getInstance().getLastQueryCode().equals("1")) {
			holder.buyerNameText.setVisibility(View.VISIBLE);
			holder.buyerNameText.setText("" + order.buyerNickName);
		} else {
			holder.buyerNameText.setVisibility(View.GONE);
		}
		String storeName = order.storeName;
		// Store name prefix, "name ] ", put before the state text; it stays empty when the order
		// has no store name.
		String shopNameTv = "";
		if(!StringUtils2.isEmptyOrNull(storeName)){
			shopNameTv += storeName+" ] ";
		}
		// State 0: the button later asks to confirm action 0, which closes the order and replies
		// on REFUND_WHAT.
		if (order.orderState == 0) {
			holder.stateOneLayout.setVisibility(View.VISIBLE);
			holder.stateTwoLayout.setVisibility(View.GONE);
			holder.resultText.setVisibility(View.GONE);
			holder.qrImage.setImageResource(R.drawable.order_sou);
			holder.stateText.setText(shopNameTv+context.getString(R.string.qddzzddmjjddqshddd));
			holder.submitText.setVisibility(View.VISIBLE);
			holder.submitText.setText(context.getString(R.string.woyaotuidan));

		} else if (order.orderState == 1) {
			holder.stateOneLayout.setVisibility(View.VISIBLE);
			holder.stateTwoLayout.setVisibility(View.GONE);
			holder.resultText.setVisibility(View.GONE);
			holder.qrImage.setImageResource(R.drawable.order_qin);
			holder.stateText.setText(shopNameTv+context.getString(R.string.qmjyjdzzzbfhdqshddd));
			holder.submitText.setVisibility(View.INVISIBLE);
		} else if(order.orderState == 2 || (order.orderState == 3 && order.closeReason.equals(context
				.getString(R.string.zhengchangguanbi)))){
			holder.stateOneLayout.setVisibility(View.VISIBLE);
			holder.stateTwoLayout.setVisibility(View.GONE);
			holder.resultText.setVisibility(View.VISIBLE);
			holder.qrImage.setImageResource(R.drawable.order_dolls_normal);
			holder.stateText.setText(shopNameTv+context.getString(R.string.qmjyjwcfh));
			holder.submitText.setVisibility(View.VISIBLE);
			holder.submitText.setText(context.getString(R.string.zaicixiadan));
		}else if(order.orderState == 7){
			holder.stateOneLayout.setVisibility(View.VISIBLE);
			holder.stateTwoLayout.setVisibility(View.GONE);
			holder.resultText.setVisibility(View.GONE);
			holder.qrImage.setImageResource(R.drawable.order_dolls_normal);
			holder.stateText.setText(shopNameTv+context.getString(R.string.qmjyjwcfh));
			holder.submitText.setVisibility(View.VISIBLE);
			holder.submitText.setText(context.getString(R.string.querenshouhuo));
		}  else if(order.orderState == 4 || (order.orderState == 3 && !order.closeReason.equals(context
				.getString(R.string.zhengchangguanbi))) || order.orderState == 5){
			holder.stateOneLayout.setVisibility(View.GONE);
			holder.stateTwoLayout.setVisibility(View.VISIBLE);
			holder.closeStateText.setText(shopNameTv+context.getString(R.string.qcddygb)+", "+context.getString(R.string.guanbiyuanyinm)+order.closeReason);
			holder.submitText.setVisibility(View.VISIBLE);
			if (order.orderState == 5 && order.payIsFinish == -1 && order.payType > 0) {
				holder.submitText.setText(context.getString(R.string.shenqingtuikuan));
			}else {
				holder.submitText.setText(context.getString(R.string.zaicixiadan));
			}
		}else if (order.orderState == 6) {//未完成付款
			holder.stateOneLayout.setVisibility(View.VISIBLE);
			holder.stateTwoLayout.setVisibility(View.GONE);
			holder.resultText.setVisibility(View.GONE);
			holder.qrImage.setImageResource(R.drawable.order_dolls_normal);
			// cancelNopay 1 shows the close reason, allows delete and hides the pay button;
			// otherwise the button opens payment.
			if (order.cancelNopay == 1) {
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.stateText.setText(shopNameTv + context.getString(R.string.qgddzwwczfdsjzwsdnddd) + "(" + order.closeReason +")");
				holder.submitText.setVisibility(View.INVISIBLE);
			}else {
				holder.deleteLayout.setVisibility(View.INVISIBLE);
				holder.stateText.setText(shopNameTv + context.getString(R.string.qgddzwwczfdsjzwsdnddd));
				holder.submitText.setVisibility(View.VISIBLE);
			}

			holder.submitText.setText(context.getString(R.string.woyaozhifu));
		}
		// Counts quantities over all goods, not only the three shown. The float sum allows
		// fractional quantities, shown to three places.
		float goodsCount = 0;
		for (int i = 0; i < order.goodsList.size(); i++) {
			goodsCount += order.goodsList.get(i).gouNum;
		}
		holder.countText.setText(MessageFormat.format(context.getString(R.string.gong_jianshangpin), StringUtils2.formatFloatThreePlaces(goodsCount)));
		holder.totalPriceText.setText(DecimalUtil.moneyToChinese(order.totalPrice));
		// Tap handling repeats the state split above. States outside 0 to 7 were not given a
		// button text above and do nothing here.
		holder.submitText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(order.orderState == 5 || order.orderState == 4 || order.orderState == 3 || order.orderState == 2){
					if (order.orderState == 5 && order.payIsFinish == -1 && order.payType > 0) {
						showConfirm(order,
								context.getString(R.string.qdsqtkw), 22);
					}else{
						showConfirm(order,
								context.getString(R.string.qdzcgmw), 23);
					}

				}else if(order.orderState == 0){
					showConfirm(order,
							context.getString(R.string.qdytdw), 0);
				}else if(order.orderState == 6){//未完成付款
					// The total is turned into cents and truncated, and the result is only
					// compared with zero. So any total under one cent, such as 0.004, counts as
					// free: it skips the dialog and sets pay type 0 directly.
					int price = (int)(order.totalPrice * 100.0);//总价*100,换算成分
					if (price == 0) {//总价为零元
						loadingView.setVisibility(View.VISIBLE);
						orderService.changePayType(storeId, order.orderId, 0,
								resultHandler, SUBMIT_ORDER_WHAT);
					}else{

						// Another store's order fetches that store with payMode 3, so the pay
						// dialog uses that store's payment flags; the current store's order uses
						// the cached store info.
						if (order.storeId != AccountManager2.getInstance()
								.getStoreId()) {
							loadingView.setVisibility(View.VISIBLE);
							payMode = 3;
							selectedOrder = order;
							OrderHttpInterface4 api4 = new OrderHttpInterface4(context, resultHandler, LOAD_STORE_WHAT, "" + order.storeId);
							api4.requestStore("" + order.storeId);
						} else {
							StoreBean storeBean =  AccountManager2.getInstance().getStoreInfo();
							showPayDialog(order, storeBean);
						}
					}
				}else if (order.orderState == 7) {
					loadingView.setVisibility(View.VISIBLE);
					OrderHttpInterface4 api4 = new OrderHttpInterface4(context, resultHandler, CONFIRM_RECEIPT_WHAT, "" + order.storeId);
					api4.requestReceiveOrder(order.orderId);//确认收货
				}
			}
		});

		holder.deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirm(order,
						context.getString(R.string.qdyscddwkschjwfhfk), 1);
			}
		});

		// payType 0 or 3 reaches the cash icon only when the first two branches fail. So payType 3
		// shows it only in state 6, since in other states it counts as online. In state 5, a
		// payIsFinish outside -1 to 2 leaves the recycled icon unchanged.
		if (order.payType > 0 && (order.orderState != 5 && order.orderState != 6)) {//在线支付
			holder.payTypeImage.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.order_pay));
		}else if (order.payType > 0 && order.orderState == 5) {//退款订单
			if (order.payIsFinish == -1) {
				holder.payTypeImage.setImageDrawable(context
						.getResources().getDrawable(
								R.drawable.ontuikuan));
			}else if(order.payIsFinish == 0){
				holder.payTypeImage.setImageDrawable(context
						.getResources().getDrawable(
								R.drawable.tuikuaning));
			}else if (order.payIsFinish == 1) {
				holder.payTypeImage.setImageDrawable(context
						.getResources().getDrawable(
								R.drawable.tuikuanover));
			}else if (order.payIsFinish == 2) {
				holder.payTypeImage.setImageDrawable(context
						.getResources().getDrawable(
								R.drawable.tuikuanerror));
			}
		}else if (order.payType ==0 || order.payType == 3) {//现金支付
			holder.payTypeImage.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.order_nopay));

		}else if (order.payType > 0 && order.orderState == 6){//未完成付款
			holder.payTypeImage.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.waitpay));
		}
		// gouType 1 fills the coupon texts, but both branches keep the coupon line and layout
		// GONE. The amount shown is the currency symbol after a minus sign, followed by
		// couponsExmoney plus platformCouponsMoney.
		if (order.gouType == 1) {//1表示用平台优惠券
			holder.couponsLine.setVisibility(View.GONE);
			holder.couponsLayout.setVisibility(View.GONE);
			holder.couponsNameText.setText(R.string.yhqdk);
			holder.couponsPriceText.setText("-"+AccountManager2
					.getInstance().getCurrencySymbol()
					+ (order.couponsExmoney + order.platformCouponsMoney));
		} else {
			holder.couponsLine.setVisibility(View.GONE);
			holder.couponsLayout.setVisibility(View.GONE);
		}
		if (order.balance >0 || order.platformBalance > 0) {
			holder.balanceLayout.setVisibility(View.GONE); //余额付款暂时不显示
			holder.balanceLine.setVisibility(View.GONE);
		} else {
			holder.balanceLayout.setVisibility(View.GONE);
			holder.balanceLine.setVisibility(View.GONE);
		}

		return convertView;
	}
	// 拼装订单信息并签名后调用支付宝支付
	private void payWithAlipay(String notifyUrl, String outTradeNo){
		// Builds the unsigned order string from the outTradeNo argument, the productName and
		// totalFee fields and notifyUrl. AlipayConfig's partner and keys must already be set, as
		// the ALIPAY_WHAT branch does just before calling this.
		String signInfo = AlipayConfig.buildOrderInfo(outTradeNo,
				productName, context.getString(R.string.xxgouwu), totalFee,notifyUrl);
		final String orderInfo = signInfo;
		String sign = AlipayConfig.sign(orderInfo);
		try {
			// 仅需要对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only the signature is URL-encoded. It is wrapped in quotes and the sign type is
		// appended, in the same key="value" form as the order string.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&" + AlipayConfig.getSignType();

		Runnable payRunnable = new Runnable() {

			// PayTask blocks until the user finishes paying, so it runs on its own thread. context
			// must be an Activity for the cast, and the result string goes to payHandler, not to
			// resultHandler.
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = PAY_RESULT_WHAT;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 *  按商品条数设置ListView的高度
	 */
	public void adjustListHeight(Order order, ListView listView) {
		// Height is 126 dp per row plus the dividers between rows. For example, at density 2 with
		// 3 rows and a 1 px divider: 252 × 3 + 1 × 2 = 758 px. Each row is assumed to have the
		// same fixed height.
		int totalHeight = 0;
		if (heightCache.contains(order))
			totalHeight = heightCache.get(order);
		else {
			ListAdapter listAdapter = listView.getAdapter();
			// Without an adapter the list keeps its current height and nothing is cached.
			if (listAdapter == null) {
				return;
			}
			totalHeight = SystemUtil.dpToPx(context, 126) * listAdapter.getCount();
			totalHeight += listView.getDividerHeight()
					* (listAdapter.getCount() - 1);
			heightCache.put(order, totalHeight);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Holds each row's views found once at inflate time, plus the row's own goods adapter.
	 */
	static class OrderViewHolder {
		View topDivider;
		ListView goodsList;
		TextView orderIdText;
		TextView timeText;
		LinearLayout deleteLayout;
		LinearLayout stateTwoLayout;
		LinearLayout stateOneLayout;
		ImageView qrImage;
		TextView stateText;
		TextView resultText;
		TextView submitText;
		TextView totalPriceText;
		TextView countText;
		ImageView payTypeImage;
		View couponsLine;
		RelativeLayout couponsLayout;
		TextView couponsPriceText;
		TextView couponsNameText;
		TextView closeStateText;
		RelativeLayout balanceLayout;
		View balanceLine;
		TextView balancePayText;
		TextView detailText;
		public boolean selected;
		OrderGoodsAdapter goodsAdapter;
		TextView buyerNameText;
		View detailLine;
	}

	/**
	 * 请求的回调
	 */
	{
		// The instance initializer runs before the constructor body, so this handler exists before
		// any request is sent. The no-argument Handler binds to the creating thread's looper, so
		// the adapter must be built on a looper thread such as the main thread.
		resultHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// HIDE_LOADING_WHAT arrives as an empty message, so its Bundle is empty and result
				// is null; only that branch may run with a null result.
				Bundle b = msg.getData();
				ApiResult result = (ApiResult) b.getSerializable("result");
				switch (msg.what) {
				case REFRESH_ORDER_WHAT:
					// When isok is 1, the returned order is parsed and stored locally, the refresh
					// and takeOrders broadcasts are sent with its id, and the overlay is hidden;
					// any other isok value changes nothing.
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();
						try {
							JSONObject dataJSONObject = vJSONObject
									.getJSONObject("datas");
							int isOk = dataJSONObject.getInt("isok");
							if (isOk == 1) {
								JSONObject orderObject = dataJSONObject
										.getJSONObject("mylist");
								newOrder = new Order(orderObject);
								List<Order> orders = new ArrayList<Order>();
								orders.add(newOrder);
								OrderDao2.getInstance().updateOrders(storeId, orders);
								Intent intent0 = CntUtils.newStoreIntent(storeId);
								intent0.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
								context.sendBroadcast(intent0);
								Intent intent = CntUtils.newStoreIntent(storeId);
								intent.setAction("action.takeOrders");
								intent.putExtra("OrderId", newOrder.orderId);
								context.sendBroadcast(intent);

								showMessage(context.getString(R.string.zcgmcgg));
								loadingView.setVisibility(View.GONE);
								Toast.makeText(context,
										R.string.fsddcg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadingView.setVisibility(View.GONE);
							Toast.makeText(context,
									R.string.bdczyc,
									Toast.LENGTH_SHORT).show();

						}
					} else {
						loadingView.setVisibility(View.GONE);
						Toast.makeText(context, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Reply to closing an order (action 0). The defaults -1, -2 and -1 stay if parsing
				// fails.
				case REFUND_WHAT:
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();
						int outerId = -1;
						int finishState = -2;
						int payType = -1;
						try {
							JSONObject dataJSONObject = vJSONObject
									.getJSONObject("datas");
							outerId = dataJSONObject
									.getInt("order_id");
							finishState = dataJSONObject.getInt("pay_isfinish");//0表示退款中 1 表示退款成功 -1表示退款关闭 2表示退款失败
							payType = dataJSONObject.getInt("pay_type");//1及以上表示在线支付
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							Intent intent = CntUtils.newStoreIntent(storeId);
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
							context.sendBroadcast(intent);
							// The store is fetched again after the change; no handler is passed,
							// so no reply comes back here.
							StoreRequestHandler shophandler = new StoreRequestHandler(
									context, null, 0, storeId);
							shophandler.getStore();
							String refund_msg = "";
							// finishState 0 gives the refund-in-progress text. -1 with online
							// payType gives the refund-failed text. -1 with payType 0 shows only a
							// dialog and leaves refund_msg empty. The default -2 matches no case
							// and shows no dialog, but returnOrders is still sent, with OrderId
							// -1.
							if (finishState == 0) {//退款中
								refund_msg = context.getString(R.string.sqtkcg);
								showMessage(context.getString(R.string.gxntdcgdtkcg));
							} else if (finishState == -1 && payType > 0) {
								refund_msg = context.getString(R.string.sqtksb);
								showMessage(context.getString(R.string.gxntdcgdtksbdwlfmdqshcs));
							} else if (finishState == -1 && payType == 0) {//退款关闭---但订单一开始是线下支付
								showMessage(context.getString(R.string.gxntdcg));
							}
							Intent intent1 = CntUtils.newStoreIntent(storeId);
							intent1.setAction("action.returnOrders");
							intent1.putExtra("OrderId", outerId);
							intent1.putExtra("refund_msg", refund_msg);
							context.sendBroadcast(intent1);
							loadingView.setVisibility(View.GONE);
							Toast.makeText(
									context,
									R.string.tuidanchenggong,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							loadingView.setVisibility(View.GONE);
							Toast.makeText(context,
									R.string.bdczyc,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						loadingView.setVisibility(View.GONE);
						Toast.makeText(context, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Reply to deleting an order (action 1): refreshes the list and fetches the store
				// again.
				case CANCEL_ORDER_WHAT:
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();
						try {
							Intent intent = CntUtils.newStoreIntent(storeId);
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
							context.sendBroadcast(intent);
							showMessage(context.getString(R.string.scddcgg));
							StoreRequestHandler shophandler = new StoreRequestHandler(
									context, null, 0, storeId);
							shophandler.getStore();
							loadingView.setVisibility(View.GONE);
							Toast.makeText(context,
									R.string.scddcg,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							loadingView.setVisibility(View.GONE);
							Toast.makeText(context,
									R.string.bdczyc,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						loadingView.setVisibility(View.GONE);
						Toast.makeText(context, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case WX_PAY_WHAT: {
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();
						try {
							JSONObject dataJSONObject = vJSONObject.getJSONObject("datas");

							// The server's trade number replaces the order id set before the
							// request.
							if(!dataJSONObject.isNull("out_trade_no")){
								outTradeNo = dataJSONObject
										.getString("out_trade_no");
							}
							// When is_navigate_to is "1", payment goes through a WeChat mini
							// program. It uses the appid, userName and path from the reply, with
							// the appid stored in XunXinApplication.cachedLanguage and pushReady
							// set. The return leaves the loading overlay visible.
							if (!dataJSONObject.isNull("is_navigate_to") && dataJSONObject.getString("is_navigate_to").equalsIgnoreCase("1")) {
								com.tencent.mm.opensdk.openapi.IWXAPI WXApi;
								WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
								XunXinApplication.cachedLanguage = dataJSONObject.getString("appid");
								WXApi = WXAPIFactory.createWXAPI(context, XunXinApplication.cachedLanguage, false);
								WXApi.registerApp(XunXinApplication.cachedLanguage);
								req.userName = dataJSONObject.getString("userName");
								// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
								req.path = dataJSONObject.getString("path");
								/**提交版本类型
								 * 填MiniProgramType_Release：正式版；
								 * MiniProgramType_Test：开发版；
								 * MiniProgramType_Preview：体验版
								 */
								req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
								// 拉起小程序功能
								WXApi.sendReq(req);
								XunXinApplication.pushReady = true;
								return;
							}
							// Normal app payment: every PayReq field comes from the reply, and a
							// missing key jumps to the catch, which shows a parse error and hides
							// the overlay.
							PayReq req = new PayReq();
							req.appId = dataJSONObject.getString("appid");
							req.partnerId = dataJSONObject
									.getString("partnerid");
							req.prepayId = dataJSONObject
									.getString("prepayid");
							req.nonceStr = dataJSONObject
									.getString("noncestr");
							req.timeStamp = dataJSONObject
									.getString("timestamp");
							req.packageValue = dataJSONObject
									.getString("package");
							req.sign = dataJSONObject.getString("sign");
							wxApi.sendReq(req);
							// No reply of its own comes back to this handler after sendReq, so the
							// overlay is hidden after 5 seconds by a delayed message.
							resultHandler.sendEmptyMessageDelayed(HIDE_LOADING_WHAT, 5000);
						} catch (Exception e) {
							Toast.makeText(context,
									R.string.jsonjxcw,
									Toast.LENGTH_SHORT).show();
							loadingView.setVisibility(View.GONE);
						}

					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						loadingView.setVisibility(View.GONE);
					}
				}
				break;
				case REFUND_APPLY_WHAT:
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();

						try {
							JSONObject dataJSONObject = vJSONObject.getJSONObject("datas");
							// Reply to a refund application (action 22). The new payIsFinish is
							// written to the local order table before the list refresh. The
							// broadcast and dialog below run even when parsing fails.
							int payIsFinsh = dataJSONObject.getInt("pay_isfinish");
							int orderId = dataJSONObject.getInt("order_id");
							//本地更新退款信息
							OrderDao2.getInstance().updatePayIsFinish(storeId, orderId, payIsFinsh);
							StoreRequestHandler shophandler = new StoreRequestHandler(
									context, null, 0, storeId);
							shophandler.getStore();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent intent = CntUtils.newStoreIntent(storeId);
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
						context.sendBroadcast(intent);
						showMessage(context.getString(R.string.sqtkcgg));
						loadingView.setVisibility(View.GONE);
					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						loadingView.setVisibility(View.GONE);
					}
					break;
				case LOAD_STORE_WHAT: {
					if (result.isSuccess()) {
						try {
							// Only the first element of the datas array is used as the store.
							JSONArray serviceArr = result.getJson()
									.getJSONArray("datas");
							StoreBean storeBean = new StoreBean(
									(JSONObject) serviceArr.get(0));
							if (payMode == 1) {
								Intent intent = CntUtils
										.newStoreIntent(selectedOrder.storeId+"");
								intent.setClass(context,
										OrderDetailActivity.class);
								intent.putExtra("order_id",
										selectedOrder.orderId);
								intent.putExtra("storebean", storeBean);
								context.startActivity(intent);
							} else if (payMode == 2) {
								AccountManager2.getInstance().saveStoreInfo(storeBean);
								UserSession.getInstance().setStoreId(
										storeBean.storeId + "");
								UserSession.getInstance().commit();
								openStore(storeBean.storeId + "");
							} else if (payMode == 3) {
								showPayDialog(selectedOrder, storeBean);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					// Hidden whatever the outcome, including a failed fetch, which then leaves
					// payMode's action undone.
					loadingView.setVisibility(View.GONE);
				}
				break;
				// Reply to changing the pay type to 0, sent for free orders and for the cash
				// option.
				case SUBMIT_ORDER_WHAT:
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();
						int orderId = -1;
						try {
							JSONObject dataJSONObject = vJSONObject
									.getJSONObject("datas");
							orderId = dataJSONObject.getInt("order_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							Intent intent = CntUtils.newStoreIntent(storeId);
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
							context.sendBroadcast(intent);
							showMessage(context.getString(R.string.tjddcgg));
							loadingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							loadingView.setVisibility(View.GONE);
							Toast.makeText(context,
									R.string.bdczyc,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						loadingView.setVisibility(View.GONE);
						Toast.makeText(context, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case HIDE_LOADING_WHAT:
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					break;
				case ALIPAY_WHAT:
					if (result.isSuccess()) {
						JSONObject vJSONObject = result.getJson();
						try {
							JSONObject dataJSONObject = vJSONObject
									.getJSONObject("datas");
							if(!dataJSONObject.isNull("out_trade_no")){
								outTradeNo = dataJSONObject
										.getString("out_trade_no");
							}

							// pay_info_type "1" means payInfo is a URL, opened with a VIEW intent.
							// Any other type passes payInfo to PayTask unchanged on its own
							// thread. A missing type or an empty payInfo falls through to signing
							// locally.
							if (!dataJSONObject.isNull("pay_info_type")) {
								String payInfoType = dataJSONObject.getString("pay_info_type");
								if (payInfoType.equalsIgnoreCase("1")) {
									String payInfo = dataJSONObject.getString("payInfo");
									if (!TextUtils.isEmpty(payInfo)) {
										XunXinApplication.pushReady = true;

										String url = "" + payInfo;
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(url);
										intent.setData(content_url);
										context.startActivity(intent);
										return;
									}
								} else {
									final String payInfo = dataJSONObject.getString("payInfo");
									if (!TextUtils.isEmpty(payInfo)) {
										Runnable payRunnable = new Runnable() {

											@Override
											public void run() {
												// 构造PayTask 对象
												PayTask alipay = new PayTask((Activity) context);
												// 调用支付接口，获取支付结果
												String result = alipay.pay(payInfo, true);
												Message msg = new Message();
												msg.what = PAY_RESULT_WHAT;
												msg.obj = result;
												payHandler.sendMessage(msg);
											}
										};
										// 必须异步调用
										Thread payThread = new Thread(payRunnable);
										payThread.start();
										return;
									}
								}
							}

							// Local signing: the partner, seller and key values come from the
							// reply and are stored statically in AlipayConfig before payWithAlipay
							// uses them.
							AlipayConfig.partner= dataJSONObject.getString("partner");
							AlipayConfig.sellerEmail = dataJSONObject.getString("seller_email");
							AlipayConfig.rsaPrivate = dataJSONObject.getString("rsa_private");
							AlipayConfig.alipayPublic = dataJSONObject.getString("alipay_public");
							String notifyUrl = dataJSONObject.getString("notify_url");
							payWithAlipay(notifyUrl, outTradeNo);

						} catch (Exception e) {
							// An exception whose text contains "qr.alipay" is handled by opening
							// payInfo through CommonUtil.openUrl. Other exceptions show their text
							// and hide the overlay, and the success paths leave the overlay
							// visible while payHandler waits for the result.
							if(e.toString().contains("qr.alipay")){
								try {
									JSONObject dataJSONObject = vJSONObject
											.getJSONObject("datas");
									CommonUtil.openUrl(context, dataJSONObject.getString("payInfo"));
									XunXinApplication.pushReady = true;
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

							}else {
								Toast.makeText(
										context,
										e.toString(),
										Toast.LENGTH_SHORT).show();
								loadingView.setVisibility(View.GONE);
							}
						}

					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						loadingView.setVisibility(View.GONE);
					}
					break;
				// Reply to confirming receipt for state 7 orders.
				case CONFIRM_RECEIPT_WHAT:
					if (result.isSuccess()) {
						Toast.makeText(context, context.getString(R.string.qrshczcg), Toast.LENGTH_SHORT).show();
						Intent intent = CntUtils.newStoreIntent(storeId);
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
						context.sendBroadcast(intent);
						loadingView.setVisibility(View.GONE);
					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						loadingView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}

		};

	}

	Handler uiHandler = new Handler();

	/**
	 * Switches the app to another store. It finishes every other activity, closes the database
	 * helper and executor, and records comeType 2 and the channel id. It then starts MainActivity
	 * for that store with gotoshop "1" and finishes this screen, so context must be an Activity.
	 */
	private void openStore(String storeId) {
		loadingView.setVisibility(View.GONE);
		XunXinApplication.getInstance().finishActivitiesExcept(context.getClass());// 关闭之前的页面
		DatabaseHelper.closeInstance();
		DbManager.getInstance().shutdownExecutor();
		UserSession.getInstance().put(
				"comeType", 2);
		UserSession.getInstance().put(
				"comeChannelId", AccountManager2.getInstance()
						.getChannelId());
		Intent intent = CntUtils.newStoreIntent(storeId);
		intent.putExtra("gotoshop", "1");
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * One-button dialog used to report the result of an action.
	 */
	private void showMessage(String msg) {
		final ConfirmDialog dialog = new ConfirmDialog(
				context, "", 1);
		dialog.setMessage(msg);
		dialog.setTitle("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.queding);
		dialog.show();
	}

	/**
	 * Runs the chosen action only after the user confirms: 23 buy again, 22 refund application, 0
	 * close order, 1 delete. The server calls use the adapter's storeId, not the order's.
	 */
	private void showConfirm(final Order order, String msg, final int action) {
		final ConfirmDialog dialog = new ConfirmDialog(
				context, "", 1);
		dialog.setMessage(msg);
		dialog.setTitle("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				loadingView.setVisibility(View.VISIBLE);
				if (action == 23) {
					ShopCartManager
							.getInstance()
							.buyAgain(order.orderId + "",//判断能不能重新下单
									order.storeId + "", new GoodsStockCallback() {
								@Override
								public void onResult(String result, int code) {
								// A "success" result saves version "-1" for the order store's
								// shopcart. For the current store, the cart is reset and the cart
								// tab opened. For another store, payMode 2 fetches that store and
								// switches to it in LOAD_STORE_WHAT. result must be non-null here.
								if (result.equalsIgnoreCase("success")) {
									VersionDao.getInstance().saveVersion("" + order.storeId,
											"shopcart", "-1");
									if (order.storeId == AccountManager2.getInstance().getStoreId()) {
										ShopCartManager.getInstance().reset();
										if (MainActivity.getInstance() !=null) {
											MainActivity.getInstance()
													.switchToCartTab();
										}
										loadingView.setVisibility(View.GONE);
									} else {
										payMode = 2;
										OrderHttpInterface4 api4 = new OrderHttpInterface4(context, resultHandler, LOAD_STORE_WHAT, "" + order.storeId);
										api4.requestStore("" + order.storeId);
									}
								} else {//不能重新下单
									loadingView.setVisibility(View.GONE);
								}
								}
							});
				} else if (action == 22) {

					orderService.refundOrder(storeId,
							order.orderId, order.payId, order.totalPrice,
							resultHandler, REFUND_APPLY_WHAT);
				} else if (action == 0) {// 退货

					orderService.closeOrder(storeId,
							order.orderId, context.getString(R.string.tuidan),
							resultHandler, REFUND_WHAT);
				} else if (action == 1) {// 删除订单

					orderService.deleteOrder(storeId,
							order.orderId, resultHandler, CANCEL_ORDER_WHAT);
				}
			}



		}, R.string.queding);
		// Cancel only closes the dialog; no request is sent and the overlay stays hidden.
		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
	}

	private void showPayDialog(final Order order, final StoreBean storeBean){
		final ContextThemeWrapper styledContext = new ContextThemeWrapper(context,
				R.style.AppBaseTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.payitem, null);
		// Each flag at 0 hides its option. The cash fallback below uses != 1, so for example cash
		// 0 with wxPay 2 shows both the WeChat option and cash.
		int wxPay = storeBean.wxPay;// 是否支持微信支付
		int cash = storeBean.cashPay;// 是否支持线下
		int unionPay = storeBean.unionPay;// 是否支持银联
		int alipay = storeBean.alipay;// 是否支持支付宝
		TextView sendAddress = (TextView)view.findViewById(R.id.send_address);
		RelativeLayout unionLayout = (RelativeLayout)view.findViewById(R.id.unionpay);
		RelativeLayout cashLayout= (RelativeLayout)view.findViewById(R.id.cashpay);
		RelativeLayout alipayLayout= (RelativeLayout)view.findViewById(R.id.alipay);
		RelativeLayout wxPayLayout= (RelativeLayout)view.findViewById(R.id.wxpay);
		TextView tishi = (TextView) view.findViewById(R.id.tishi);
		sendAddress.setText(context.getString(R.string.shouhuodizhi)+":"+order.address);
		// The hint is hidden when no online method is enabled.
		if (wxPay == 0 && unionPay == 0&&alipay == 0) {
			tishi.setVisibility(View.GONE);
		}
		if (cash == 0) {
			cashLayout.setVisibility(View.GONE);
		}
		if (alipay == 0) {
			alipayLayout.setVisibility(View.GONE);
		}
		if (wxPay == 0) {
			wxPayLayout.setVisibility(View.GONE);
		}
		if (unionPay == 0) {
			unionLayout.setVisibility(View.GONE);
		}
		if (cash == 0 && wxPay != 1 && unionPay != 1&&alipay != 1) {//三种在线支付都没配置时仍显示线下支付
			cashLayout.setVisibility(View.VISIBLE);
		}
		// Kept in a field so each option's click handler can dismiss it.
		payDialog = new AlertDialog.Builder(styledContext).setView(view).show();
		cashLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				loadingView.setVisibility(View.VISIBLE);
				// Cash sets pay type 0 on the server and replies on SUBMIT_ORDER_WHAT.
				orderService.changePayType(storeId, order.orderId, 0,//货到付款---支付方式为0
						resultHandler, SUBMIT_ORDER_WHAT);

			}
		});
		alipayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				loadingView.setVisibility(View.VISIBLE);
				// The order id, store name and total are saved in fields, which the ALIPAY_WHAT
				// reply and payWithAlipay read later.
				outTradeNo = String.valueOf(order.orderId);
				productName = order.storeName;
				totalFee = String.valueOf(order.totalPrice);
				paymentTask = new PayHttpInterface(context, resultHandler, ALIPAY_WHAT, storeId);
				paymentTask.aliPay(productName, outTradeNo, totalFee, context.getString(R.string.xxgouwu), outTradeNo, 0, String.valueOf(order.orderPv));
			}
		});
		wxPayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				// The install and API-level checks run before the overlay is shown, so a failed
				// check leaves it hidden.
				if (!wxApi.isWXAppInstalled()) {
					Toast.makeText(context,
							R.string.nhmyazwxzbzcwxzf,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
					Toast.makeText(context,
							R.string.nazdwxbbbzcdqxzqtzffshsjwxg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				loadingView.setVisibility(View.VISIBLE);
				// Set statically before the request so the WeChat entry screen can read which
				// payment flow started it.
				WXPayEntryActivity.payType = 2;
				//在线支付
				outTradeNo = String.valueOf(order.orderId);
				productName = order.storeName;
				totalFee = String.valueOf(order.totalPrice);

				paymentTask = new PayHttpInterface(context, resultHandler, WX_PAY_WHAT, storeId);
				paymentTask.wxPay(productName, outTradeNo, totalFee, context.getString(R.string.xxgouwu), outTradeNo, 0);
			}

		});

		unionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				// Union pay sends no request here; UnionpayActivity gets the order id, total,
				// comeTag 2, the store and the productName field.
				Intent intent = new Intent();
				intent.putExtra("out_trade_no", String.valueOf(order.orderId));
				intent.putExtra("product_name", productName);
				intent.putExtra("comeTag", 2);
				intent.putExtra("total_fee", String.valueOf(order.totalPrice));
				intent.setClass(context,
						UnionpayActivity.class);
				intent.putExtra("storebean", storeBean);
				context.startActivity(intent);
			}
		});
	}
}
