/*
 * Pages through a user's orders in a pull-to-refresh list. Each ReceiveLoadTask reads one page of
 * pageSize rows off the main thread from OrderDao2.getOrdersPage, passing 0 as the second
 * argument, then appends it to orderList for OrderListAdapter. The first onCreateView builds the
 * views, registers a broadcast receiver and loads page 1. Pull-up fetches the next page, and
 * pull-down only starts an application sync. Every execute call passes 0, which the task never
 * reads. The static pageIndex is the next page to fetch; it is reset before a restarting task is
 * built, because each task copies it on construction.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.Order;
import app.store.dao.OrderDao2;
import app.session.AccountManager2;
import app.util.NetworkUtils;

import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.OrderListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user id comes through this constructor, which also keeps it in the arguments: the fragment
 * manager recreates the fragment through the no-argument constructor, and onCreate reads the id
 * back. Lint's ValidFragment check, which wants no other constructor, is suppressed for the class.
 */
@SuppressLint("ValidFragment")
public class OrderReceiveFragment extends Fragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener
{
	private String logTag = "OrderReceiveFragment";
	private final int statusOne = 1;
	private final int statusTwo = 2;
	private final int statusFour = 4;
	private final int statusFive = 5;
	private OrderListAdapter orderAdapter;
	private XListView listView;
	/**
	 * Next page to fetch. It is static, so all instances of this class share it. A load task
	 * copies it when built and sets it to page + 1 after any non-empty page.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Rows loaded so far, in page order; cleared only when a page-1 result arrives.
	 */
	private List<Order> orderList = null;
	private List<Order> cachedOrderList = null;
	private SwipeRefreshLayout refreshLayout;
	private View rootView;
	private OrderDao2 orderService;
	private String userId = "";
	private OrderService cntService;
	private IntentFilter receiverFilter;
	private LinearLayout noDataLayout;
	private LinearLayout emptyLayout;
	/**
	 * Latest load. onLoadMore skips a pull while this is pending or running, and the receiver
	 * cancels it before a restart.
	 */
	private ReceiveLoadTask loadTask;

	/**
	 * Handed to the adapter. A message whose what is 2 makes updateList recount rows in mode 2;
	 * nothing else is handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == statusTwo)
			{
				updateList(pageIndex, orderList, 2);
			}
		}
	};

	public OrderReceiveFragment()
	{
	}

	public OrderReceiveFragment(String userId)
	{
		super();
		this.userId = userId;
		Bundle args = new Bundle();
		args.putString("userId", userId);
		setArguments(args);
	}

	/**
	 * Needs the views, adapter and list from initViews. pageIndex is set to 1 before the task is
	 * constructed, so the first load reads page 1.
	 */
	private void initListView()
	{
		Log.d(logTag, "" + orderList.size());
		listView.setAdapter(orderAdapter);
		listView.setXListViewListener(this);
		listView.setFocusable(false);
		pageIndex = 1;
		loadTask = new ReceiveLoadTask();
		loadTask.execute(0);
	}

