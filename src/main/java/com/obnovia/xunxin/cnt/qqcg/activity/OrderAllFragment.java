/*
 * Shows one store's orders of every state, page by page, from the local order store, and follows
 * payments started from the list through to server confirmation. An OrderAllLoadTask reads the
 * page numbered by currentPage in the background, merges it into allOrders, and hands that list to
 * the adapter. The broadcast receiver restarts that load at page 1 when a refresh or sync-finished
 * action arrives. Payment outcomes reach the handler as messages, or the receiver as a broadcast;
 * the server is then polled for adapter.outTradeNo until confirmed or a time window closes. On
 * confirmation the order is marked paid, active sellers are messaged and refreshOrders is
 * broadcast. initViews must run before initList, which uses the lists, adapter and list view it
 * creates.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.Order;
import app.bean.SellerBean;
import app.net.ApiResult;
import app.order.http.OrderHttpInterface4;
import app.order.http.PayHttpInterface;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.session.AccountManager2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.OrderListAdapter;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint's check against non-default fragment constructors is suppressed because storeId comes in
 * through the constructor, which also keeps it in the arguments: the fragment manager recreates the
 * fragment through the no-argument constructor, and onCreate reads the id back. That id scopes
 * every query, payment call and broadcast made here.
 */
@SuppressLint("ValidFragment")
public class OrderAllFragment extends Fragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener {
	private View rootView;
	/**
	 * Rows per page, used both for the query and to decide whether a page came back full.
	 */
	private static int pageSize = 10;// 分页的长度
	/**
	 * Next page to load. Being static, it is shared by every instance of this class. It is reset
	 * to 1 on first load and on reload broadcasts, and advanced only when a page returns rows.
	 */
	private static int currentPage = 1;
	private String tag = "OrderAllFragment";
	private SwipeRefreshLayout refreshLayout;
	private XListView listView;
	private OrderListAdapter adapter;
	private OrderDao2 orderService;
	private OrderService serviceClient;
	private IntentFilter actionFilter;
	private final int msgStart = 1;
	private final int msgRefreshList = 2;
	private final int msgCheck = 4;
	private final int msgRetry = 5;
	/**
	 * Reply codes handed to the HTTP helpers: msgPayStatus for PayHttpInterface.queryPay and
	 * msgPayResult for requestCheckPayState.
	 */
	private final int msgPayStatus = 11;
	private final int msgPayResult = 15;
	/**
	 * The adapter keeps showing this same list object, because the load task clears and refills it
	 * rather than replacing it.
	 */
	private List<Order> allOrders = null;
	private List<Order> pendingOrders = null;
	private LinearLayout emptyLayout;
	private LinearLayout emptyView;
	private String storeId = "";
	private PayHttpInterface payTask;
	private OrderAllLoadTask loadTask;
	/**
	 * Set when the payment client reports success; both retry windows below are measured from it.
	 */
	private long lastPayTime = 0;// 上次的支付时间
	
	public OrderAllFragment() {
	}

	public OrderAllFragment(String storeId) {
		this.storeId = storeId;
		Bundle args = new Bundle();
		args.putString("storeId", storeId);
		setArguments(args);
	}

