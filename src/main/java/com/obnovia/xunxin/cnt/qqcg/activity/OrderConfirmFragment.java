/*
 * Shows one store's orders in state 6, page by page, from the local order store, using the same
 * paging scheme as the all-orders list but with no payment handling. An OrderConfirmLoadTask reads
 * the page numbered by currentPage, merges it into allOrders and hands the list to the adapter.
 * The broadcast receiver reloads from page 1 on refresh or sync-finished actions. It also shows
 * the refresh layout when a sync starts and hides it when one ends. storeId survives recreation
 * through saved instance state rather than fragment arguments. initViews must run before initList,
 * which uses the lists, adapter and list view it creates.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.Order;

import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.OrderListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.XListView;

import app.store.dao.OrderDao2;
import app.session.AccountManager2;
import app.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderConfirmFragment extends Fragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener {
	private View rootView;
	private static int pageSize = 10;// 分页的长度
	/**
	 * Next page to load, static and so shared by every instance of this class. It is separate from
	 * the all-orders counter.
	 */
	private static int currentPage = 1;
	private String tag = "OrderConfirmFragment";
	private XListView listView;
	private OrderListAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private IntentFilter actionFilter;
	private OrderDao2 orderService;
	private OrderService serviceClient;
	private final int msgStart = 1;
	private final int msgRefreshList = 2;
	private final int msgCheck = 4;
	private final int msgRetry = 5;
	private List<Order> allOrders = null;
	private List<Order> pendingOrders = null;
	private Handler handler;
	private LinearLayout emptyLayout;
	private LinearLayout emptyView;
	private String storeId = "";
	private OrderConfirmLoadTask loadTask;
	
	public OrderConfirmFragment() {
		// Routing through the one-argument constructor guarantees the handler is built. A
		// recreated instance starts with "" and gets its id back in onCreate.
		this("");
	}

	public OrderConfirmFragment(String storeId) {
		// Built in the constructor so it already exists when initViews hands it to the adapter. It
		// acts only on msgRefreshList.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == msgRefreshList) {
					updateList(currentPage, allOrders, msgRefreshList);
				}
			}
		};
		this.storeId = storeId;
	}

	private void setupLongClickListener() {
		// Returning false leaves the long click unconsumed.
		rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.v("", "");
				return false;
			}
		});
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders")) {
				// The page is reset before the new task captures it. cancel(false) makes AsyncTask
				// skip the old task's onPostExecute.
				currentPage = 1;
				if (loadTask != null) loadTask.cancel(false);
				loadTask = new OrderConfirmLoadTask();
				loadTask.execute(0);
			}

			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart")) { // 显示SwipeRefreshLayout布局				
				refreshLayout.setRefreshing(true);
				// The refresh layout is made visible on sync start and set to GONE when the sync
				// ends.
				refreshLayout.setVisibility(View.VISIBLE);
			}

			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData")) { // 隐藏SwipeRefreshLayout布局和刷新动画 更新列表数据 
				refreshLayout.setRefreshing(false);
				refreshLayout.setVisibility(View.GONE);
				currentPage = 1;
				if (loadTask != null) loadTask.cancel(false);
				loadTask = new OrderConfirmLoadTask();
				loadTask.execute(0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, so the constructor's value stays. A restored
		// bundle without the key also keeps the current value.
		if (savedInstanceState != null) {
			storeId = savedInstanceState.getString("storeId", storeId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id so a recreated instance, built through the no-argument constructor, can
		// recover it in onCreate.
		outState.putString("storeId", storeId);
	}

	private void initViews() {
		this.allOrders = new ArrayList<Order>();
		this.pendingOrders = new ArrayList<Order>();
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
		refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(this);
		this.orderService = OrderDao2.getInstance();
		// Unlike the all-orders list, the adapter gets no list here until the first load calls
		// setOrders.
		this.adapter = new OrderListAdapter(getActivity(), handler, storeId);
		this.listView = (XListView) rootView.findViewById(R.id.orderlist_one);
		this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ly);
		ImageView default_img = (ImageView) rootView.findViewById(R.id.default_img);
		default_img.setBackgroundResource(R.drawable.default_daixiadan);
		TextView default_text = (TextView) rootView.findViewById(R.id.default_text);
		default_text.setText(R.string.nhmydfkdd);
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
		// Only the three list actions are registered, as this list handles no payment broadcasts.
		ContextCompat.registerReceiver(getActivity(), refreshReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void initList() {
		Log.d(tag, allOrders.size() + "");
		listView.setAdapter(this.adapter);
		listView.setXListViewListener(this);
		listView.setFocusable(false);
		currentPage = 1;
		loadTask = new OrderConfirmLoadTask();
		loadTask.execute(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// The view and its setup are built once per fragment instance and reused when the view
			// is recreated. onDestroyView detaches it from its old parent.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.orderone_fragment_layout, null);
			initViews();
			initList();
			setupLongClickListener();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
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
			// The sync uses the account's store id from AccountManager2. The list is reloaded only
			// when a broadcast arrives. finishRefresh runs at once regardless.
			XunXinApplication.runSyncAction(String.valueOf(AccountManager2.getInstance().getStoreId()), 1);
		}
		finishRefresh();
	}

	@Override
	public void onLoadMore() {
		// A request made while a load is still pending or running is dropped. The new task loads
		// currentPage as advanced by the last onPostExecute.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new OrderConfirmLoadTask();
			loadTask.execute(0);
		}
		finishRefresh();
	}

	public void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd  hh:mm:ss");
		Date nowDate = new Date(System.currentTimeMillis());
		listView.setRefreshTime(dateFormat.format(nowDate));
	}

	/**
	 * Shows at most the pages loaded, (currentPage - 1) * pageSize rows, as currentPage is the next
	 * page to fetch. For example, page 3 with 20 orders shows all 20 and keeps load-more on, as page
	 * 3 may hold more; 15 orders, or none, turn it off.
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

		// With currentPage 3 and 15 orders, count becomes 15 but no change is notified, because 20
		// exceeds 15.
		if (((currentPage - 1) * pageSize) <= orders.size()) {
			this.adapter.notifyDataSetChanged();
		}
	}

	public class OrderConfirmLoadTask extends AsyncTask<Integer, Integer, List<Order>> {
		/**
		 * Captured when the task is constructed, so later changes to currentPage do not affect
		 * this load.
		 */
		private final int page = currentPage;

		@Override
		protected List<Order> doInBackground(Integer... arg0) {
			// State 6 is passed as the filter, so only those orders are listed. The query runs off
			// the main thread.
			return orderService.getOrdersPage(storeId, 6, page, pageSize);
		}

		@Override
		protected void onPreExecute() {
			refreshLayout.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			super.onPostExecute(result);
			// An empty page leaves currentPage unchanged, so the same page is requested next time.
			// Page 1 replaces the list; later pages append to it. A full page turns load-more on,
			// as the next page may hold more; a shorter one turns it off.
			refreshLayout.setRefreshing(false);
			if (page == 1) {
				allOrders.clear();
			}
			if (result.size() > 0) {
				allOrders.addAll(result);
				currentPage = page + 1;
			}
			adapter.setOrders(allOrders);
			// count covers every loaded row, so updateList's page cap is not applied after a load.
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
}