	/**
	 * Returning false leaves the long press unconsumed; the listener only writes an empty log
	 * line.
	 */
	private void bindLongClick()
	{
		rootView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				Log.v("", "");
				return false;
			}
		});
	}

	private void initViews()
	{
		orderList = new ArrayList<Order>();
		cachedOrderList = new ArrayList<Order>();
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
		refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
		// Spinner shows until the first load finishes.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(this);
		orderService = OrderDao2.getInstance();
		orderAdapter = new OrderListAdapter(getActivity(), handler, userId);
		listView = (XListView) rootView.findViewById(R.id.orderlist_one);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ly);
		ImageView defaultImg = (ImageView) rootView.findViewById(R.id.default_img);
		defaultImg.setBackgroundResource(R.drawable.default_daijiedan);
		TextView defaultText = (TextView) rootView.findViewById(R.id.default_text);
		defaultText.setText(R.string.nhmydjddd);
		TextView tomainBt = (TextView) rootView.findViewById(R.id.to_home_bt);
		tomainBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				XunXinApplication.getInstance().refreshMainScreen();
			}
		});
		// The empty layout opens MainActivity when hosted by one, and MainBaseStoreActivity
		// otherwise.
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		emptyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getActivity() instanceof MainActivity)
				{
					startActivity(new Intent(getActivity(), MainActivity.class));
				} else
				{
					startActivity(new Intent(getActivity(), MainBaseStoreActivity.class));
				}

			}
		});
		cntService = new OrderService(getActivity());
		// Registered once per instance, because initViews runs only while rootView is null;
		// onDestroy unregisters it.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
		receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart");
		receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
		getActivity().registerReceiver(refreshReceiver, receiverFilter);
	}

	/**
	 * Ends both pull animations and sets the header time. It runs right after each pull, not after
	 * the load completes.
	 */
	public void updateRefreshTime()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd  hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = dateFormat.format(curDate);
		listView.setRefreshTime(str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			userId = getArguments().getString("userId", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Only the first call inflates and initializes. Afterwards the cached rootView keeps its
		// rows and its single registration.
		if (rootView == null)
		{
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.orderone_fragment_layout, null);
			this.initViews();
			this.initListView();
			this.bindLongClick();
		}

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Detaching the cached view lets onCreateView hand it to a new container, since a view can
		// have only one parent.
		if (rootView != null && rootView.getParent() != null)
		{
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	/**
	 * With a network, this starts the application sync for the store id. The list itself reloads
	 * only through the receiver.
	 */
	@Override
	public void onRefresh()
	{
		if (NetworkUtils.isNetworkAvailable(getActivity()))
		{
			XunXinApplication.runSyncAction(String.valueOf(AccountManager2.getInstance().getStoreId()), 1);
		}
		updateRefreshTime();
	}

	@Override
	public void onLoadMore()
	{
		// Each AsyncTask runs once, so a new one is built for every pull, and none is built while
		// the last is unfinished.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			loadTask = new ReceiveLoadTask();
			loadTask.execute(0);
		}
		updateRefreshTime();
	}

	/**
	 * Shows min((pageIndex - 1) * pageSize, orders.size()) rows, the pages loaded, as pageIndex is
	 * the next page to fetch. With pageSize 10 and pageIndex 3, 20 orders give count 20 and keep
	 * pull-to-load on, as page 3 may hold more; 15 orders, or none, turn it off. Mode 1 also resets
	 * the adapter's orders first.
	 */
	private void updateList(int pageIndex, List<Order> orders, int mode)
	{
		if (mode == 1)
		{
			orderAdapter.setNewOrders(orders, listView);

			if (orders.isEmpty() || (pageIndex - 1) * pageSize > orders.size())
			{
				orderAdapter.count = orders.size();
				listView.setPullLoadEnable(false);
			} else
			{
				orderAdapter.count = (pageIndex - 1) * pageSize;
				listView.setPullLoadEnable(true);
			}
		} else
		{
			if (orders.isEmpty() || (pageIndex - 1) * pageSize > orders.size())
			{
				orderAdapter.count = orders.size();
				listView.setPullLoadEnable(false);
			} else
			{
				orderAdapter.count = (pageIndex - 1) * pageSize;
				listView.setPullLoadEnable(true);
			}
		}
		// Notify happens only when the loaded pages fit in orders. For example, pageIndex 2 with 8
		// orders sets count 8 without notifying.
		if ((pageIndex - 1) * pageSize <= orders.size())
		{
			orderAdapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Restart at page 1: reset the cursor first, then cancel(false) so the old task's
			// onPostExecute never runs and cannot append a stale page.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders"))
			{
				pageIndex = 1;
				if (loadTask != null) loadTask.cancel(false);
				loadTask = new ReceiveLoadTask();
				loadTask.execute(0);
			}
			// Shows the spinner and makes the swipe layout visible again.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart"))
			{
				refreshLayout.setRefreshing(true);
				refreshLayout.setVisibility(View.VISIBLE);
			}
			// Hides the swipe layout, then restarts at page 1 as refreshOrders does.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData"))
			{
				refreshLayout.setRefreshing(false);
				refreshLayout.setVisibility(View.GONE);
				pageIndex = 1;
				if (loadTask != null) loadTask.cancel(false);
				loadTask = new ReceiveLoadTask();
				loadTask.execute(0);
			}
		}
	};

	/**
	 * Fetches a single page. page is copied from pageIndex at construction, so later cursor
	 * changes do not affect this task.
	 */
	public class ReceiveLoadTask extends AsyncTask<Integer, Integer, List<Order>>
	{
		private final int page = pageIndex;
		@Override
		protected List<Order> doInBackground(Integer... orderStatus)
		{
			// Runs on a worker thread. The execute argument is ignored, and 0 is always the DAO's
			// second argument.
			return orderService.getOrdersPage(userId, 0, page, pageSize);
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the main thread before every fetch, so the spinner shows during each load.
			refreshLayout.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Order> result)
		{
			super.onPostExecute(result);

			// pageIndex advances only on a non-empty page. Page 1 replaces the rows, even when empty;
			// an empty later page keeps them. An empty reply turns pull-to-load off, a full page
			// turns it on, as the next page may hold more.
			refreshLayout.setRefreshing(false);
			if(page==1) orderList.clear();
			if (result.size() > 0)
			{
				orderList.addAll(result);
				pageIndex = page + 1;
			}
			orderAdapter.setOrders(orderList);
			orderAdapter.count = orderList.size();
			orderAdapter.notifyDataSetChanged();
			if (result.size() == 0 || result == null)
			{
				listView.setPullLoadEnable(false);// 没有更多了
			} else
			{
				listView.setPullLoadEnable(result.size() == pageSize);
			}

			Utils.emptyShow(noDataLayout, emptyLayout, orderList.size());
		}
	}

}