	/**
	 * Elapsed minutes are truncated by integer division: 4 min 59 s gives 4 and sends another
	 * check, while 5 min gives 5 and ends with a toast. Each msgPayResult reply that is not a
	 * confirmed payment comes back here, so checks repeat one after another until paid or the
	 * window closes.
	 */
	private void queryPayResult(){
		int duration = (int)((System.currentTimeMillis() - lastPayTime) / (1000 * 60));
		if(duration < 5){// 最多查询5分钟内的交易
			OrderHttpInterface4 httpTask = new OrderHttpInterface4(getActivity(), handler, msgPayResult, storeId);
			httpTask.requestCheckPayState(storeId, adapter.outTradeNo);
		}else{
			Toast.makeText(getActivity(), R.string.zhifushibai, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each helper that receives this handler posts its result under the code it was given. That
	 * code picks the branch below.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgRefreshList: {
				// Re-applies updateList's page cap to the orders already loaded.
				updateList(currentPage, allOrders, msgRefreshList);
				break;
			}
			// msg.obj is the raw result string from the payment client. Only its result status is
			// used.
			case 109:{
				AlipayResult payResult = new AlipayResult((String) msg.obj);
	            // 判断resultStatus 为9000则代表支付成功
	            String resultStatus = payResult.getResultStatus();
	            if (TextUtils.equals(resultStatus, "9000")) {
	            	// The content layout of MemberOrderActivity stays visible while the server is
	            	// asked for the status of adapter.outTradeNo. lastPayTime opens the 4-second
	            	// retry window checked in msgPayStatus.
	            	MemberOrderActivity.getInstance().contentLayout.setVisibility(View.VISIBLE);
	            	lastPayTime = System.currentTimeMillis();
	            	payTask = new PayHttpInterface(getActivity(), handler, msgPayStatus, storeId);
	            	payTask.queryPay(adapter.outTradeNo);
	            }else{
	            	MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
	            	// Status 8000 gets its own message; every other non-success status gets the
	            	// generic failure message.
	            	if (TextUtils.equals(resultStatus, "8000")) {
	            		showMessageDialog(getActivity().getString(R.string.zfjgqrz));
	            	}else{
		            	showMessageDialog(getActivity().getString(R.string.zhifushibai));
	            	}
	            }
				break;
			}
			case msgPayStatus:{
				// The helper puts its ApiResult in the message data under "result".
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					/*获取网络响应的数据进行解析*/
					JSONObject json = result.getJson();
					try{
						// A missing datas or transaction_id, or an outTradeNo that is not an
						// integer, throws here. Control then goes to the catch, which shows a
						// parse-error toast.
						String transactionId = json.getJSONObject("datas").getString("transaction_id");
						// The order is updated before sendPaidOrderMessage, which reads the same
						// order back from OrderDao2. The refreshOrders broadcast after it also
						// reaches this fragment's own receiver, reloading page 1.
						OrderDao2.getInstance().updateOrderPay(storeId, Integer.valueOf(adapter.outTradeNo), 0, transactionId);
						sendPaidOrderMessage(Integer.valueOf(adapter.outTradeNo));
						Intent intent = CntUtils.newStoreIntent(storeId);
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
						getActivity().sendBroadcast(intent);// 广播订单刷新事件
						showMessageDialog(getActivity().getString(R.string.zfcgdddytj));
						MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
					}catch (Exception e) {
						Toast.makeText(getActivity(), R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
						MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
					}
				}else if ((int) ((System.currentTimeMillis() - lastPayTime) / 4000L) < 1) {
					// 4秒内再查询一次
					payTask = new PayHttpInterface(getActivity(), handler, msgPayStatus, storeId);
					payTask.queryPay(adapter.outTradeNo);
				}else{
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
					MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
				}
				break;
			}
			// paysuccess and pay_id keep their defaults, 0 and "", when the key is absent or JSON
			// null, because isNull is true in both cases.
			case msgPayResult:{
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					/*获取网络响应的数据进行解析*/
					JSONObject json = result.getJson();
					try{
						JSONObject jo = json.getJSONObject("datas");
						String verifyId = "";
						int paysuccess = 0;
						if(!jo.isNull("paysuccess")){
							paysuccess = jo.getInt("paysuccess");
						}
						if(!jo.isNull("pay_id")){
							verifyId = jo.getString("pay_id");
						}
						// Only paysuccess 1 counts as paid. Any other value, like a failed
						// request, goes back to queryPayResult and so retries within the 5-minute
						// window.
						if(paysuccess == 1){
							OrderDao2.getInstance().updateOrderPay(storeId, Integer.valueOf(adapter.outTradeNo), 0, verifyId);
							sendPaidOrderMessage(Integer.valueOf(adapter.outTradeNo));
							Intent intent = CntUtils.newStoreIntent(storeId);
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
							getActivity().sendBroadcast(intent);// 广播订单刷新事件
							showMessageDialog(getActivity().getString(R.string.zfcgdddytj));
							MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
						}else{
							queryPayResult();
						}
					}catch (Exception e) {
						Toast.makeText(getActivity(), R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
						MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
					}
				}else{
					queryPayResult();
				}
				break;
			}
			}

		}
	};
	
