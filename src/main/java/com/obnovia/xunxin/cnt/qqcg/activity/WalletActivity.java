/*
 * Shows the store's wallet: a balance and a paged list of wallet records fetched through
 * WalletHttpInterface, with links to the commission and withdrawal screens. Each fetch goes
 * through loadRecords, which requests the page that starts at offset. The reply reaches the shared
 * handler, which sets the balance, appends the returned records to records and advances offset.
 * Pull-down and the withdrawal broadcast reset offset, noMore and records before fetching again,
 * while pull-up fetches the next page unless an empty page has set noMore. loadSeq numbers the
 * requests so that only the reply to the newest one is applied.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ApiResult;
import app.bean.WalletRecord;
import app.session.AccountManager2;
import app.order.http.WalletHttpInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.WalletAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包页面
 *
 */
public class WalletActivity extends BaseSearchActivity {

    private Context context;
    private LinearLayout loadingView;
    private TextView moneyView;
    private TextView withdrawView;
    private WalletAdapter adapter;
    private PullToRefreshListView pullRefreshView;
    private ListView listView;
    /**
     * Message code passed to WalletHttpInterface; the shared handler applies a reply only when
     * msg.what equals it, and onDestroy removes pending messages by it.
     */
    private final int loadWalletWhat = 1;
    /**
     * Last balance the server sent; it is 0.0 until a reply carries one, and it is passed
     * unchanged to the withdrawal screen.
     */
    private double money;
    
    private List<WalletRecord> records = new ArrayList<WalletRecord>();
    /**
     * Set only by pull-down and cleared by any reply, so a second pull-down while one is loading
     * does nothing.
     */
    private boolean refreshing = false;
    private boolean noMore = false;
    /**
     * Number of records loaded so far, sent as the start of the next page: after pages of 10 and
     * 10 records it is 20.
     */
    private int offset = 0;
    /**
     * Sequence number of the newest request; a reply tagged with any other number is ignored.
     */
    private int loadSeq = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The pull indicator and the loading overlay are cleared for every reply that gets
            // here, failed ones included, so a failed request does not leave them showing.
            refreshing = false;
            pullRefreshView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            
            if(msg.what == loadWalletWhat) {
                ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                if(result.isSuccess()) {
                    try {
                        JSONObject obj = result.getJson().getJSONObject("datas");
                        // Balance and records are read separately, so one reply may update either
                        // one without the other.
                        if(!obj.isNull("money")) {
                            money = obj.getDouble("money");
                            moneyView.setText(String.valueOf(money));
                        }
                        
                        if(!obj.isNull("record")) {
                            JSONArray array = obj.getJSONArray("record");
                            // An empty page is the end signal: later pull-ups stop requesting and
                            // only close the indicator.
                            if(array.length() == 0) {
                                noMore = true;
                            }
                            for(int i=0; i<array.length(); i++) {
                                JSONObject recdObj = array.getJSONObject(i);
                                WalletRecord record = new WalletRecord(recdObj);
                                records.add(record);
                            }
                            // Advances by the number actually returned, e.g. offset 20 plus a page
                            // of 7 records gives 27 for the next request.
                            offset += array.length();
                            adapter.setRecords(records);
                        }
                    } catch (JSONException e) {
                        // A malformed reply also stops paging, so pull-up does not keep requesting
                        // the same page.
                        noMore = true;
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    /**
     * Reloads from the first page when the withdrawal action is broadcast, so the reply refreshes
     * both the balance and the list.
     */
    private BroadcastReceiver drawReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.draw.money")) {
                offset = 0;
                noMore = false;
                records.clear();
                loadRecords();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.wallet_activity);
        
        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.wodeqianbao), Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        titleBar.setRightText(getString(R.string.yongjin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = newStoreIntent(context, CommissionActivity.class);
                startActivity(intent);
            }
        });
        
        loadingView = getXunxinWaiting();
        
        AccountManager2 prefs = AccountManager2.getInstance();
        TextView dollarTag = (TextView) findViewById(R.id.dollar_tag);
        dollarTag.setText(prefs.getCurrencySymbol());
        moneyView = (TextView) findViewById(R.id.money);
        withdrawView = (TextView) findViewById(R.id.tixian);
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = newStoreIntent(context, WithdrawActivity.class);
                // Hands over the balance from the last reply the handler applied.
                intent.putExtra("allmoney", money);
                startActivity(intent);
            }
        });
        
        pullRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!refreshing) {
                    refreshing = true;
                    // Paging restarts from zero and the old rows are dropped before the request,
                    // so the reply rebuilds the list from its first page.
                    offset = 0;
                    noMore = false;
                    records.clear();
                    loadRecords();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no more pages no request is made; the indicator is closed after one second
                // so the pull still gets a brief response.
                if(!noMore) {
                    loadRecords();
                } else {
                    //没有更多了
                    pullRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
        
        listView = pullRefreshView.getRefreshableView();
        listView.setDividerHeight(0);
        
        adapter = new WalletAdapter(context);
        listView.setAdapter(adapter);
        
        // Only the first load shows the full-screen overlay; later loads rely on the pull
        // indicator.
        loadingView.setVisibility(View.VISIBLE);
        loadRecords();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.draw.money");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(drawReceiver, filter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a reply already queued on the shared handler.
        handler.removeMessages(loadWalletWhat);
        // replies come through each request's own handler: one still on its way is dropped
        loadSeq++;
        unregisterReceiver(drawReceiver);
    }
    
    private void loadRecords() {
        // Each call takes a new number and supersedes older requests still in flight, e.g. a
        // pull-down (seq 3) made after a pull-up (seq 2) means the seq 2 reply is ignored.
        final int seq = ++loadSeq;
        Handler reqHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(seq == loadSeq) {
                    // Calls the shared handler's handleMessage directly, so the reply is applied
                    // on this handler's thread.
                    handler.handleMessage(msg);
                }
            }
        };
        new WalletHttpInterface(context, reqHandler, loadWalletWhat, getStoreId()).loadWalletData(offset);
    }
}
