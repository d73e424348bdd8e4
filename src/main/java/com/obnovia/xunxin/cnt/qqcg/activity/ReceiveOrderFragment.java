/*
 * Lists one user's orders from OrderDao2 in pages of ten, in an XListView inside a
 * SwipeRefreshLayout. onCreateView inflates and wires the view once, then starts a LoadOrdersTask
 * for page 1. Each task reads its page on a background thread and merges it into orders on the
 * main thread, which advances pageIndex. Load-more starts the next page when no task is running. A
 * broadcast receiver reloads from page 1 on the refreshOrders and DownOrderData actions and shows
 * the spinner on DownOrderDatastart. Pull-to-refresh only calls runSyncAction, so every reload
 * comes through the receiver or load-more.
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
import app.session.AccountManager2;
import app.store.dao.OrderDao2;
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
 * The user id comes through the id constructor, which also keeps it in the arguments: the fragment
 * manager recreates the fragment through the no-argument constructor, and onCreate reads the id
 * back. The lint check, which wants no other constructor, is silenced.
 */
@SuppressLint("ValidFragment")
public class ReceiveOrderFragment extends Fragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Inflated once and kept while the view is recreated. onDestroyView detaches it from its
     * parent so the next onCreateView can return it again, since a view with a parent cannot be
     * added elsewhere.
     */
    private View rootView;
    private XListView listView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noDataLayout;
    private LinearLayout emptyLayout;
    private TextView homeButton;
    private IntentFilter receiverFilter;
    private OrderListAdapter adapter;
    /**
     * Source of the pages. getOrdersPage runs only on a task's background thread.
     */
    private OrderDao2 orderService;
    /**
     * All rows loaded so far, page 1 first. The adapter gets this list after each page.
     */
    private List<Order> orders;
    private static int pageSize = 10;
    /**
     * The next page to fetch: 1 before any load or after a reset, and page + 1 after a non-empty
     * page.
     */
    private static int pageIndex = 1;

    public ReceiveOrderFragment() {
    }

    /**
     * The field is also set directly, so userId is valid even before onCreate reads the arguments.
     */
    public ReceiveOrderFragment(String userId) {
        super();
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    private String userId = "", TAG = "OrderReceiveFragment";
    private OrderService clientService;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private List<Order> cachedOrders = null;
    /**
     * The task started last. Load-more checks its status, and the receiver cancels it before
     * starting a fresh page-1 load.
     */
    private LoadOrdersTask loadTask;

    /**
     * Must run after initViews, which creates orders, adapter and listView. It resets to page 1
     * and starts the first load.
     */
    private void initList() {
        Log.d(TAG, "" + orders.size());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setFocusable(false);
        pageIndex = 1;
        loadTask = new LoadOrdersTask();
        loadTask.execute(0);
    }

    private void initLongClick() {
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.v("", "");
                return false;
            }
        });
    }


    /**
     * Creates the lists and the adapter, looks up the views, and registers refreshReceiver for
     * three actions; onDestroy unregisters it. The spinner turned on here goes off when the first
     * task finishes.
     */
    private void initViews() {
        orders = new ArrayList<>();
        cachedOrders = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green,
                R.color.blue);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        orderService = OrderDao2.getInstance();
        // handler is passed to the adapter. Message 2 on it reapplies showOrders to the current
        // rows without reloading.
        adapter = new OrderListAdapter(getActivity(), handler, userId);
        this.listView = (XListView) rootView.findViewById(R.id.orderlist_one);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ly);
        ImageView defaultImg = (ImageView) rootView.findViewById(R.id.default_img);
        defaultImg.setBackgroundResource(R.drawable.default_daishouhuo);
        TextView defaultText = (TextView) rootView.findViewById(R.id.default_text);
        defaultText.setText(R.string.nhmydshdd);
        homeButton = (TextView) rootView.findViewById(R.id.to_home_bt);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XunXinApplication.getInstance().refreshMainScreen();
            }
        });
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens whichever main screen matches the type of the hosting activity.
                if (getActivity() instanceof MainActivity) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MainBaseStoreActivity.class));
                }
            }
        });
        clientService = new OrderService(getActivity());
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
        getActivity().registerReceiver(refreshReceiver, receiverFilter);
    }

    /**
     * Stops both XListView indicators and stamps the current time as the last refresh time in
     * yy-MM-dd  hh:mm:ss, with two spaces in the middle and hh as a 12-hour hour with no AM/PM
     * mark.
     */
    public void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd  hh:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String nowTime = sdf.format(date);
        listView.setRefreshTime(nowTime);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only what 2 is acted on. It always uses flag 2, so the adapter's data is not reset.
            if (msg.what == 2) {
                showOrders(pageIndex, orders, 2);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the id constructor was used. A missing key gives an empty id.
        if (getArguments() != null) {
            userId = getArguments().getString("userId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only the first time. Later calls return the same rootView, so initViews
        // and the first load run once per instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.orderone_fragment_layout, null);
            initViews();
            initList();
            initLongClick();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders")) {
                pageIndex = 1;
                // cancel(false) lets the running read finish, but AsyncTask then skips its
                // onPostExecute, so stale rows never reach orders.
                if (loadTask != null) loadTask.cancel(false);
                loadTask = new LoadOrdersTask();
                loadTask.execute(0);
            }
            // Each action is tested separately. This one only shows the spinner and loads nothing.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart")) {
                refreshLayout.setRefreshing(true);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData")) {//订单刷新结束
                refreshLayout.setRefreshing(false);
                refreshLayout.setVisibility(View.GONE);
                // The same page-1 reload as refreshOrders, after the spinner is hidden.
                pageIndex = 1;
                if (loadTask != null) loadTask.cancel(false);
                loadTask = new LoadOrdersTask();
                loadTask.execute(0);
            }
        }
    };

    /**
     * Does not load orders itself. It only calls runSyncAction when a network is connected,
     * then stops the indicators at once.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            XunXinApplication.runSyncAction(AccountManager2.getInstance().getStoreId() + "", 1);
        }
        finishLoading();
    }

    @Override
    public void onLoadMore() {
        // A task for the current pageIndex starts only when none exists or the last one has
        // finished; a call while one is running is dropped. The indicators stop at once, without
        // waiting for the task.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadOrdersTask();
            loadTask.execute(0);
        }
        finishLoading();
    }

    /**
     * adapter.count caps the visible rows at the pages loaded, (pageIndex - 1) * pageSize, as
     * pageIndex is the next page to fetch. With pageSize 10 and pageIndex 2, a list of 10 shows 10
     * and keeps load-more on, as page 2 may hold more; a list of 5, or none, turns it off.
     * Flag 1 also resets the adapter's data first.
     */
    private void showOrders(int page, List<Order> list, int flag) {
        switch (flag) {
            case 1:
                adapter.setNewOrders(list, listView);
                if (list.isEmpty() || (pageIndex - 1) * pageSize > list.size()) {
                    adapter.count = list.size();
                    listView.setPullLoadEnable(false);
                } else {
                    adapter.count = (pageIndex - 1) * pageSize;
                    listView.setPullLoadEnable(true);
                }
                break;
            default:
                if (list.isEmpty() || (pageIndex - 1) * pageSize > list.size()) {
                    adapter.count = list.size();
                    listView.setPullLoadEnable(false);
                } else {
                    adapter.count = (pageIndex - 1) * pageSize;
                    listView.setPullLoadEnable(true);
                }
                break;
        }
        // The redraw happens only if the list holds at least the capped rows. With pageIndex 3 and
        // 15 rows, 20 > 15, so count becomes 15 but notifyDataSetChanged is not called.
        if ((pageIndex - 1) * pageSize <= list.size()) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reads one page off the main thread and applies it on the main thread. A task object can be
     * executed only once, so each load makes a new one.
     */
    public class LoadOrdersTask extends AsyncTask<Integer, Integer, List<Order>> {
        /**
         * Takes pageIndex when the task is constructed, so the task keeps that page even if
         * pageIndex changes before it runs.
         */
        private final int page = pageIndex;

        @Override
        protected List<Order> doInBackground(Integer... params) {
            // Runs on a background thread; the views and lists are touched only in onPreExecute
            // and onPostExecute.
            return orderService.getOrdersPage(userId, 7,
                    page, pageSize);
        }

        @Override
        protected void onPreExecute() {
            // Turns the spinner on for every load, including load-more.
            refreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            super.onPostExecute(result);
            // On page 1, the result replaces the list, even when empty; later pages append to it.
            // pageIndex advances only after a non-empty page, so an empty page leaves it unchanged
            // and turns off pull-to-load. A full page turns it on, as the next page may hold more;
            // a shorter one turns it off.
            refreshLayout.setRefreshing(false);
            if (page == 1) {
                orders.clear();
            }
            if (result.size() > 0) {
                orders.addAll(result);
                pageIndex = page + 1;
            }
            adapter.setOrders(orders);
            // count is reset to all loaded rows, which lifts any cap set by showOrders.
            adapter.count = orders.size();
            adapter.notifyDataSetChanged();
            if (result.size() == 0 || result == null) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(result.size() == pageSize);
            }
            // Passes the total row count, not this page's, to Utils.emptyShow together with both
            // empty-state layouts.
            Utils.emptyShow(noDataLayout, emptyLayout, orders.size());
        }
    }

}