	/**
	 * The action checks are independent ifs, not else-ifs. Each one compares against the action
	 * the intent carries.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders")) {
				// currentPage must be reset before the task is built, because the task captures
				// the page when constructed. cancel(false) lets a running query finish, but
				// AsyncTask then skips its onPostExecute, so stale rows are not merged.
				currentPage = 1;
				if (loadTask != null) loadTask.cancel(false);
				loadTask = new OrderAllLoadTask();
				loadTask.execute(new Integer[] { 1 });
			}

			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart")) {
				refreshLayout.setRefreshing(true);
			}

			// Ends the refresh spinner, then reloads page 1 the same way refreshOrders does.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData")) {
				refreshLayout.setRefreshing(false);
				currentPage = 1;
				if (loadTask != null) loadTask.cancel(false);
				loadTask = new OrderAllLoadTask();
				loadTask.execute(new Integer[] { 1 });
			}
			if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay2")){
				// A missing errCode reads as -1 and falls into the failure branch.
				int errCode = intent.getIntExtra("errCode", -1);
		        if(errCode == -2){//取消了支付
		        	showMessageDialog(context.getString(R.string.nyqxzfdsjzwsdndddg));
		        	MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
		        }else{
		        	if(errCode == 0){//支付成功
		        		// Success starts the same status polling as handler case 109.
		        		lastPayTime = System.currentTimeMillis();
		            	payTask = new PayHttpInterface(getActivity(), handler, msgPayStatus, storeId);
		            	payTask.queryPay(adapter.outTradeNo);
		        	}else{
	        		 	MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
		        		showMessageDialog(context.getString(R.string.zhifushibai));
		        	}
		        }
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the id the constructor stored. It stays "" when no id was ever given.
		if (getArguments() != null) {
			storeId = getArguments().getString("storeId", "");
		}
	}

	private void initViews() {
		this.allOrders = new ArrayList<Order>();
		this.pendingOrders = new ArrayList<Order>();
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
		refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
		// The spinner stays on until the first load task reaches onPostExecute.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(this);
		this.orderService = OrderDao2.getInstance();
		// The adapter receives this fragment's handler and can post messages, such as case 109,
		// back to it.
		this.adapter = new OrderListAdapter(getActivity(), handler, storeId);
		this.adapter.setOrders(allOrders);
		this.listView = (XListView) rootView.findViewById(R.id.orderlist_one);
		this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ly);
		ImageView default_img = (ImageView) rootView.findViewById(R.id.default_img);
		default_img.setBackgroundResource(R.drawable.default_activity_dingdan);
		TextView default_text = (TextView) rootView.findViewById(R.id.default_text);
		default_text.setText(R.string.nhmyxgdd);
		TextView to_home_bt = (TextView) rootView.findViewById(R.id.to_home_bt);
		to_home_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XunXinApplication.getInstance().refreshMainScreen();
			}
		});
		this.emptyView = (LinearLayout)rootView.findViewById(R.id.ll_empty);
		this.emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MainActivity when hosted in it, otherwise MainBaseStoreActivity.
				if (getActivity() instanceof MainActivity) {
					startActivity(new Intent(getActivity(), MainActivity.class));
				} else {
					startActivity(new Intent(getActivity(), MainBaseStoreActivity.class));
				}
			}
		});
		serviceClient = new OrderService(getActivity());
		actionFilter = new IntentFilter();
		actionFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
		actionFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart");
		actionFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
		actionFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay2");
		// Registered on the activity, which is why onDestroy unregisters through getActivity().
		// Not-exported registration still receives the refreshOrders broadcasts this app sends.
		ContextCompat.registerReceiver(getActivity(), refreshReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void initList() {
		Log.d(tag, allOrders.size() + "");
		listView.setAdapter(this.adapter);
		listView.setXListViewListener(this);
		// Page 1 is set before the task captures it. The argument 0 only lands in requestType.
		currentPage = 1;
		loadTask = new OrderAllLoadTask();
		loadTask.execute(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its setup are built once per fragment instance and reused when the view is
		// recreated. onDestroyView detaches it from its old parent so it can be attached again.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.orderone_fragment_layout, null);
			initViews();
			initList();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
		// Drops queued messages of the handled codes so no result is processed after the fragment
		// is destroyed.
		handler.removeMessages(msgPayStatus);
		handler.removeMessages(msgPayResult);
		handler.removeMessages(109);
		handler.removeMessages(msgRefreshList);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// The sync is keyed by the account's store id from AccountManager2, not this
			// fragment's storeId. The list is reloaded only when a broadcast arrives.
			// finishRefresh runs at once, with or without network.
			XunXinApplication.runSyncAction(String.valueOf(AccountManager2.getInstance().getStoreId()), 1);
		}
		finishRefresh();
	}

	@Override
	public void onLoadMore() {
		// A request made while a load is still pending or running is dropped. The new task loads
		// currentPage, which the last onPostExecute advanced.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new OrderAllLoadTask();
			loadTask.execute(1);
		}
		finishRefresh();
	}
	
	/**
	 * Tells each active seller of the order's store that orderid has been paid. A single
	 * ChatMessage is reused: its receiver and a fresh UUID message id are overwritten for each
	 * seller whose allowOrder is 1. Nothing is sent without a connection, and send errors are only
	 * logged so payment handling carries on.
	 */
	private void sendPaidOrderMessage(int orderid) {
		Order order = OrderDao2.getInstance().getOrder(storeId, orderid);
		// The sellers are looked up by the store id held on the order record.
		List<SellerBean> seller = SellerDao.getInstance().listActiveSellers(String.valueOf(order.storeId));

		ChatMessage msg = new ChatMessage();
		String body = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm")
				+ getActivity().getString(R.string.mjytjxddddqkqddlck) + orderid;
		com.obnovia.srv.cntim.extension.Order order1 = new com.obnovia.srv.cntim.extension.Order();
		order1.setOrderDesc(body);
		order1.setOrderId(orderid);
		order1.setOrderReason(order.closeReason);
		order1.setOrderState(order.orderState);
		msg.setExternalData(order1.toString());
		msg.setText(getActivity().getString(R.string.zdingdanz));
		msg.setType(6);
		msg.setDirection(1);
		msg.setTimestamp(System.currentTimeMillis());
		msg.setDirection(1);
		msg.setStoreId(String.valueOf(order.storeId));
		msg.setStoreName(order.storeName);
		// A null user id concatenates to the string "null", which the check below treats like an
		// empty id and replaces with the user name.
		String sessionid = "" + UserSession.getInstance().getUserId();
		if (StringUtils2.isEmptyOrNull(sessionid) || sessionid.equals("null")) {
			sessionid = UserSession.getInstance().getUserName();
		}
		msg.setSenderName(sessionid);
		msg.setSenderType(MsgExtension.SenderType.buyer);

		try {
			// Without an IM service nothing is sent. Any exception from a send is caught once for
			// the whole loop, so sellers after the failing one are skipped.
			if (XunXinApplication.getInstance().getImService() != null) {
				for (int i = 0; i < seller.size(); i++) {
					SellerBean sb = seller.get(i);
					if (sb.allowOrder == 1) {
						msg.setTo("" + sb.sellerId);
						msg.setId(CommonUtil.generateUuid());
						XunXinApplication.getInstance().sendMessage(msg);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishRefresh() {
		// Clears both the pull-down and load-more states on the list view and stamps the current
		// time as its refresh time.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd  hh:mm:ss");
		Date nowDate = new Date(System.currentTimeMillis());
		listView.setRefreshTime(dateFormat.format(nowDate));
	}

	/**
	 * Caps the visible rows at the pages loaded, (currentPage - 1) * pageSize, as currentPage is the
	 * next page to fetch. With currentPage 3, pageSize 10 and 20 orders, 20 rows show and load-more
	 * stays on, as page 3 may hold more; with 15 orders, or none, it is turned off. msgStart also
	 * rebinds the orders first.
	 */
	private void updateList(int type, List<Order> orders, int msgType) {
		if (msgType == msgStart) {
			this.adapter.setNewOrders(orders, listView);
			if (orders.isEmpty() || (currentPage - 1) * pageSize > orders.size()) {
				this.adapter.count = orders.size();
				listView.setPullLoadEnable(false);
			} else {
				this.adapter.count = (currentPage - 1) * pageSize;
				listView.setPullLoadEnable(true);
			}
		} else {
			if (orders.isEmpty() || (currentPage - 1) * pageSize > orders.size()) {
				this.adapter.count = orders.size();
				listView.setPullLoadEnable(false);
			} else {
				this.adapter.count = (currentPage - 1) * pageSize;
				listView.setPullLoadEnable(true);
			}
		}

		// With currentPage 3 and 15 orders, 20 exceeds 15, so count becomes 15 but no change is
		// notified.
		if (((currentPage - 1) * pageSize) <= orders.size()) {
			this.adapter.notifyDataSetChanged();
		}
	}

	public class OrderAllLoadTask extends AsyncTask<Integer, Integer, List<Order>> {
		/**
		 * Captured once at construction, so resetting currentPage later does not change the page
		 * this task loads.
		 */
		private final int page = currentPage;
		private Integer requestType;

		@Override
		protected List<Order> doInBackground(Integer... arg0) {
			// The execute argument is only stored; the query depends on page alone.
			requestType = arg0[0];
			// State -1 is passed as the filter for this list; the query runs off the main thread.
			return orderService.getOrdersPage(storeId, -1, page, pageSize);
		}

		@Override
		protected void onPreExecute() {
			refreshLayout.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			super.onPostExecute(result);
			// An empty page leaves currentPage unchanged, so the next load asks for the same page
			// again. Page 1 replaces the list, even when empty; later pages append to it. A full
			// page turns load-more on, as the next page may hold more; a shorter one turns it off.
			refreshLayout.setRefreshing(false);
			if (page == 1) {
				allOrders.clear();
			}
			if (result.size() > 0) {
				allOrders.addAll(result);
				currentPage = page + 1;
			}
			adapter.setOrders(allOrders);
			// count is set to every loaded row, so after a load nothing is held back by
			// updateList's page cap.
			adapter.count = allOrders.size();
			adapter.notifyDataSetChanged();

			if (result.size() == 0 || result == null) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(result.size() == pageSize);
			}
			Utils.emptyShow(emptyLayout,emptyView, allOrders.size());
		}
	}
	
	/**
	 * A one-button dialog whose only action is to dismiss itself.
	 */
	protected void showMessageDialog(String msg) {
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), tag, 1);
		dialog.setMessage(msg);
		dialog.setConfirmButton(new ConfirmDialog.OnButtonClickListener() {
			
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.queding);
		dialog.show();
	}
}
