/*
 * Pages through a user's orders in a pull-to-refresh list. Each HistoryLoadTask reads one page of
 * pageSize rows off the main thread from OrderDao2.getOrdersPage, passing statusTwo as the second
 * argument, then appends it to orderList and hands that list to OrderListAdapter. The first
 * onCreateView builds the views, registers a broadcast receiver on the host activity and loads
 * page 1. Pulling up loads the next page, while pulling down only asks the application for a sync
 * when the network is up. The refreshOrders and DownOrderData broadcasts restart at page 1, and
 * DownOrderDatastart shows the spinner. The static pageIndex holds the next page to fetch and must
 * be set before a task is constructed, since each task copies it at that moment.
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
public class OrderHistoryFragment extends Fragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener
{
    private String logTag = "OrderHistoryFragment";
    private final int statusOne = 1;
    private final int statusTwo = 2;
    private final int statusFour = 4;
    private final int statusFive = 5;
    private OrderListAdapter orderAdapter;
    private XListView listView;
    /**
     * Next page to fetch, starting at 1. It is static, so every instance of this class shares one
     * value. Each load task copies it when constructed and sets it to page + 1 after a non-empty
     * page.
     */
    private static int pageIndex = 1;
    /**
     * Rows per page, used both for the DAO query and for the full-page test that keeps
     * pull-to-load on.
     */
    private static int pageSize = 10;
    /**
     * Every row loaded so far, in page order. It is created in initViews and emptied only when a
     * page-1 result arrives.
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
     * Latest load task. onLoadMore starts another only when this is null or finished, so repeated
     * pulls do not overlap; the receiver cancels it before restarting.
     */
    private HistoryLoadTask loadTask;

    /**
     * Passed to the adapter. A message whose what is 2 recounts the visible rows through
     * updateList mode 2 with the current pageIndex and orderList; other messages are ignored.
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

    public OrderHistoryFragment()
    {
    }

    public OrderHistoryFragment(String userId)
    {
        super();
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    /**
     * Must run after initViews, which creates listView, orderAdapter and orderList. Setting
     * pageIndex to 1 before constructing the task makes the first load fetch page 1; the 0 passed
     * to execute only ends up in the task's requestMode.
     */
    private void initListView()
    {
        Log.d(logTag, "" + orderList.size());
        listView.setAdapter(orderAdapter);
        listView.setXListViewListener(this);
        listView.setFocusable(false);
        pageIndex = 1;
        loadTask = new HistoryLoadTask();
        loadTask.execute(0);
    }

    /**
     * The listener returns false, so the long press is not consumed; it only writes an empty log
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
        // The spinner shows from creation until the first load's onPostExecute clears it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        orderService = OrderDao2.getInstance();
        // The adapter gets the handler, which is how it asks this fragment to recount rows.
        orderAdapter = new OrderListAdapter(getActivity(), handler, userId);
        listView = (XListView) rootView.findViewById(R.id.orderlist_one);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ly);
        ImageView defaultImg = (ImageView) rootView.findViewById(R.id.default_img);
        defaultImg.setBackgroundResource(R.drawable.default_yichengjiao);
        TextView defaultText = (TextView) rootView.findViewById(R.id.default_text);
        defaultText.setText(R.string.nhmyycjdd);
        TextView tomainBt = (TextView) rootView.findViewById(R.id.to_home_bt);
        tomainBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                XunXinApplication.getInstance().refreshMainScreen();
            }
        });
        // Tapping the empty layout opens MainActivity when the host is a MainActivity, and
        // MainBaseStoreActivity otherwise.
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
        // The receiver is registered on the host activity. This runs once per instance because
        // onCreateView caches rootView, and onDestroy unregisters it.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
        getActivity().registerReceiver(refreshReceiver, receiverFilter);
    }

    /**
     * Ends both the pull-down and pull-up animations and stamps the header with the current time.
     * Both pull callbacks call it at once, without waiting for any load.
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

        // Inflation and setup happen only on the first call. Later calls return the same rootView,
        // so loaded rows, the receiver and the first load are not repeated when the view is
        // recreated.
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
        // The cached rootView is detached from its old parent, because a view that still has a
        // parent cannot be added to the next container.
        if (rootView != null && rootView.getParent() != null)
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Pull-down does not reload the list itself. With a network it starts the application's sync
     * for the current store id with argument 1, and rows are reloaded only by the receiver's
     * refreshOrders and DownOrderData handling.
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
        // An AsyncTask can execute only once, so each load needs a new task. A pull is skipped
        // while the previous load is pending or running, and the new task fetches whatever
        // pageIndex holds now.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            loadTask = new HistoryLoadTask();
            loadTask.execute(1);
        }
        updateRefreshTime();
    }

    /**
     * Shows min((pageIndex - 1) * pageSize, orders.size()) rows, the pages loaded, as pageIndex is
     * the next page to fetch, and allows pull-to-load only while more orders may remain. With
     * pageSize 10 and pageIndex 3, 20 orders give count 20 with loading on, as page 3 may hold more,
     * and 15 orders, or none, give count 15 (or 0) with loading off. Mode 1 also resets the
     * adapter's orders first.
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
        // The adapter is notified only when the loaded pages fit in orders. With pageIndex 3 and
        // 15 orders, the count becomes 15 but no notify is sent here.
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
            // pageIndex is reset before the new task is built, so the task copies 1. cancel(false)
            // lets a running fetch finish but replaces its onPostExecute with onCancelled, so a
            // stale page is not appended after the restart.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders"))
            {
                pageIndex = 1;
                if (loadTask != null) loadTask.cancel(false);
                loadTask = new HistoryLoadTask();
                loadTask.execute(1);
            }
            // Only shows the spinner, making the swipe layout visible again if DownOrderData had
            // hidden it.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart"))
            {
                refreshLayout.setRefreshing(true);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            // Stops the spinner, hides the swipe layout and reloads from page 1 in the same order
            // as refreshOrders.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData"))
            {
                refreshLayout.setRefreshing(false);
                refreshLayout.setVisibility(View.GONE);
                pageIndex = 1;
                if (loadTask != null) loadTask.cancel(false);
                loadTask = new HistoryLoadTask();
                loadTask.execute(1);
            }
        }
    };

    /**
     * One page fetch. Its page is fixed when the task is constructed, so later changes to
     * pageIndex do not alter what this task loads or where it moves the cursor.
     */
    public class HistoryLoadTask extends AsyncTask<Integer, Integer, List<Order>>
    {
        private final int page = pageIndex;
        /**
         * Holds the value passed to execute: 0 for the first load and 1 otherwise. The query does
         * not depend on it.
         */
        private Integer requestMode;
        @Override
        protected List<Order> doInBackground(Integer... orderStatus)
        {
            requestMode = orderStatus[0];
            return orderService.getOrdersPage(userId, statusTwo, page, pageSize);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before the fetch, so the spinner shows during every load.
            refreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Order> result)
        {
            super.onPostExecute(result);

            // The cursor moves only when a page brings orders, so an empty page leaves pageIndex
            // unchanged and the next load asks for the same page. Page 1 replaces the earlier
            // rows, even when empty. Two full pages leave 20 rows and pageIndex 3. A full page
            // turns pull-to-load on, as the next page may hold more; a shorter one turns it off.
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
